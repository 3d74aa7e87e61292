/*
 * Holds the static checks used before account requests are sent and the lookup that turns server
 * error codes into the messages shown to users. The registration classes call isValidAccount and
 * isValidPassword from checkParams, and they set Error105 or Error106 on failure, which
 * getErrorMessage maps back to the matching format message.
 */
package com.op.opaccount;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountChecker
{
	/**
	 * Codes are matched by exact, case-sensitive string equality, and several codes share one
	 * message. Null gets its own message. Any code not listed, for example "Error999", falls to
	 * the last branch, which appends the raw code to a generic prefix.
	 */
	public static String getErrorMessage(String errorString) {
		String meg;
		if (errorString == null) {
			meg = "没有错误信息";
		} else if (errorString.equals("Error101")) {
			meg = "非法登陆";
		} else if (errorString.equals("Error102")) {
			meg = "账号已存在";
		} else if (errorString.equals("Error104")) {
			meg = "账号已注册";
		} else if (errorString.equals("Error105")) {
			meg = "账号不符合规范(2-18位、数字、字母、下划线、中文)";
		} else if (errorString.equals("Error106")
				|| errorString.equals("Error406")) {
			meg = "密码不符合规范(6-18位、数字、字母)";
		} else if (errorString.equals("Error103")
				|| errorString.equals("Error202")
				|| errorString.equals("Error302")
				|| errorString.equals("Error402")
				|| errorString.equals("Error502")
				|| errorString.equals("Error612")
				|| errorString.equals("Error622")) {
			meg = "无法连接到服务器";
		} else if (errorString.equals("Error201")
				|| errorString.equals("Error301")
				|| errorString.equals("Error401")
				|| errorString.equals("Error501")
				|| errorString.equals("Error611")
				|| errorString.equals("Error621")) {
			meg = "账号或密码错误";
		} else if (errorString.equals("Error203")) {
			meg = "临时账号已经过期";
		} else if (errorString.equals("Error403")) {
			meg = "账号不存在";
		} else if (errorString.equals("Error404")) {
			meg = "旧密码不正确";
		} else if (errorString.equals("Error405")) {
			meg = "两次输入密码不同";
		} else if (errorString.equals("Error503")) {
			meg = "密码验证错误";
		} else if (errorString.equals("Error504")) {
			meg = "邮件发送失败";
		} else if (errorString.equals("Error505")) {
			meg = "邮箱已被注册";
		} else if (errorString.equals("Error506")) {
			meg = "邮箱格式错误";
		} else if (errorString.equals("Error623")) {
			meg = "二次握手时信息错误";
		} else if (errorString.equals("Error624")) {
			meg = "密码信息发送失败";
		} else {
			meg = "其他未知原因:" + errorString;
		}
		return meg;
	}

	/**
	 * 验证是否合法的用户名，用户名的格式是2-18位的数字、字母、下划线、中文组成。
	 */
	public static boolean isValidAccount(String account)
	{
		boolean valid = false;
		if(account != null){
			int length=account.length();
			// Length counts UTF-16 chars, and each ideograph in the range below is one char, so
			// "ab" passes the length check while "a" fails it.
			if (length <= 18 && length >= 2) {
				for(int i=0;i<length;i++)
				{
					char temp = account.charAt(i);
					// 19968-40895 is 0x4E00-0x9FBF, the CJK Unified Ideographs block, so "a b" is
					// rejected at the space.
					if((temp >= 'a' && temp <= 'z')
						|| (temp >= 'A' && temp <= 'Z')
						|| temp == '_'
						|| (temp >= '0' && temp <= '9')
						|| (temp >= 19968 && temp <= 40895))// CJK汉字
					{
						continue;
					}
					else
					{
						// Stops at the first disallowed char. valid is still false here.
						return valid;
					}
				}
				// Reached only when every char passed the test above.
				valid = true;
			}	
		}	
		return valid;
	}

	/**
	 * 验证是否合法的用户密码，用户密码是6-18位字母和数字组成。
	 */
	public static boolean isValidPassword(String password)
	{
		boolean valid=false;
		if (password != null) {
			int length = password.length();
			if (length <= 18 && length >= 6) {					
				// Only ASCII letters and digits are allowed. "abc12!" fails at '!', while "abc12"
				// never gets here because its length is 5.
				for(int i=0;i<length;i++)
				{
					char temp = password.charAt(i);
					if((temp >= 'a' && temp <= 'z')
							|| (temp >= 'A' && temp <= 'Z')
							|| (temp >= '0' && temp <= '9'))
					{
						continue;
					}
					else
					{
						return valid;
					}
					
				}
				valid = true;
			}
		}
		return valid;
	}
	
	public static boolean isValidEmail(String email) {
		Pattern pattern = Pattern
				.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher mat = pattern.matcher(email);
		return mat.find();
	}

}
