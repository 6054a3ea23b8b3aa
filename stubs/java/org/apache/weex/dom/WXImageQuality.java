/*
 * Stand-in for the Weex SDK: requested image quality.
 */
package org.apache.weex.dom;

public enum WXImageQuality {
    ORIGINAL, LOW, NORMAL, HIGH, AUTO
}
