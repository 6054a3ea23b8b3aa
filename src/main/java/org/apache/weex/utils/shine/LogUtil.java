/*
 * Prints info messages to standard output, one line per call.
 */
package org.apache.weex.utils.shine;

public class LogUtil {
    public static void i(String str) {
        System.out.println(str);
    }
}
