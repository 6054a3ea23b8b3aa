/*
 * Entry point that passes the application to PlatformWrapper.GlobalInit, creating the platform
 * singleton.
 */
package com.brirotix.platform;

import com.meltavex.base.PlatformApplication;

public final class PassportPlatformApplication {


    public static void initialize(PlatformApplication application){
        PlatformWrapper.GlobalInit(application);
    }

}
