/*
 * Maps a numeric request type to a protocol address, looked up by name through OPLuaCoreAddress.
 * Several codes share one name, such as 101 to 104 for registration or 502 and 503 for password
 * finding.
 */
package com.op.opaccount;

import com.op.opluacore.OPLuaCoreAddress;

public class AccountProtocolAddress {
	public static String getProtocolAddress(int type){
		String address = null;
		switch (type) {
		case 101:
		case 102:
		case 103:
		case 104:
			address = OPLuaCoreAddress.opGetAddress("protocolaccountreg");
			break;
		case 105:
		case 106:
			address = OPLuaCoreAddress.opGetAddress("protocolaccountregext");
			break;
		case 201:
		case 202:
		    address = OPLuaCoreAddress.opGetAddress("protocolaccountland");
		    break;
		case 305:
		    address = OPLuaCoreAddress.opGetAddress("protocolaccountgetinfo");
			break;
		case 401:
			address= OPLuaCoreAddress.opGetAddress("protocolaccountchannegepassword");
			break;
		case 601:
			address = OPLuaCoreAddress.opGetAddress("protocolaccountbindemail");
			break;
		case 501:
		    address = OPLuaCoreAddress.opGetAddress("protocolfindtypeshow");
			break;
		case 502:
		case 503:
		    address = OPLuaCoreAddress.opGetAddress("protocolpasswordfind");
			break;
		// Any unlisted code leaves the address null.
		default:
			break;
		}
		return address;
	}
}
