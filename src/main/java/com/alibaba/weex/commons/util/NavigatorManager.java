/*
 * Static stack of navigated pages, each recording an instance id and the path that setPagePath set
 * at push time. The last list element is the top; a push appends, while pop and top read the end
 * and return null when the stack is empty. Pages can be removed by instance id, moved back to the
 * top, or rotated from the top to the bottom. CustomParamConfig removes a destroyed instance's
 * pages through removePageByInstanceid.
 */
package com.alibaba.weex.commons.util;

import java.util.ArrayList;

public class NavigatorManager {

    /**
     * Path captured by the next pushPageStack; it starts as /root and keeps its value until
     * setPagePath changes it.
     */
    public static String path = "/root";
    public static ArrayList<NavigatorData> page_stack = new ArrayList<NavigatorManager.NavigatorData>();

    public static void setPagePath(String path) {
        NavigatorManager.path = path;
    }

    public static void pushPageStack(String instance_id) {
        NavigatorData data = new NavigatorData();
        data.set_m_instance_id(instance_id);
        data.set_m_path(NavigatorManager.path);
        page_stack.add(data);
    }

    public static boolean is_at_top(String instance_id) {
        // An empty stack has no top, so no page is at the top.
        if (topPageStack() != null && instance_id.equals(topPageStack().get_m_instance_id()) == true) {
            return true;
        }
        return false;
    }

    public static NavigatorData popPageStack() {
        NavigatorData data;
        int size = NavigatorManager.page_stack.size();
        if (size > 0) {
            data = NavigatorManager.page_stack.remove(size - 1);
        } else {
            data = null;
        }
        return data;
    }

    /**
     * Walks from the end downward so a removal does not shift entries still to be visited; every
     * entry with the id is removed, not just the first.
     */
    public static void removePageByInstanceid(String instance_id) {
        int size = NavigatorManager.page_stack.size();
        int index = size - 1;
        for (; index >= 0; --index) {
            NavigatorData data = NavigatorManager.page_stack.get(index);
            if (data.get_m_instance_id().equals(instance_id) == true) {
                NavigatorManager.page_stack.remove(index);
            }
        }
    }

    public static NavigatorData topPageStack() {
        NavigatorData data;
        int size = NavigatorManager.page_stack.size();
        if (size > 0) {
            data = NavigatorManager.page_stack.get(size - 1);
        } else {
            data = null;
        }
        return data;
    }

    /**
     * Moves the top page to index 0, so [A,B,C] becomes [C,A,B]; with fewer than two pages nothing
     * changes.
     */
    public static void pullTopPageToBottom() {
        if (page_stack.size() < 2) {
            return;
        }
        NavigatorData data = popPageStack();
        page_stack.add(0, data);
    }

    /**
     * Returns the live list, so any change the caller makes alters the stack itself.
     */
    public static ArrayList peekPageStack() {
        return page_stack;
    }

    public static void clearPageStack() {
        page_stack.clear();
    }

    public static void pauseBackOne(String iInstanceId) {
        NavigatorData data = NavigatorManager.topPageStack();
        if (data == null) {
            return;
        }
        if (data.get_m_instance_id() == iInstanceId) {

        }
    }

    /**
     * Removes every entry with the id, keeps the one met last in the downward walk (the lowest),
     * and appends it as the new top. For example, [A,X1,B,X2] becomes [A,B,X1]; an absent id
     * leaves the stack unchanged.
     */
    public static void resumePauseOne(String iInstanceId) {
        int size = NavigatorManager.page_stack.size();
        int index = size - 1;
        NavigatorData data = null;
        for (; index >= 0; --index) {
            NavigatorData d2 = NavigatorManager.page_stack.get(index);
            if (d2.get_m_instance_id().equals(iInstanceId)) {
                NavigatorManager.page_stack.remove(index);
                data = d2;
            }
        }
        if (data != null) {
            NavigatorManager.page_stack.add(data);
        }
    }

    public static class NavigatorData {

        private String m_instance_id;
        private String m_path;

        public void set_m_instance_id(String instance_id) {
            m_instance_id = instance_id;
        }

        public String get_m_instance_id() {
            return m_instance_id;
        }

        public void set_m_path(String path) {
            m_path = path;
        }

        public String get_m_path() {
            return m_path;
        }

        /**
         * Builds a JSON-shaped string from the two fields, each wrapped in quotes.
         */
        public String toString() {
            String str = "{";
            str += "\"m_instance_id\":\"" + m_instance_id + "\",";
            str += "\"m_path\":\"" + m_path + "\"";
            str += "}";
            return str;
        }
    }
}
