/*
 * Logs an account in. checkParams validates and keeps the account and password. buildRequestXml
 * sends them with a fixed landtype of gameland and a server URL under a protocollandaccount root.
 * parseResponse keeps the returned user id and key on success, or the failreason as the error
 * code, and getinfo exposes the key under MD5KEY and the user id under ACCOUNTID.
 */
package com.op.opaccount;

import com.op.optools.OPXMLRead;
import com.op.optools.OPXMLWrite;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LandAccount extends OPAccountBase{
	private String accountId = null;
	private String account = null;
	private String password = null;
	/**
	 * Holds the reply's key element; it is null until a successful login.
	 */
	private String loginKey = null;
	
	@Override
	public String getinfo(AccountInfoKey infotype){		
		String value;
		switch(infotype){
			case ACCOUNT: value = account;
				break;
			case PASSWORD: value = password;
				break;
			case ACCOUNTID: value = accountId;
				break;
			case MD5KEY: value = loginKey;
				break;
			default: value = super.getinfo(infotype);
				break;
		}
		return value;
	}

	@Override
	protected boolean parseResponse(int type, String xmlinfo) {
		boolean issuccess = false; 
		// A null or empty reply records Error202 and success stays false.
		if(xmlinfo!=null && xmlinfo.length()>0){
			OPXMLRead readxml = new OPXMLRead();
			readxml.initXml(xmlinfo);
			Node root = readxml.getRootNode();
			issuccess = OPXMLRead.getText(root, "success").equals("true");
			if(issuccess){
				accountId = OPXMLRead.getText(root, "userid");
				loginKey =  OPXMLRead.getText(root, "key");
			}else
				setErrornum(OPXMLRead.getText(root, "failreason"));
		}else
			setErrornum("Error202");
		return issuccess;
	}

	@Override
	protected String buildRequestXml(int type, String ...args) {
		OPXMLWrite writeXml = new OPXMLWrite();
		writeXml.creatRootElement("protocollandaccount");
		Element root = writeXml.getRootElement();
		addBaseInfo(writeXml);
		
		writeXml.creatElement(root, "landtype", "gameland");
		writeXml.creatElement(root, "account", args[0]);
		writeXml.creatElement(root, "password", args[1]);
		// args[2] is the server URL; checkParams does not look at it, so args needs at least three
		// elements here.
		writeXml.creatElement(root, "serverurl", args[2]);
	
		return writeXml.creatXMLString();
	}

	@Override
	protected boolean checkParams(int type, String ...args) {
		boolean ok = true;
		// An invalid account or password gives Error201 and leaves both fields null.
		boolean result1 = AccountChecker.isValidAccount(args[0]);
		boolean result2 = AccountChecker.isValidPassword(args[1]);
		if(result1 && result2){
			this.account = args[0];
			this.password = args[1];
		}else{
			setErrornum("Error201");
			ok = false;
		}
		return ok;
	}

}
