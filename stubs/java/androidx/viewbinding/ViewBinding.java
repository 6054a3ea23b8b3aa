/*
 * Stand-in for androidx.databinding:viewbinding (not served here): the type of a generated view
 * binding, as PermissionX's dialog uses it.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
