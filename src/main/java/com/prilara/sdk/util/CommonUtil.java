/*
 * Renders a throwable's full stack trace, causes included, as a string so it fits in one log line.
 */
package com.prilara.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUtil {

    public static String getExceptionStackString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
