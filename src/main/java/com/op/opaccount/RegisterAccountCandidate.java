/*
 * Handles the registration exchange for the candidate request types. It differs from
 * RegisterAccount in three ways: it writes no tempreg flag, it reads candidatename from a failed
 * response, and it accepts only types 105 and 106. The success path stores userid, account and
 * password, and getinfo exposes them and the candidate name. Other keys go to the base class.
 */
package com.op.opaccount;

import com.op.optools.OPXMLRead;
import com.op.optools.OPXMLWrite;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RegisterAccountCandidate extends OPAccountBase
{
	private String userId = null;
	private String account = null;
	private String password = null;
	/**
	 * Set only by a failed response, and stays null after a success.
	 */
	private String candidateName = null;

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
		case CANDIDATENAME:
			result = candidateName;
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
				// Read together with failreason, so a caller can fetch it through the
				// CANDIDATENAME key after a failure.
				candidateName = OPXMLRead.getText(root, "candidatename");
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
		OPXMLWrite writeXml = new OPXMLWrite();
		writeXml.creatRootElement("protocolregaccount");
		Element root = writeXml.getRootElement();
		addBaseInfo(writeXml);
		// args must hold at least three entries, in the order account, password and nickname.
		writeXml.creatElement(root, "account", args[0]);
		writeXml.creatElement(root, "password", args[1]);
		writeXml.creatElement(root, "nickname", args[2]);
		return writeXml.creatXMLString();
	}

	@Override
	protected boolean checkParams(int type, String... args)
	{
		// Any type other than 105 or 106 returns false without setting an error number.
		boolean result = false;
		switch (type)
		{
		case 105:
		case 106:
		{
			// Both values are validated, and when both fail Error105 takes precedence over
			// Error106.
			boolean result1 = AccountChecker.isValidAccount(args[0]);
			boolean result2 = AccountChecker.isValidPassword(args[1]);
			if (!result1)
			{
				setErrornum("Error105"); // 用户名不规范
				result = false;
			}
			else if (!result2)
			{
				setErrornum("Error106");// 密码不规范
				result = false;
			}
			else
			{
				result = true;
			}
		}
		}
		return result;
	}
}
