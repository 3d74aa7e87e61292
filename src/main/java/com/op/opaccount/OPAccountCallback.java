/*
 * Callback that receives an account request object, used by the asynchronous calls in OPAccount.
 */
package com.op.opaccount;

public interface OPAccountCallback {
	public void CallBack(OPAccountBase accountinfo);
}
