/*
 * Null-tolerant string helpers: an emptiness test that treats null as empty, and a null-to-empty
 * conversion.
 */
package com.selterix.api.util;

public class StringUtil
{
	static public boolean
	isNullOrEmpty(
		String sValue) 
	{
		return sValue == null || sValue.isEmpty();
	}
	
    static public String
    nullToEmpty(
        String sValue) 
    {
        return sValue == null ? "" : sValue;
    }
}
