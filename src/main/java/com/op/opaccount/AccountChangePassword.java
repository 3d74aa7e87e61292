/*
 * Changes an account password. checkParams expects four arguments: the account, the old password,
 * the new password and its repeat. buildRequestXml sends only the first three, and parseResponse
 * reads the success flag and fail reason from the reply. OPAccountBase.request calls them in that
 * order.
 */
package com.op.opaccount;

import com.op.optools.OPXMLRead;
import com.op.optools.OPXMLWrite;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AccountChangePassword extends OPAccountBase {
	private String account = null;
	private String oldPassword = null;
	private String newPassword = null;
	@Override
	public String getinfo(AccountInfoKey type){
		String infoString;
		if(type.equals(AccountInfoKey.ACCOUNT)){
			infoString = account;
		}else if (type.equals(AccountInfoKey.OLDPASSWORD)) {
			infoString = oldPassword;
		}else if (type.equals(AccountInfoKey.NEWPASSWORD)) {
			infoString = newPassword;
		}else {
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
			// Only "true" succeeds; otherwise failreason becomes the error number.
			issuccess = success.equals("true");
			if(!issuccess){
				String failreason = OPXMLRead.getText(root, "failreason");
				setErrornum(failreason);
			}
		}else{
			// An empty or null reply gets this class's own code.
			setErrornum("Error402");
		}
		return issuccess;
	}
	@Override
	protected String buildRequestXml(int type, String... args) {
		OPXMLWrite writeXml = new OPXMLWrite();
		writeXml.creatRootElement("protocolaccountchannegepassword");
		Element root = writeXml.getRootElement();
		addBaseInfo(writeXml);
		writeXml.creatElement(root, "account", args[0]);
		writeXml.creatElement(root, "oldpassword", args[1]);
		writeXml.creatElement(root, "newpassword", args[2]);
		return writeXml.creatXMLString();
	}
	@Override
	protected boolean checkParams(int type, String... args) {
		boolean ok = false;
		// args[2] must be non-null. The repeat is compared before the new password's format, so a
		// mismatch is reported first; the old password is not checked here.
		if(!args[2].equals(args[3])){
			this.setErrornum("Error405");
		}else if (!AccountChecker.isValidPassword(args[2])) {
			this.setErrornum("Error406");
		}else {
			this.account = args[0];
			this.oldPassword = args[1];
			this.newPassword = args[2];
			ok = true;
		}
		return ok;
	}

}
