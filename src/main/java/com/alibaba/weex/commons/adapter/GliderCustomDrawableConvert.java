/*
 * Applies or removes a grayscale color filter on Glide drawables according to
 * CustomParamConfig.is_grey_picture. It changes the same drawable and returns it, and null passes
 * through unchanged.
 */
package com.alibaba.weex.commons.adapter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import com.alibaba.weex.commons.util.CustomParamConfig;
import com.meltavex.app_config.utility.ICustomDrawableConvert;

public class GliderCustomDrawableConvert implements ICustomDrawableConvert {
    @Override
    public Drawable convert_drawable(Drawable drawable) {

        if (drawable != null) {
            if (CustomParamConfig.is_grey_picture()) {
                set_gray_effect(drawable);
            } else {
                // Clearing removes any filter set by an earlier call once the grey setting is off.
                drawable.clearColorFilter();
            }
        }
        return drawable;
    }

    private void set_gray_effect(Drawable drawable) {
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps each color to its luminance, which gives grayscale.
        cm.setSaturation(0);
        drawable.setColorFilter(new ColorMatrixColorFilter(cm));
    }
}
