/*
 * Builds Korean argument-validation messages that embed the given parameter name, for the null and
 * null-or-empty cases.
 */
package com.selterix.api.util;

public class ThrowableMessage
{
	static public String
	argumentNull(
		String sName)
	{
		return "인수 '"+sName+"'는 Null일 수 없습니다.";
	}

    static public String
    argumentNullOrEmpty(
        String sName)
    {
        return "인수 '"+sName+"'는 Null 또는 빈문자열일 수 없습니다.";
    }
}
