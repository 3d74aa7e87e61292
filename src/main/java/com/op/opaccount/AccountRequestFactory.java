/*
 * Builds the request class that matches the numeric type, runs its request on the calling thread
 * and returns it, like the threaded dispatcher but synchronous. Registration failures with code
 * Error101 raise the same Lua prompt.
 */
package com.op.opaccount;

import com.op.opluacore.OPLuaCoreInterface;

public class AccountRequestFactory {
	public OPAccountBase createRequest(int type,String ...args){
		// Stays null for any type without a case, so callers must check the result before use.
		OPAccountBase base = null;
		switch(type){
			case 101:
			case 102:
			case 103:
			case 104:
				RegisterAccount reg = new RegisterAccount();
				base =  reg;
				reg.request(type,args);
				// Called after request, so the success flag and error code are already set when
				// they are tested.
				showRegisterAddMsg(base);
				break;
			case 105:
			case 106:
				RegisterAccountCandidate regExt = new RegisterAccountCandidate();
				regExt.request(type,args);
				showRegisterAddMsg(regExt);
				base =  regExt;
				break;
			case 201:
			case 202:
				LandAccount land = new LandAccount();
				land.request(type,args);
				base = land;
				break;
			case 305:
				GetAccountInfo info =  new GetAccountInfo();
				info.request(type,args);
				base =  info;
				break;
			case 401:
				AccountChangePassword changePassword = new AccountChangePassword();
				changePassword.request(type,args);
				base =  changePassword;
				break;
			case 501:
				FindTypeShow getfindtypeshow = new FindTypeShow();
				getfindtypeshow.request(type,args);
				base =  getfindtypeshow;
				break;
			case 502:
			case 503:
				PasswordRecovery getpassword = new PasswordRecovery();
				getpassword.request(type, args);
				base =  getpassword;
				break;
			case 601:
				AccountBindEmail bindEmail = new AccountBindEmail();
				bindEmail.request(type, args);
				base =  bindEmail;
				break;
		}
		return base;
	}
	
	private void showRegisterAddMsg(OPAccountBase reg){
		if(!reg.getIssuccess() && "Error101".equals(reg.getErrornum())){
			OPLuaCoreInterface.opLuaDefault("opUserIDRegisterAddMsg");
		}
	}
}
