/*
 * Stand-in for the Weex SDK: conversions of property values.
 */
package org.apache.weex.utils;

public class WXUtils {
    public static String getString(Object value, String df) {
        return value == null ? df : value.toString();
    }

    public static Boolean getBoolean(Object value, Boolean df) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = getString(value, null);
        // Case is ignored here, whereas the Weex SDK accepts only lowercase "true" and "false".
        if ("true".equalsIgnoreCase(text)) {
            return Boolean.TRUE;
        }
        return "false".equalsIgnoreCase(text) ? Boolean.FALSE : df;
    }

    public static Integer getInteger(Object value, Integer df) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? df : Integer.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return df;
        }
    }
}
