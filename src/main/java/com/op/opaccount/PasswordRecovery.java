/*
 * Sends password recovery requests under a protocolpasswordfind root, carrying the account, a
 * recovery type of email or phone, an info value and a step number of 1 or 2. checkParams rejects
 * a bad account with Error601 and any other bad combination with Error600. On success it stores
 * the account and, for step 2, the caller's info. parseResponse keeps the server's info only when
 * the reply's steps is not 2, so for step 2 getinfo returns what the caller supplied.
 */
package com.op.opaccount;

import com.op.optools.OPXMLRead;
import com.op.optools.OPXMLWrite;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Request for password recovery over two steps; step 1 returns recovery info from the server, step
 * 2 sends info supplied by the caller, which must be a well-formed email.
 */
public class PasswordRecovery extends OPAccountBase{
	/**
	 * Set from the caller at step 2 or from the reply otherwise; getinfo returns it for
	 * FINDTYPEINFO.
	 */
	private String info = null;
	private String account = null;
	
	@Override
	public String getinfo(AccountInfoKey infotype){		
		String value;
		switch(infotype){
		case ACCOUNT: value = account;
			break;
		case FINDTYPEINFO: value = info;
			break;
		default: value = super.getinfo(infotype);
			break;
		}
		return value;
	}
	
	/**
	 * args:<account><type><info><steps>
	 */
	@Override
	protected String buildRequestXml(int type, String ...args) {
		OPXMLWrite writeXml = new OPXMLWrite();
		writeXml.creatRootElement("protocolpasswordfind");
		Element root = writeXml.getRootElement();
		addBaseInfo(writeXml);
		writeXml.creatElement(root, "account", args[0]);
		writeXml.creatElement(root, "type", args[1]);
		writeXml.creatElement(root, "info", args[2]);
		writeXml.creatElement(root, "steps", args[3]);
		return writeXml.creatXMLString();
	}
	
	@Override
	protected boolean parseResponse(int type, String xmlinfo) {
		boolean issuccess = false;	
		if(xmlinfo!=null && xmlinfo.length()>0){
			OPXMLRead readxml = new OPXMLRead();
			readxml.initXml(xmlinfo);
			Node root = readxml.getRootNode();
			issuccess = OPXMLRead.getText(root, "success").equals("true");
			if(issuccess){
				// For example, a reply with steps 1 replaces info with the server's value, while
				// steps 2 leaves the caller's email in place.
				if(!OPXMLRead.getText(root, "steps").equals("2")){
					info = OPXMLRead.getText(root, "info");
				}			
			}else
				setErrornum(OPXMLRead.getText(root, "failreason"));
		}else
			setErrornum("Error602");
		return issuccess;
	}
	@Override
	protected boolean checkParams(int type, String ... args) {
		boolean ok = false;
		if(!AccountChecker.isValidAccount(args[0])){
			setErrornum("Error601");
		}else if(!args[1].equals("email") && !args[1].equals("phone")){
			setErrornum("Error600");
		}else if(!args[3].equals("1") && !args[3].equals("2")){
			setErrornum("Error600");
		}else if(args[3].equals("2") && !AccountChecker.isValidEmail(args[2])){
			setErrornum("Error600");
		}else{
			account = args[0];
			if(args[3].equals("2"))
				info = args[2];
			ok = true;
		}
		return ok;
	}
}
