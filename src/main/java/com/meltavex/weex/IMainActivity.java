/*
 * Setters that give a main activity its homepage, its Weex page task id and an entry flag.
 */
package com.meltavex.weex;

public interface IMainActivity {
    public void set_homepage_activity(IHomepageActivity iHomepageActivity);
    public void set_weexpage_taskid(int taskid);
    public void set_weexpage_entry(boolean set_entry);
}
