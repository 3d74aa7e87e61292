/*
 * Runs one account request per call on a new background thread and hands the finished request
 * object to the stored callback. The numeric type picks the request class, and that type and the
 * argument list are passed to its request method. Registration types 101 to 106 also raise a Lua
 * prompt when they fail with code Error101. A type with no matching case starts a thread that does
 * nothing, so the callback is never called for it.
 */
package com.op.opaccount;

import com.op.opluacore.OPLuaCoreInterface;

public class AccountCallbackDispatcher {
	/**
	 * Receives every completed request; its CallBack runs on the worker thread, not on the thread
	 * that called executeAsync.
	 */
	private OPAccountCallback callback;
	
	public AccountCallbackDispatcher(OPAccountCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Returns at once; results arrive only through the callback.
	 */
	public void executeAsync(final int type, final String ...args){
		new Thread(){
			@Override
			public void run() {
				super.run();
				switch(type){
					case 101:
					case 102:
					case 103:
					case 104:
						RegisterAccount reg = new RegisterAccount();
						reg.request(type,args);
						callback.CallBack(reg);
						// Runs after the callback, so the callback sees the request before any Lua
						// prompt is raised.
						showRegisterAddMsg(reg);
						break;
					case 105:
					case 106:
						RegisterAccountCandidate regExt = new RegisterAccountCandidate();
						regExt.request(type,args);
						callback.CallBack(regExt);
						showRegisterAddMsg(regExt);
						break;
					case 201:
					case 202:
						LandAccount land = new LandAccount();
						land.request(type,args);
						callback.CallBack(land);
						break;
					case 305:
						GetAccountInfo info =  new GetAccountInfo();
						info.request(type,args);
						callback.CallBack(info);
						break;
					case 401:
						AccountChangePassword changePassword = new AccountChangePassword();
						changePassword.request(type,args);
						callback.CallBack(changePassword);
						break;
					case 501:
						FindTypeShow getfindtypeshow = new FindTypeShow();
						getfindtypeshow.request(type,args);
						callback.CallBack(getfindtypeshow);
						break;
					case 502:
					case 503:
						PasswordRecovery getPassword = new PasswordRecovery();
						getPassword.request(type, args);
						callback.CallBack(getPassword);
						break;
					case 601:
						AccountBindEmail bindEmail = new AccountBindEmail();
						bindEmail.request(type, args);
						callback.CallBack(bindEmail);
						break;
				}
			}
			
		}.start();
	}
	
	private void showRegisterAddMsg(OPAccountBase reg){
		if(!reg.getIssuccess() && "Error101".equals(reg.getErrornum())){
			OPLuaCoreInterface.opLuaDefault("opUserIDRegisterAddMsg");
		}
	}
}
