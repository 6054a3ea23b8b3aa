/*
 * Contract for a homepage activity: bring its task forward and handle incoming Intent data.
 */
package com.meltavex.weex;

import android.content.Intent;

public interface IHomepageActivity {
    public void move_task_to_front();
    public void process_intent_data(Intent intent);
}
