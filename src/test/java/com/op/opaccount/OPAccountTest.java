/*
 * Tests OPAccount's static API against a local AccountServer stub, while GameCalls records the
 * calls made into the game. Before each test a new server starts, any session is logged out and
 * the recorded calls are cleared, so neither session nor call history carries between tests;
 * tearDown stops the server. Synchronous calls report failures through OPAccount's last error
 * number and text, and async turns callback calls into return values. The cases cover registration
 * variants, login, password change, email binding and recovery, local input checks, an unreachable
 * server, error texts, logout and cancel.
 */
package com.op.opaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.GameCalls;
import stubs.servers.AccountServer;

/**
 * Robolectric lets the Android classes the account code uses run on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class OPAccountTest {
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		server = new AccountServer().start();
		// Logging out first keeps a session from an earlier test from satisfying a login
		// assertion.
		OPAccount.opLogout();
		GameCalls.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Hands the call a callback, waits up to 20 seconds for its first answer, and returns what it
	 * received. A timeout fails the test instead of hanging it.
	 */
	private static OPAccountBase async(Consumer<OPAccountCallback> call) throws InterruptedException {
		final AtomicReference<OPAccountBase> result = new AtomicReference<OPAccountBase>();
		final CountDownLatch done = new CountDownLatch(1);
		call.accept(new OPAccountCallback() {
			@Override
			public void CallBack(OPAccountBase accountinfo) {
				result.set(accountinfo);
				done.countDown();
			}
		});
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return result.get();
	}

	@Test
	public void registerWithNicknameThenLogInAndReadTheSession() {
		assertTrue(OPAccount.opRegAccount("alice_1", "secret1", "Alice"));
		// The first recorded game call is the request for base info made during registration.
		assertTrue(GameCalls.all().get(0).startsWith("lua.opAddBaseInfoInXmlTree"));
		// Registering alone does not log the account in.
		assertFalse(OPAccount.opAccountIsLand());

		assertTrue(OPAccount.opLandAccount("alice_1", "secret1"));
		assertTrue(OPAccount.opAccountIsLand());
		assertEquals("alice_1", OPAccount.opGetAccountString());
		assertEquals("secret1", OPAccount.opGetPassword());
		assertNotNull(OPAccount.opGetAccountId());
		// A 32-character key matches the hex length of an MD5 digest.
		assertEquals(32, OPAccount.opGetMD5Key().length());
		assertEquals("Alice", OPAccount.opGetinfoAccountNackname());
		// The GG number is expected to be "GG" followed by the account id.
		assertEquals("GG" + OPAccount.opGetAccountId(), OPAccount.opGetinfoAccountGGnum());
		assertEquals(OPAccount.opGetAccountId(), OPAccount.opGetinfoAccountUserId("alice_1", "secret1"));
	}

	@Test
	public void registerAsyncWithoutNicknameAndLogInWithServerUrl() throws Exception {
		// Async registration without a nickname; the reply echoes the account name, and the
		// account info fetched later has an empty nickname.
		OPAccountBase reg = async(cb -> OPAccount.opRegAccount("bob_2", "secret2", cb));
		assertTrue(reg.getIssuccess());
		assertEquals("bob_2", reg.getinfo(AccountInfoKey.ACCOUNT));
		OPAccountBase land = async(cb -> OPAccount.opLandAccount("bob_2", "secret2", "http://game", cb));
		assertTrue(land.getIssuccess());
		// A synchronous login after the async one also succeeds.
		assertTrue(OPAccount.opLandAccount("bob_2", "secret2", "http://game"));
		OPAccountBase info = async(cb -> OPAccount.opGetAccountInfo(cb));
		assertTrue(info.getIssuccess());
		assertEquals("", info.getinfo(AccountInfoKey.NACKNAME));
	}

	@Test
	public void temporaryRegistrationsGetTheirMissingPartsFromTheServer() throws Exception {
		// Registering with only a password gets an account name starting with "guest" and keeps
		// that password for the session.
		assertTrue(OPAccount.opRegAccount("tmppass1"));
		String account = OPAccount.opGetAccountString();
		assertTrue(account.startsWith("guest"));
		assertEquals("tmppass1", OPAccount.opGetPassword());

		// With no arguments both name and password come back in the reply; the password must pass
		// AccountChecker and must work for a login.
		OPAccountBase reg = async(cb -> OPAccount.opRegAccount(cb));
		assertTrue(reg.getIssuccess());
		String password = reg.getinfo(AccountInfoKey.PASSWORD);
		assertTrue(AccountChecker.isValidPassword(password));
		assertTrue(OPAccount.opLandAccount(reg.getinfo(AccountInfoKey.ACCOUNT), password));

		// The synchronous no-argument form and the async password-only form both succeed too.
		assertTrue(OPAccount.opRegAccount());
		assertTrue(async(cb -> OPAccount.opRegAccount("tmppass2", cb)).getIssuccess());
	}

	@Test
	public void registerWithCandidateOffersAFreeNameForATakenAccount() throws Exception {
		assertTrue(OPAccount.opRegAccountExt("carol", "secret3", "Carol"));
		// A second Ext registration of the same name fails with Error102 and offers "carol1" as
		// the candidate.
		assertFalse(OPAccount.opRegAccountExt("carol", "secret3"));
		assertEquals("Error102", OPAccount.opGetErrorNum());
		assertEquals("carol1", OPAccount.opGetCandidateName());
		assertEquals("账号已存在", OPAccount.opGetErrorString());
		// The game is asked to add its base info to each of the two requests.
		assertEquals(2, GameCalls.all().size());
		// The second recorded call carries bracketed arguments after the call name.
		assertTrue(GameCalls.all().get(1).startsWith("lua.opAddBaseInfoInXmlTree["));

		// The async form offers the same candidate, and registering that candidate then succeeds.
		OPAccountBase taken = async(cb -> OPAccount.opRegAccountExt("carol", "secret3", "C", cb));
		assertEquals("carol1", taken.getinfo(AccountInfoKey.CANDIDATENAME));
		assertTrue(async(cb -> OPAccount.opRegAccountExt("carol1", "secret3", cb)).getIssuccess());
		// Plain opRegAccount also reports Error102 for a taken name.
		assertFalse(OPAccount.opRegAccount("carol", "secret3", "again"));
		assertEquals("Error102", OPAccount.opGetErrorNum());
	}

	@Test
	public void aLogInAnsweredByAPageThatIsNotXmlFails() throws Exception {
		// Makes the server answer with a page that is not XML.
		server.page = "<html><body>Service unavailable";
		assertFalse(OPAccount.opLandAccount("alice_1", "secret1"));
		// The error text is the unknown-reason prefix with nothing after it, and the async result
		// carries an empty error number.
		assertEquals("其他未知原因:", OPAccount.opGetErrorString());
		OPAccountBase land = async(cb -> OPAccount.opLandAccount("alice_1", "secret1", "http://game", cb));
		assertFalse(land.getIssuccess());
		assertEquals("", land.getErrornum());
	}

	@Test
	public void changePasswordSyncAndAsyncKeepsTheSessionPassword() throws Exception {
		OPAccount.opRegAccount("dave_4", "secret4");
		OPAccount.opLandAccount("dave_4", "secret4");
		assertTrue(OPAccount.opSetAccountPassword("secret4", "newpass4", "newpass4"));
		// server.roots records the root element of each request, which shows the change used this
		// root name.
		assertEquals("protocolaccountchannegepassword", server.roots.get("protocolaccountchannegepassword"));
		assertEquals("newpass4", OPAccount.opGetPassword());
		// The async form takes only the new password twice and no old one, and the session
		// password follows each change.
		assertTrue(async(cb -> OPAccount.opSetAccountPassword("other44", "other44", cb)).getIssuccess());
		assertEquals("other44", OPAccount.opGetPassword());
		// The replaced password no longer logs in, giving Error201.
		assertFalse(OPAccount.opLandAccount("dave_4", "newpass4"));
		assertEquals("Error201", OPAccount.opGetErrorNum());
		assertTrue(OPAccount.opLandAccount("dave_4", "other44"));

		// Wrong old password gives Error404, a mismatched pair gives Error405, and an invalid new
		// password gives Error406.
		assertFalse(OPAccount.opSetAccountPassword("wrong44", "third44", "third44"));
		assertEquals("Error404", OPAccount.opGetErrorNum());
		assertFalse(OPAccount.opSetAccountPassword("other44", "third44", "third45"));
		assertEquals("Error405", OPAccount.opGetErrorNum());
		assertFalse(OPAccount.opSetAccountPassword("other44", "bad!", "bad!"));
		assertEquals("Error406", OPAccount.opGetErrorNum());
	}

	@Test
	public void bindEmailThenRecoverThePasswordInTwoSteps() throws Exception {
		OPAccount.opRegAccount("erin_5", "secret5");
		OPAccount.opLandAccount("erin_5", "secret5");
		// A malformed address gives Error506, and a valid one is then readable from the session.
		assertFalse(OPAccount.opSetAccountEmail("not-an-email"));
		assertEquals("Error506", OPAccount.opGetErrorNum());
		assertTrue(OPAccount.opSetAccountEmail("erin@example.org"));
		assertEquals("erin@example.org", OPAccount.opGetinfoAccountEmail());
		OPAccount.opRegAccount("fred_5", "secret5");
		OPAccount.opLandAccount("fred_5", "secret5");
		// An address already bound to another account gives Error505.
		OPAccountBase taken = async(cb -> OPAccount.opSetAccountEmail("erin@example.org", cb));
		assertEquals("Error505", taken.getErrornum());

		OPAccountBase type = async(cb -> OPAccount.opGetFindTypeShow("erin_5", "email", cb));
		assertTrue(type.getIssuccess());
		assertEquals("true", type.getinfo(AccountInfoKey.EXISTING));
		assertEquals("true", type.getinfo(AccountInfoKey.ISCANUSE));
		assertEquals("email", type.getinfo(AccountInfoKey.TYPE));
		assertTrue(type.getinfo(AccountInfoKey.WEBURL).contains("erin_5"));
		// fred_5 has no bound email, so that find type can't be used.
		assertEquals("false", async(cb -> OPAccount.opGetFindTypeShow("fred_5", "email", cb))
				.getinfo(AccountInfoKey.ISCANUSE));

		// Step one omits the email, succeeds, and returns the bound address masked.
		OPAccountBase step1 = async(cb -> OPAccount.opGetAccountPassword("erin_5", "email", cb));
		assertTrue(step1.getIssuccess());
		assertEquals("e***@example.org", step1.getinfo(AccountInfoKey.FINDTYPEINFO));
		assertEquals("protocolpasswordfind", server.roots.get("protocolpasswordfind"));
		// Step two with the wrong address gives Error623 and mails nothing; the bound address
		// succeeds and mails the current password.
		OPAccountBase wrong = async(cb -> OPAccount.opGetAccountPassword("erin_5", "email", "fred@example.org", cb));
		assertEquals("Error623", wrong.getErrornum());
		assertNull(server.mail("erin@example.org"));
		OPAccountBase step2 = async(cb -> OPAccount.opGetAccountPassword("erin_5", "email", "erin@example.org", cb));
		assertTrue(step2.getIssuccess());
		assertEquals("erin@example.org", step2.getinfo(AccountInfoKey.FINDTYPEINFO));
		assertEquals("secret5", server.mail("erin@example.org"));
	}

	@Test
	public void localChecksFailWithoutARequest() throws Exception {
		// Account names that are too short or contain "-" give Error105; a password that is too
		// short, or a bad password-only registration, gives Error106.
		assertFalse(OPAccount.opRegAccount("a", "secret6"));
		assertEquals("Error105", OPAccount.opGetErrorNum());
		assertFalse(OPAccount.opRegAccount("ab-c", "secret6"));
		assertEquals("Error105", OPAccount.opGetErrorNum());
		assertFalse(OPAccount.opRegAccount("gina_6", "short"));
		assertEquals("Error106", OPAccount.opGetErrorNum());
		assertFalse(OPAccount.opRegAccount("bad!"));
		assertEquals("Error106", OPAccount.opGetErrorNum());
		// Failed local checks for login, user id, email binding without a session, and find type
		// or recovery inputs give 201, 301, 501, 105 and 601.
		assertFalse(OPAccount.opLandAccount("gina_6", "x"));
		assertEquals("Error201", OPAccount.opGetErrorNum());
		assertNull(OPAccount.opGetinfoAccountUserId("g", "secret6"));
		assertEquals("Error301", OPAccount.opGetErrorNum());
		assertEquals("Error501", async(cb -> OPAccount.opSetAccountEmail("x@y.com", cb)).getErrornum());
		assertEquals("Error105", async(cb -> OPAccount.opGetFindTypeShow("?", "email", cb)).getErrornum());
		assertEquals("Error601", async(cb -> OPAccount.opGetAccountPassword("?", "email", cb)).getErrornum());
		// The unknown find type "post" and a value that is not an email both give Error600.
		assertEquals("Error600", async(cb -> OPAccount.opGetAccountPassword("gina_6", "post", cb)).getErrornum());
		assertEquals("Error600",
				async(cb -> OPAccount.opGetAccountPassword("gina_6", "email", "zzzzzz", cb)).getErrornum());
		// None of these checks reached the game, unlike a successful registration.
		assertTrue(GameCalls.all().isEmpty());
	}

	@Test
	public void unreachableServerGivesEachRequestsConnectionError() throws Exception {
		// With the server down, each request kind has its own connection error: registration 103,
		// login 202, user id 302, password recovery 602, and find type shares 103.
		server.stop();
		assertFalse(OPAccount.opRegAccount("hank_7", "secret7"));
		assertEquals("Error103", OPAccount.opGetErrorNum());
		assertEquals("无法连接到服务器", OPAccount.opGetErrorString());
		assertFalse(OPAccount.opLandAccount("hank_7", "secret7"));
		assertEquals("Error202", OPAccount.opGetErrorNum());
		assertNull(OPAccount.opGetinfoAccountUserId("hank_7", "secret7"));
		assertEquals("Error302", OPAccount.opGetErrorNum());
		assertEquals("Error103", async(cb -> OPAccount.opGetFindTypeShow("hank_7", "email", cb)).getErrornum());
		assertEquals("Error602", async(cb -> OPAccount.opGetAccountPassword("hank_7", "email", cb)).getErrornum());
		// A fresh server is started so tearDown has a running one to stop.
		server = new AccountServer().start();
	}

	@Test
	public void errorTextsLogoutAndCancel() {
		// A null number gives a fixed text, and an unknown number is appended after the
		// unknown-reason prefix.
		assertEquals("没有错误信息", OPAccount.opGetErrorString(null));
		assertEquals("两次输入密码不同", OPAccount.opGetErrorString("Error405"));
		assertEquals("其他未知原因:Error999", OPAccount.opGetErrorString("Error999"));
		OPAccount.opRegAccount("ivan_8", "secret8");
		OPAccount.opLandAccount("ivan_8", "secret8");
		// Logout clears the session and sends the game the behavior call with 4 and 0.
		OPAccount.opLogout();
		assertFalse(OPAccount.opAccountIsLand());
		assertNull(OPAccount.opGetAccountString());
		assertTrue(GameCalls.all().contains("lua.opSendBehaviorInfo[4, 0]"));
		OPAccount.opLandAccount("ivan_8", "secret8");
		// Cancel also ends the session, and the MD5 key reads null afterwards.
		OPAccount.opAccountCancel();
		assertFalse(OPAccount.opAccountIsLand());
		assertNull(OPAccount.opGetMD5Key());
	}
}
