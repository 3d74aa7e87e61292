package com.op.opaccount;

/**
 * Names the values a finished account request and the session can be asked for through getinfo.
 */
public enum AccountInfoKey {
	BASE_ISSUCCESS, BASE_ERRORNUM,
	ACCOUNT, PASSWORD, ACCOUNTID, MD5KEY,
	OLDPASSWORD, NEWPASSWORD,
	GGNUM, NACKNAME, EMAIL,
	CANDIDATENAME,
	EXISTING, TYPE, ISCANUSE, WEBURL, FINDTYPEINFO
}
