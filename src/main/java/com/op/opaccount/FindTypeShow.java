/*
 * Asks the server how an account can be recovered. checkParams validates and stores the account,
 * and buildRequestXml writes it and the requested type under a protocolfindtypeshow root.
 * parseResponse copies the existing, type, web and canuse fields back, and getinfo returns them as
 * strings.
 */
package com.op.opaccount;

import com.op.optools.OPXMLRead;
import com.op.optools.OPXMLWrite;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FindTypeShow extends OPAccountBase{
	
	/**
	 * Boolean fields start false, so getinfo reports "false" until a response sets them.
	 */
	private Boolean existing = false;
	private String account = null;
	private String type = null;
	private String web = null;
	private Boolean canUse = false;
	
	@Override
	public String getinfo(AccountInfoKey infotype){		
		String value;
		switch(infotype){
		case ACCOUNT: value = account;
			break;
		case EXISTING: value = String.valueOf(existing);
			break;
		case TYPE: value = type;
			break;
		case ISCANUSE: value = String.valueOf(canUse);
			break;
		case WEBURL: value = web;
			break;
		default: value = super.getinfo(infotype);
			break;
		}
		return value;
	}
	
	/**
	 * args:<account><type>
	 */
	@Override
	protected String buildRequestXml(int type, String ...args) {
		OPXMLWrite writeXml = new OPXMLWrite();
		writeXml.creatRootElement("protocolfindtypeshow");
		Element root = writeXml.getRootElement();
		addBaseInfo(writeXml);
		writeXml.creatElement(root, "account", args[0]);
		writeXml.creatElement(root, "type", args[1]);		
		return writeXml.creatXMLString();
	}
	
	@Override
	protected boolean parseResponse(int type, String xmlinfo) {
		boolean issuccess = true;	
		if(xmlinfo!=null && xmlinfo.length()>0){
			OPXMLRead readxml = new OPXMLRead();
			readxml.initXml(xmlinfo);
			Node root = readxml.getRootNode();
			// Boolean.parseBoolean yields false for any text other than a case-insensitive "true",
			// including null.
			this.existing = Boolean.parseBoolean(OPXMLRead.getText(root, "existing"));
			this.type = OPXMLRead.getText(root, "type");
			this.web = OPXMLRead.getText(root, "web");
			this.canUse = Boolean.parseBoolean(OPXMLRead.getText(root, "canuse"));	
		}else{
			// A null or empty reply is the only path here that returns false, recorded as
			// Error103.
			setErrornum("Error103");
			issuccess = false;
		}
		return issuccess;
	}
	@Override
	protected boolean checkParams(int type, String ... args) {
		boolean ok = false;
		if(!AccountChecker.isValidAccount(args[0])){
			setErrornum("Error105");
		}else{
			this.account = args[0];
			ok = true;
		}
		return ok;
	}
}
