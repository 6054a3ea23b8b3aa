/*
 * Stand-in for the Weex SDK: a JavaScript function handed to a module method.
 */
package org.apache.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
