/*
 * Base of each account request. request stores the type, resolves the URL and lets the subclass
 * validate the arguments. Only if that passes does it build the XML body, post it with OPHttpURL
 * and hand the reply to parseResponse. The request object is then passed to the AccountSession
 * singleton whether or not the check passed.
 */
package com.op.opaccount;

import com.op.ophttp.OPHttpURL;
import com.op.opluacore.OPLuaCoreInterface;
import com.op.optools.OPXMLWrite;

public abstract class OPAccountBase {
	protected int type = -1;
	protected String requestUrl = null;
	protected String requestBody = null;
	private boolean issuccess =false;
	private String errorNum = null;
	private void setIssuccess(boolean issu){
		issuccess = issu;
	}
	public int getType(){
		return type;
	}
	public boolean getIssuccess(){
		return issuccess;
	}
	/**
	 * Answers only the success flag and the error number. Subclasses check their own keys first
	 * and fall back here, so any other key gives null.
	 */
	public String getinfo(AccountInfoKey type){
		String infoString = null;
		if(type.equals(AccountInfoKey.BASE_ISSUCCESS)){
			infoString = String.valueOf(issuccess);
		}else if (type.equals(AccountInfoKey.BASE_ERRORNUM)){
			infoString = errorNum;
		}else {
			return infoString;
		}
		return infoString;
	}
	public String getErrornum(){
		return errorNum;
	}
	public void setErrornum(String error){
		errorNum = error;
	}
	
	private void buildUrl(int type){
		requestUrl = getProtocolUrl( type);
	}
	private void buildRequestBody(int type, String... args){
		requestBody = buildRequestXml(type, args);
	}
	protected String getProtocolUrl(int type){
		return AccountProtocolAddress.getProtocolAddress(type);
	}
	
	/**
	 * Subclasses call this right after creating the root element and before adding their own
	 * fields.
	 */
	final void addBaseInfo(OPXMLWrite opXmlwrite){
		OPLuaCoreInterface.opLuaDefault("opAddBaseInfoInXmlTree",opXmlwrite );
	}
	
	protected abstract String buildRequestXml(int type, String... args);
	protected abstract boolean checkParams(int type, String... args);
	protected abstract boolean parseResponse(int type, String xmlinfo);
	
	final void request(int type, String... args){
		this.type = type;
		// The URL is resolved before validation, so requestUrl is set even when checkParams
		// rejects the arguments. In that case the success flag keeps its initial false.
		this.buildUrl(type);
		boolean res = this.checkParams(type, args);
		if (res) {
			this.buildRequestBody(type, args);
			OPHttpURL con = new OPHttpURL(requestUrl, requestBody, true);
			String xmlinfo = con.opHttpConnect();
			boolean run = parseResponse(type, xmlinfo);
			this.setIssuccess(run);
		}
		AccountSession.getInstance().handleResult(this);
	}
}
