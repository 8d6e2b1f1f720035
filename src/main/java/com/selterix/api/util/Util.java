/*
 * Turns a Throwable into text. getStackTrace prints the trace into an in-memory writer, and
 * toString appends the direct cause's trace after a newline. Both return null for a null argument.
 */
package com.selterix.api.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Util
{
	static public String
	getStackTrace(
        Throwable t)
	{
		if (null == t)
			return null;

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		
		return sw.toString();
	}

    static public String
    toString(
        Throwable throwable)
    {
        if (null == throwable)
            return null;

        StringBuilder sBuffer = new StringBuilder();

        sBuffer.append(getStackTrace(throwable));

        if (throwable.getCause() != null)
        {
            sBuffer.append('\n');
            // Only the immediate cause is printed a second time here; deeper causes appear only
            // inside printStackTrace's own output.
            sBuffer.append(getStackTrace(throwable.getCause()));
        }

        return sBuffer.toString();
    }
}
