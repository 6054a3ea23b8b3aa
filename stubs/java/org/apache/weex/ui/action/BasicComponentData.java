/*
 * Stand-in for the Weex SDK: what the page says of one component: its ref, its type and the
 * events it listens to.
 */
package org.apache.weex.ui.action;

import java.util.LinkedHashSet;
import java.util.Set;

public class BasicComponentData {
    public final String mRef;
    public final String mComponentType;
    private final Set<String> mEvents = new LinkedHashSet<>();

    public BasicComponentData(String ref, String componentType) {
        mRef = ref;
        mComponentType = componentType;
    }

    public Set<String> getEvents() {
        return mEvents;
    }
}
