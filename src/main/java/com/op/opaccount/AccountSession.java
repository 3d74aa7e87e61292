/*
 * Keeps the process-wide login state in a single eagerly created instance. handleResult is given
 * each finished account operation: a successful 201 or 202 caches account, password and id and
 * marks the session logged in, and a successful 401 replaces the cached password. getAccountInfo
 * serves those cached values while logged in and otherwise reads from the last result. reset
 * clears everything and reports behavior code 4.
 */
package com.op.opaccount;

import com.op.oplang.OPBehaviorBase;

/*
 * singleton session
 */
public class AccountSession
{
	private boolean loggedIn;
	private OPAccountBase base;
	private String account;
	private String password;
	private String accountId;

	/**
	 * The primitive field is boxed, so this never returns null.
	 */
	public Boolean getLoggedIn()
	{
		return loggedIn;
	}

	public void handleResult(OPAccountBase base)
	{
		// The result is kept even when it failed, so later getAccountInfo calls read from that
		// failed result.
		this.base = base;
		int type = base.getType();
		if (base.getIssuccess())
		{
			switch (type)
			{
			case 201:
			case 202:
				// 登陆成功保存账户密码
				loggedIn = true;
				this.account = base.getinfo(AccountInfoKey.ACCOUNT);
				this.password = base.getinfo(AccountInfoKey.PASSWORD);
				this.accountId = base.getinfo(AccountInfoKey.ACCOUNTID);
				break;
			case 401:
				// The password is only updated here, and loggedIn and the other fields stay as
				// they were.
				this.password = base.getinfo(AccountInfoKey.NEWPASSWORD);
				break;
			default:
				break;
			}
		}
	}

	private AccountSession()
	{
	}

	public void reset()
	{
		this.loggedIn = false;
		this.base = null;
		this.account = null;
		this.password = null;
		this.accountId = null;
		OPBehaviorBase.opSendBehaviorInfo(4, 0);
	}

	private static AccountSession instance = new AccountSession();

	public static AccountSession getInstance()
	{
		return instance;
	}

	public String getAccountInfo(AccountInfoKey infotype)
	{
		String result = null;
		if (base == null)
		{
			result = null;
		} else
		{
			if (loggedIn)
			{
				// The three cached keys are returned from the session. Any other key falls through
				// to the last result.
				if (infotype == AccountInfoKey.ACCOUNT
						|| infotype == AccountInfoKey.PASSWORD
						|| infotype == AccountInfoKey.ACCOUNTID)
					switch (infotype)
					{
					case ACCOUNT:
						return this.account;
					case PASSWORD:
						return this.password;
					case ACCOUNTID:
						return this.accountId;
					default:
						break;
					}
			}
			result = base.getinfo(infotype);

		}
		return result;

	}
}
