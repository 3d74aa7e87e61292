/*
 * Binds an email address to an account. checkParams validates and stores the account, password and
 * email, and buildRequestXml sends the same three arguments. parseResponse turns the XML reply
 * into a success flag or an error number. OPAccountBase.request sets the order, calling
 * checkParams before buildRequestXml and parseResponse.
 */
package com.op.opaccount;

import com.op.optools.OPXMLRead;
import com.op.optools.OPXMLWrite;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AccountBindEmail extends OPAccountBase {
	private String email = null;
	private String account = null;
	private String password = null;
	/**
	 * Answers the three values kept by checkParams and hands any other key to the base class; the
	 * three stay null until a check has passed.
	 */
	@Override
	public String getinfo(AccountInfoKey type){
		String infoString;
		if(type.equals(AccountInfoKey.ACCOUNT)){
			infoString = account;
		}else if(type.equals(AccountInfoKey.PASSWORD)){
			infoString = password;
		}else if(type.equals(AccountInfoKey.EMAIL)){
			infoString = email;
		}else{
			infoString = super.getinfo(type);
		}
		return infoString;
	}
	@Override
	protected boolean parseResponse(int type,String xmlinfo){
		boolean issuccess = false;
		if(xmlinfo != null && xmlinfo.length() > 0){
			OPXMLRead readxml = new OPXMLRead();
			readxml.initXml(xmlinfo);
			Node root = readxml.getRootNode();
			String success = OPXMLRead.getText(root, "success");
			// Only the exact text "true" counts as success; any other value makes the reply's
			// failreason text the error number.
			issuccess = success.equals("true");
			if(!issuccess){
				String failreason = OPXMLRead.getText(root, "failreason");
				setErrornum(failreason);
			}
		}else{
			// An empty or null reply gets this class's own error code instead of a server reason.
			setErrornum("Error502");
		}
		return issuccess;
	}
	@Override
	protected String buildRequestXml(int type, String... args) {
		OPXMLWrite writeXml = new OPXMLWrite();
		writeXml.creatRootElement("protocolaccountbindemail");
		Element root = writeXml.getRootElement();
		addBaseInfo(writeXml);
		writeXml.creatElement(root, "account", args[0]);
		writeXml.creatElement(root, "password", args[1]);
		writeXml.creatElement(root, "email", args[2]);
		return writeXml.creatXMLString();
	}
	@Override
	protected boolean checkParams(int type, String... args) {
		boolean ok = false;
		// Account and password failures share one error code, while a bad email gets its own; the
		// fields are set only when all three checks pass.
		if(!AccountChecker.isValidAccount(args[0])){
			this.setErrornum("Error501");
		}else if(!AccountChecker.isValidPassword(args[1])){
			this.setErrornum("Error501");
		}else if (!AccountChecker.isValidEmail(args[2])) {
			this.setErrornum("Error506");
		}else {
			this.account = args[0];
			this.password = args[1];
			this.email = args[2];
			ok = true;
		}
		return ok;
	}

}
