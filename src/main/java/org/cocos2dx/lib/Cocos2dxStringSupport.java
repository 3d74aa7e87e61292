/*
 * Re-encodes a byte array from one character set to another, picked by small integer ids, by
 * decoding it to a String and encoding it again.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class Cocos2dxStringSupport {
    /**
     * Ids 0 to 3 map to the four named charsets; any other id falls through with no name set.
     */
    private static String getCodeType(int typeID){
    	String strCode = "";
    	switch (typeID) {
    		case 0:
    			strCode = "UTF-16LE";
    			break;
    		case 1:
    			strCode = "GBK";
    			break;
    		case 2:
    			strCode = "UTF-8";
    			break;
    		case 3:
    			strCode = "UTF-32LE";
    			break;
    	}
    	return strCode;
    }
	public static byte[] convertCharCode(byte[] input, int fromCharCode, int toCharCode) {
		// For example, GBK (1) to UTF-8 (2) decodes as GBK and encodes as UTF-8. If all three
		// attempts throw, each error is logged and null is returned.
		for (int tries = 0; tries < 3; tries++) {
			try {
				String strInput = new String(input, getCodeType(fromCharCode));
				return strInput.getBytes(getCodeType(toCharCode));
			} catch (UnsupportedEncodingException e) {
				Log.e("ERROR!Unsupported!", e.getMessage());
			} catch (Exception e) {
				Log.e("ERROR!", e.getMessage());
			}
		}
		return null;
    }	
}
