/*
 * Scrambles a string by keeping its first half and reversing the rest; decryption places chars by
 * the inverse rule and restores the input.
 */
package cn.selrilor.common.utils;

public final class DataSecurityUtils {
	/**
	 * 加密
	 * @param str
	 * @return
	 */
	public static String encrypt(String str){
		char[] chars = str.toCharArray();
		char[] result  = new char[chars.length];
		int j = 0;
		// For "abcdef" the first three chars stay and the rest reverse, giving "abcfed"; with the
		// odd length of "abcde" the middle char joins the reversed part, giving "abedc".
		for(int i=0;i< chars.length;i++){
			  if(i < chars.length / 2){
				  j = i;
				  result[i] = chars[j];
				  j = 0;
			  }else{
				  j++;
				  result[i] = chars[chars.length - j];
			  }
		}
		return new String(result);
	}
	/**
	 * 解密
	 * @param str
	 * @return
	 */
	public static String decryption(String str){
		char[] chars = str.toCharArray();
		char[] result = new char[chars.length];
		int j = 0;
		for(int i=0;i< chars.length;i++){
			if(i < chars.length / 2){
				j = i;
				result[i] = chars[j];
				j = 0;
			}else{
				j++;
				// Writes each later char back to its mirrored slot, so decryption("abcfed")
				// returns "abcdef".
				result[chars.length - j] = chars[i];
			}
		}
		return new String(result);
	}
	
	
}
