/*
 * Stand-in for the Weex SDK: a request handed to the http adapter.
 */
package org.apache.weex.common;

public class WXRequest {
    public String url;
    public String method;
    public String body;
    public int timeoutMs = 3000;
}
