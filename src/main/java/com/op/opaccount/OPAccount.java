/*
 * Static entry points for account work. Synchronous calls ask AccountRequestFactory for a request
 * by type code and read its success flag or one info field. Asynchronous overloads give the same
 * code and arguments to an AccountCallbackDispatcher along with the caller's callback. Calls on
 * the current user take the account and password from the AccountSession singleton, which also
 * holds login state and the last error. Every request passes the type code plus exactly four
 * argument slots, with null in unused ones.
 */
package com.op.opaccount;

public class OPAccount {
	/**
	 * Only static members are used, so no instances are made.
	 */
	private OPAccount(){}
	/**
	 * Code 101 fills account, password and nickname, and the fourth slot stays null. The result is
	 * the returned request object's success flag.
	 */
	public static boolean opRegAccount(String account,String passwordString,String nickname){
		AccountRequestFactory accountInterface = new AccountRequestFactory();
		OPAccountBase accountReg = accountInterface.createRequest(101, account, passwordString, nickname, null);
		return accountReg.getIssuccess();
	}
	/**
	 * Code 102 sends account and password, with the nickname slot null.
	 */
	public static boolean opRegAccount(String account,String passwordString){
		AccountRequestFactory accountInterface = new AccountRequestFactory();
		OPAccountBase accountReg = accountInterface.createRequest(102, account, passwordString, null, null);
		return accountReg.getIssuccess();
	}
	/**
	 * Code 103 sends only the password, in the second slot.
	 */
	public static boolean opRegAccount(String password){
		AccountRequestFactory accountInterface = new AccountRequestFactory();
		OPAccountBase accountReg = accountInterface.createRequest(103, null, password, null, null);
		return accountReg.getIssuccess();
	}
	/**
	 * Code 104 sends all four slots as null.
	 */
	public static boolean opRegAccount(){
		AccountRequestFactory accountInterface = new AccountRequestFactory();
		OPAccountBase accountReg = accountInterface.createRequest(104, null, null, null, null);
		return accountReg.getIssuccess();
	}
	/**
	 * Code 105 with a nickname; AccountProtocolAddress maps 105 to the same address as 106.
	 */
	public static boolean opRegAccountExt(String account,String passwordString,String nickname){
		AccountRequestFactory accountInterface = new AccountRequestFactory();
		OPAccountBase accountReg = accountInterface.createRequest(105, account, passwordString, nickname, null);
		return accountReg.getIssuccess();
	}
	/**
	 * Also code 105, with the nickname slot null.
	 */
	public static boolean opRegAccountExt(String account,String passwordString){
		AccountRequestFactory accountInterface = new AccountRequestFactory();
		OPAccountBase accountReg = accountInterface.createRequest(105, account, passwordString, null, null);
		return accountReg.getIssuccess();
	}
	/**
	 * Code 201 logs in with account and password.
	 */
	public static boolean opLandAccount(String account, String password){
		AccountRequestFactory accountInterface = new AccountRequestFactory();
		OPAccountBase accountReg = accountInterface.createRequest(201, account, password, null ,null);
		return accountReg.getIssuccess();
	}
	/**
	 * Code 202 adds a server URL in the third slot.
	 */
	public static boolean opLandAccount(String account, String password, String serverurl){
		AccountRequestFactory accountInterface = new AccountRequestFactory();
		OPAccountBase accountReg = accountInterface.createRequest(202, account, password, serverurl, null);
		return accountReg.getIssuccess();
	}
	/**
	 * Code 305 with the caller's credentials rather than the session's; it returns the ACCOUNTID
	 * field of that request object.
	 */
	public static String opGetinfoAccountUserId(String Account, String password){
		AccountRequestFactory accountInterface = new AccountRequestFactory();
		OPAccountBase accountReg = accountInterface.createRequest(305, Account, password, null, null);
		return accountReg.getinfo(AccountInfoKey.ACCOUNTID);
	}
	/**
	 * Uses the stored session credentials. Each of these info getters builds its own 305 request,
	 * so reading three fields makes three requests.
	 */
	public static String opGetinfoAccountGGnum(){
		String Account = opGetAccountString();
		String password = opGetPassword();
		AccountRequestFactory accountInterface = new AccountRequestFactory();
		OPAccountBase accountReg = accountInterface.createRequest(305, Account, password, null, null);
		return accountReg.getinfo(AccountInfoKey.GGNUM);
	}
	public static String opGetinfoAccountNackname(){
    	String Account = opGetAccountString();
    	String password = opGetPassword();
    	AccountRequestFactory accountInterface = new AccountRequestFactory();
    	OPAccountBase accountReg = accountInterface.createRequest(305, Account, password, null, null);
    	return accountReg.getinfo(AccountInfoKey.NACKNAME);
	}
	public static String opGetinfoAccountEmail(){
		String Account = opGetAccountString();
		String password = opGetPassword();
		AccountRequestFactory accountInterface = new AccountRequestFactory();
		OPAccountBase accountReg = accountInterface.createRequest(305, Account, password, null, null);
		return accountReg.getinfo(AccountInfoKey.EMAIL);
	}
	/**
	 * Slots are account, old password, new password and its repeat;
	 * AccountChangePassword.checkParams compares the last two.
	 */
	public static boolean opSetAccountPassword(String oldpassword, String newpassworString, String renewpassworString){
		String Account = opGetAccountString();
		AccountRequestFactory accountInterface = new AccountRequestFactory();
		OPAccountBase accountReg = accountInterface.createRequest(401, Account, oldpassword, newpassworString,renewpassworString);
		return accountReg.getIssuccess();
	}
	/**
	 * Code 601 sends the session account and password with the new email, in the order
	 * AccountBindEmail.checkParams validates them.
	 */
	public static boolean opSetAccountEmail(String email){
		String Account = opGetAccountString();
		String password = opGetPassword();
		AccountRequestFactory accountInterface = new AccountRequestFactory();
		OPAccountBase accountReg = accountInterface.createRequest(601, Account, password, email,null);
		return accountReg.getIssuccess();
	}
	/**
	 * Asynchronous forms mirror the synchronous ones with the same codes and slots. Nothing is
	 * returned; the callback goes to the dispatcher instead.
	 */
	public static void opRegAccount(String account,String passwordString,String nickname,
			OPAccountCallback callback){
		AccountCallbackDispatcher accountInterface = new AccountCallbackDispatcher(callback);
		accountInterface.executeAsync(101, account, passwordString, nickname, null);
	}
	 public static void opRegAccount(String account,String passwordString,
	                 OPAccountCallback callback){
		    AccountCallbackDispatcher accountInterface = new AccountCallbackDispatcher(callback);
	        accountInterface.executeAsync(102, account, passwordString, null, null);
	    }
	 public static void opRegAccount(String password,
             OPAccountCallback callback){
	AccountCallbackDispatcher accountInterface = new AccountCallbackDispatcher(callback);
     accountInterface.executeAsync(103, null, password, null, null);
	}
	 public static void opRegAccount(
             OPAccountCallback callback){
		    AccountCallbackDispatcher accountInterface = new AccountCallbackDispatcher(callback);
	        accountInterface.executeAsync(104, null, null, null, null);
	    }
	 public static void opRegAccountExt(String account,String passwordString,String nickname,
	         	OPAccountCallback callback){
		 	AccountCallbackDispatcher accountInterface = new AccountCallbackDispatcher(callback);
	         accountInterface.executeAsync(105, account, passwordString, nickname, null);
	     }
	 public static void opRegAccountExt(String account,String passwordString,
             OPAccountCallback callback){
		 AccountCallbackDispatcher accountInterface = new AccountCallbackDispatcher(callback);
         accountInterface.executeAsync(105, account, passwordString, null, null);
	 }
	public static void opLandAccount(String Account, String passwordString,
			OPAccountCallback callback){
		AccountCallbackDispatcher accountInterface = new AccountCallbackDispatcher(callback);
		accountInterface.executeAsync(201, Account, passwordString, null, null);
	}
	 public static void opLandAccount(String Account, String passwordString,String serverurl,
	                 OPAccountCallback callback){
		    AccountCallbackDispatcher accountInterface = new AccountCallbackDispatcher(callback);
	        accountInterface.executeAsync(202, Account, passwordString, serverurl, null);
	 }
	 /**
	  * Asynchronous code 305 with session credentials. Unlike the synchronous getters, it issues
	  * one request for all fields.
	  */
	 public static void opGetAccountInfo(
	                 OPAccountCallback callback){
		    String Account = opGetAccountString();
		    String password = opGetPassword();
		    AccountCallbackDispatcher accountInterface = new AccountCallbackDispatcher(callback);
	        accountInterface.executeAsync(305, Account, password, null, null);
	    }
	 /**
	  * Unlike the synchronous form, the old password comes from the session, not from a parameter.
	  */
	 public static void opSetAccountPassword(String newpassworString, String renewpassworString, 
	                 OPAccountCallback callback){
		    String Account = opGetAccountString();
		    String password = opGetPassword();
		    AccountCallbackDispatcher accountInterface = new AccountCallbackDispatcher(callback);
	        accountInterface.executeAsync(401, Account, password, newpassworString, renewpassworString);
	 }
	 public static void opSetAccountEmail(String email, 
	                 OPAccountCallback callback){
		    String Account = opGetAccountString();
		    String password = opGetPassword();
		    AccountCallbackDispatcher accountInterface = new AccountCallbackDispatcher(callback);
	        accountInterface.executeAsync(601, Account, password, email, null);
	    }
	/**
	 * Code 501 carries the find type in the password slot.
	 */
	public static void opGetFindTypeShow(String Account, String type,
			OPAccountCallback callback){
		AccountCallbackDispatcher accountInterface = new AccountCallbackDispatcher(callback);
		accountInterface.executeAsync(501, Account, type, null, null);
	}
	
	
	/**
	 * Code 502 with fifth slot "1". The form below uses 503 with "2" and an extra info value in
	 * the third slot.
	 */
	public static void opGetAccountPassword(String Account, String findtype, 
			OPAccountCallback callback){
		AccountCallbackDispatcher accountInterface = new AccountCallbackDispatcher(callback);
		accountInterface.executeAsync(502, Account, findtype, null, "1");
	}
	 public static void opGetAccountPassword(String Account, String findtype, String info,
	                 OPAccountCallback callback){
		    AccountCallbackDispatcher accountInterface = new AccountCallbackDispatcher(callback);
	        accountInterface.executeAsync(503, Account, findtype, info, "2");
	    }
	/**
	 * Converts a given error number to its message through AccountChecker.
	 */
	public static String opGetErrorString(String errorNumString){
		return AccountChecker.getErrorMessage(errorNumString);
	}
	/**
	 * Logging out only resets the session singleton.
	 */
	public static void opLogout(){
		AccountSession.getInstance().reset();
	}
	public static AccountSession opGetAccountState(){
		return AccountSession.getInstance();
	}
	/**
	 * These getters read single fields from the session without issuing any request.
	 */
	public static String opGetAccountString(){
		return AccountSession.getInstance().getAccountInfo(AccountInfoKey.ACCOUNT);
	}
	public static String opGetPassword(){
		return AccountSession.getInstance().getAccountInfo(AccountInfoKey.PASSWORD);
	}
	public static String opGetMD5Key(){
		return AccountSession.getInstance().getAccountInfo(AccountInfoKey.MD5KEY);
	}
	public static String opGetAccountId(){
		return AccountSession.getInstance().getAccountInfo(AccountInfoKey.ACCOUNTID);
	}
	public static String opGetErrorNum(){
		return AccountSession.getInstance().getAccountInfo(AccountInfoKey.BASE_ERRORNUM);
	}
	/**
	 * Looks up the session's last error number and returns its message.
	 */
	public static String opGetErrorString(){
		String errorString = AccountSession.getInstance().
				getAccountInfo(AccountInfoKey.BASE_ERRORNUM);
		return AccountChecker.getErrorMessage(errorString);
	}
	public static String opGetCandidateName(){
		return AccountSession.getInstance().getAccountInfo(AccountInfoKey.CANDIDATENAME);
	}
	/**
	 * Performs the same reset as opLogout.
	 */
	public static void opAccountCancel(){
		AccountSession.getInstance().reset();
	}
	/**
	 * Login state comes from the session flag; no request is made.
	 */
	public static boolean opAccountIsLand(){
		return AccountSession.getInstance().getLoggedIn();
	}
}
