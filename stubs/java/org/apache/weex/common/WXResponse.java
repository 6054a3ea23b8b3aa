/*
 * Stand-in for the Weex SDK: the http adapter's answer.
 */
package org.apache.weex.common;

public class WXResponse {
    public String statusCode;
    public byte[] originalData;
    public String errorCode;
    public String errorMsg;
}
