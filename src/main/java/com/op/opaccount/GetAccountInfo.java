/*
 * Fetches profile details for an account given its name and password. checkParams stores both only
 * if they pass AccountChecker, and buildRequestXml sends them under a protocolgetinfoaccount root.
 * parseResponse reads a success flag, then either the nickname, number, email and account id, or
 * the server's failreason as the error code. getinfo returns these fields and falls back to the
 * base class for other keys.
 */
package com.op.opaccount;

import com.op.optools.OPXMLRead;
import com.op.optools.OPXMLWrite;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GetAccountInfo extends OPAccountBase{
	private String ggNum = null;
	private String nackName = null;
	private String email = null;
	private String accountId = null;
	private String account = null;
	private String password = null;
	
	/**
	 * Account and password come from the arguments; the other four values come from the reply, so
	 * they stay null until a successful parse.
	 */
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
			case GGNUM: value = ggNum;
				break;
			case EMAIL: value = email;
				break;
			case NACKNAME: value = nackName;
				break;
			default: value = super.getinfo(infotype);
				break;
		}
		return value;
	}

	@Override
	protected boolean parseResponse(int type, String xmlinfo) {
		boolean issuccess = false;	
		// A null or empty reply fails with Error302 before any XML is parsed.
		if(xmlinfo!=null && xmlinfo.length()>0){
			OPXMLRead readxml = new OPXMLRead();
			readxml.initXml(xmlinfo);
			Node root = readxml.getRootNode();
			// Only the exact lowercase text "true" counts as success.
			issuccess = OPXMLRead.getText(root, "success").equals("true");
			if(issuccess){
				this.nackName = OPXMLRead.getText(root, "nackname");
				this.ggNum = OPXMLRead.getText(root, "ggnum");
				this.email = OPXMLRead.getText(root, "email");
				this.accountId = OPXMLRead.getText(root, "accountid");
			}else
				setErrornum(OPXMLRead.getText(root, "failreason"));
		}else
			setErrornum("Error302");
		return issuccess;
	}

	@Override
	protected String buildRequestXml(int type, String ...args) {
		OPXMLWrite writeXml = new OPXMLWrite();
		writeXml.creatRootElement("protocolgetinfoaccount");
		Element root = writeXml.getRootElement();
		addBaseInfo(writeXml);
		
		writeXml.creatElement(root, "account", args[0]);
		writeXml.creatElement(root, "password", args[1]);
		return writeXml.creatXMLString();
	}
	@Override
	protected boolean checkParams(int type, String ... args) {
		boolean ok = true;
		// Both checks run before the branch, and either one failing gives the single code
		// Error301.
		boolean result1 = AccountChecker.isValidAccount(args[0]);
		boolean result2 = AccountChecker.isValidPassword(args[1]);
		if(result1 && result2){
			this.account = args[0];
			this.password = args[1];
		}else{
			setErrornum("Error301");
			ok = false;
		}
		return ok;
	}
}
