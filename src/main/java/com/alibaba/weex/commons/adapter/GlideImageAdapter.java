/*
 * Loads images into Weex ImageViews with Glide. setImage defers to the UI thread and picks either
 * intercepted asset bytes or a rewritten URL string as the Glide source. It starts a load only
 * when the view has a positive width and height. On success each drawable passes through
 * GliderCustomDrawableConvert for the grey setting, and for URL loads the strategy's image
 * listener is told the outcome. Circle strategies add a crop-circle transform.
 */
package com.alibaba.weex.commons.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.meltavex.app_config.utility.AssetsInterceptor;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.weex.WXEnvironment;
import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;

public class GlideImageAdapter implements IWXImgLoaderAdapter {

    private Context context = null;

    public GlideImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
        // Posted with zero delay so that view access and the Glide request happen on the UI
        // thread, wherever setImage is called from.
        WXSDKManager.getInstance().postOnUiThread(() -> {
            // Views without layout params are skipped entirely, so any previous image stays in
            // place.
            if(view == null || view.getLayoutParams() == null){
                return;
            }
            // A null or empty URL clears the bitmap instead of starting a load.
            if (TextUtils.isEmpty(url)) {
                view.setImageBitmap(null);
                return;
            }
            String newurl = url;
            byte[] data = null;
            AssetsInterceptor interceptor = AssetsInterceptor.getInstance();
            if(interceptor.is_interceptor(url)){
                // Intercepted images pass the full URL, not just its path, to the asset lookup.
                data = interceptor.get_assets_data(url, context);
            }else{
                if (newurl.startsWith("file://assets")) {
                    //这种情况模板在本地
                    newurl = newurl.replace("../", "").replace("./", "")
                            .replace("file://assets", "file:///android_asset");
                }
                if (url.startsWith("//")) {
                    newurl = "http:" + url;
                }
            }

            // Views with a zero size, or with match or wrap sizes stored as negative values, get
            // no load at all.
            if (view.getLayoutParams().width > 0
                    && view.getLayoutParams().height > 0) {


                // Returning false from both callbacks lets Glide still put the drawable or the
                // error onto the view itself.
                RequestListener rl_string = new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (strategy.getImageListener() != null) {
                            strategy.getImageListener()
                                    .onImageFinish(url, view, false, null);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        new GliderCustomDrawableConvert().convert_drawable(resource);
                        if(strategy.getImageListener()!=null) {
                            strategy.getImageListener().onImageFinish(url, view, true, null);
                        }
                        return false;
                    }
                };

                // Byte loads use a separate listener that applies the grey conversion but does not
                // notify the strategy listener.
                RequestListener rl_bytes = new RequestListener<byte[], GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, byte[] model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, byte[] model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        new GliderCustomDrawableConvert().convert_drawable(resource);
                        return false;
                    }
                };

                // Bound to the application context, so requests are not tied to an activity
                // lifecycle.
                RequestManager rm = Glide.with(WXEnvironment.getApplication());

                DrawableRequestBuilder rb;
                // Checks interception again with the same URL, matching the branch above that
                // chose data or newurl.
                if(interceptor.is_interceptor(url)){
                    rb = rm.load(data).listener(rl_bytes);
                }else{
                    rb = rm.load(newurl).listener(rl_string);
                }

                //对圆形图片的处理
                if (strategy.circleImage) {
                    rb.bitmapTransform(new CropCircleTransformation(WXEnvironment.getApplication()));
                }

                rb.into(view);
            }

        }, 0);
    }
}
