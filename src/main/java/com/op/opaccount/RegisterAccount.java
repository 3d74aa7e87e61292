/*
 * Builds and reads the account registration exchange. checkParams validates the arguments by
 * request type. buildRequestXml writes a protocolregaccount document with a tempreg flag, account,
 * password and nickname. parseResponse keeps the returned userid, account and password, or records
 * the failreason as the error number. getinfo exposes the kept values and passes other keys to the
 * base class.
 */
package com.op.opaccount;

import com.op.optools.OPXMLRead;
import com.op.optools.OPXMLWrite;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RegisterAccount extends OPAccountBase
{
	private String userId = null;
	private String account = null;
	private String password = null;

	@Override
	public String getinfo(AccountInfoKey infotype)
	{
		String result;
		switch (infotype)
		{
		case ACCOUNT:
			result = account;
			break;
		case PASSWORD:
			result = password;
			break;
		case ACCOUNTID:
			result = userId;
			break;
		default:
			result = super.getinfo(infotype);
			break;
		}
		return result;
	}

	@Override
	protected boolean parseResponse(int type, String xmlinfo)
	{
		boolean issuccess = false;
		if (xmlinfo != null && xmlinfo.length() > 0)
		{
			OPXMLRead readxml = new OPXMLRead();
			readxml.initXml(xmlinfo);
			Node root = readxml.getRootNode();
			// Only the exact text "true" counts as success.
			issuccess = OPXMLRead.getText(root, "success").equals("true");
			if (issuccess)
			{
				userId = OPXMLRead.getText(root, "userid");
				account = OPXMLRead.getText(root, "account");
				password = OPXMLRead.getText(root, "password");
			} else
			{
				setErrornum(OPXMLRead.getText(root, "failreason"));
			}
		} else
		{
			// A null or empty response is treated as a connection failure.
			setErrornum("Error103"); // 链接错误
		}
		return issuccess;
	}

	@Override
	protected String buildRequestXml(int type, String... args)
	{
		// Types 103 and 104 mark a temporary registration: type 103 writes "true" and type 201
		// writes "false".
		boolean tempreg = (type == 103 || type == 104);
		OPXMLWrite writeXml = new OPXMLWrite();
		writeXml.creatRootElement("protocolregaccount");
		Element root = writeXml.getRootElement();
		addBaseInfo(writeXml);
		writeXml.creatElement(root, "tempreg", String.valueOf(tempreg));
		// args must hold at least three entries, in the order account, password and nickname.
		writeXml.creatElement(root, "account", args[0]);
		writeXml.creatElement(root, "password", args[1]);
		writeXml.creatElement(root, "nickname", args[2]);
		return writeXml.creatXMLString();
	}

	@Override
	protected boolean checkParams(int type, String... args)
	{
		boolean result;
		boolean result1;
		boolean result2;
		// Type 103 checks only the password, and type 104 checks nothing. Other types check both,
		// and when both fail the account error Error105 is reported first.
		if (type == 103)
		{
			result1 = true;
			result2 = AccountChecker.isValidPassword(args[1]);
		} else if (type == 104)
		{
			result1 = true;
			result2 = true;
		} else
		{
			result1 = AccountChecker.isValidAccount(args[0]);
			result2 = AccountChecker.isValidPassword(args[1]);
		}
		if (!result1)
		{
			setErrornum("Error105"); // 用户名不规范
			result = false;
		} else if (!result2)
		{
			setErrornum("Error106");// 密码不规范
			result = false;
		} else
		{
			result = true;
		}
		return result;
	}
}
