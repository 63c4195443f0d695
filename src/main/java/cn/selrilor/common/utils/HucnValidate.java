/*
 * Static string checks for empty values, account and password lengths, and positive-integer text;
 * the last uses a whole-string regex match.
 */
package cn.selrilor.common.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HucnValidate {

	private HucnValidate() {
	}

	/**
	 * 字符串 是否为"" , NULL ,"null"
	 * @param s
	 * @return
	 */
	public static boolean isEmpty(String s) {

		if (TextUtils.isEmpty(s) || "null".equals(s)) {
			return true;
		}
		return false;
	}


	/** 
	 * 验证账号是否合法 
	 * @param account 
	 * @return 
	 */ 
	public static boolean isValidAccount(String account) {  
		// Length is counted after trimming and both bounds are inclusive, so 5 to 15 characters
		// pass; a null account throws.
		if (account.trim().length() < 5 || account.trim().length() > 15) {
			/*提示输入的账号不符合规范*/
			return false;
		}

		return true;
	} 

	/** 
	 * 验证密码是否合法 
	 * @param password 
	 * @return 
	 */ 
	public static boolean isValidPassword(String password) {
		if (password.trim().length() < 6 || password.trim().length() > 15) {
			/*提示输入的密码不符合规范*/
			return false;
		}
		return true;
	} 


	public static boolean regex(String str, String pattern) {
		boolean res = false;
		// Null or empty input, and a pattern that fails to compile, both give false.
		if(!TextUtils.isEmpty(str)){
			try {
				Pattern   regex=Pattern.compile(pattern);  
				Matcher m = regex.matcher(str);
				res =  m.matches();
			} catch (Exception e) {

			}
		}

		return res;
	}

	/**
	 * 验证是否正整数
	 */
	public static boolean isNumeric(String Str) {
		// Accepts digits of any length with no leading zero: "10" passes, while "0", "012" and
		// "-1" do not.
		String pattern="^[1-9]\\d*$";
		return regex(Str, pattern);
		
	} 

}
