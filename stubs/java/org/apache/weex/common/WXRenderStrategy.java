/*
 * Stand-in for the Weex SDK: how a bundle is rendered (kept for the call's shape).
 */
package org.apache.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC,
    APPEND_ONCE
}
