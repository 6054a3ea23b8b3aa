package com.meltavex.app_config.utility;

import android.graphics.drawable.Drawable;

/**
 * Changes a loaded drawable before it is shown.
 */
public interface ICustomDrawableConvert {
    Drawable convert_drawable(Drawable drawable);
}
