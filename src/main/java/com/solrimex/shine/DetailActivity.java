/*
 * Shows a detail screen with a collapsing toolbar whose header image comes from the "imgUrl"
 * intent extra, then renders a Weex bundle from the app assets beneath it. When the rendered root
 * view arrives, onViewCreated makes its containers wrap their content through visitViewTree, moves
 * the rendered children into a new vertical LinearLayout and attaches the root to
 * mScrollContainer. mScrollContainer must be assigned before loadUrl runs, because onViewCreated
 * returns early while it is null.
 */
package com.solrimex.shine;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.weex.commons.AbstractWeexActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import org.apache.weex.RenderContainer;
import org.apache.weex.WXSDKInstance;

public class DetailActivity extends AbstractWeexActivity {

    /**
     * Host for the rendered Weex root, taken from the layout during onCreate.
     */
    LinearLayout mScrollContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before setContentView so the window's status bar is translucent from the first
        // layout pass.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.toolbar_layout);
        ImageView toolbarImage = findViewById(R.id.toolbar_img);

        Intent intent = getIntent();
        if(intent != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // A single space gives the collapsing toolbar a title with no visible text.
                collapsingToolbar.setTitle(" ");
            }
            Picasso.with(getApplicationContext()).load(intent.getStringExtra("imgUrl")).into(toolbarImage);
        }

        mScrollContainer = findViewById(R.id.scroll_linear);
        setContainer(mScrollContainer);
        on_create_after_content_set();

        loadUrl("file://assets/dist/weex/views/detail/app.js");

    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // A view that already has a parent is skipped, because adding it to mScrollContainer again
        // would throw IllegalStateException.
        if (view == null || mScrollContainer == null || view.getParent() != null) {
            return;
        }
        // Heights are set to wrap content before the tree is reshaped.
        visitViewTree(view);

        LinearLayout scrollLayout = new LinearLayout(this);
        scrollLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The cast assumes the rendered root is a RenderContainer; any other view type throws
        // ClassCastException here.
        RenderContainer container = (RenderContainer)view;
        container.addView(scrollLayout, scrollLp);

        // scrollLayout was appended after the original children, so index 0 still holds the first
        // rendered child.
        ViewGroup scrollView = (ViewGroup)container.getChildAt(0);
        // Move every child of the rendered root into the vertical layout
        int childCount = scrollView.getChildCount();
        for(int i = 0; i < childCount; i++) {
            // Index 0 is always read because each removal shifts the rest forward; with three
            // children, A, B and C move across in that order.
            View childView = scrollView.getChildAt(0);
            scrollView.removeViewAt(0);
            scrollLayout.addView(childView);
        }
        // The original child is empty by now and is dropped, leaving scrollLayout in its place.
        container.removeView(scrollView);

        mScrollContainer.addView(view);
        mScrollContainer.requestLayout();
    }

    /**
     * Walks the tree recursively, giving RenderContainers and WebViews a wrap-content height and
     * giving FrameLayouts full width with wrapped height, so the content grows to fit inside the
     * scrolling host.
     */
    private void visitViewTree(View view) {
        if(view instanceof RenderContainer) {
            RenderContainer container = (RenderContainer) view;
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            container.setLayoutParams(lp);
            container.requestLayout();

            for (int i = 0; i < container.getChildCount(); i++) {
                View v = container.getChildAt(i);
                visitViewTree(v);
            }
        }

        if(view instanceof FrameLayout){
            FrameLayout container = (FrameLayout)view;
            // The old params are replaced with LinearLayout params whatever the parent type is.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                        LinearLayout.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(lp);
            container.requestLayout();

            for (int i = 0; i < container.getChildCount(); i++) {
                View v = container.getChildAt(i);
                visitViewTree(v);
            }
        } else if(view instanceof WebView) {
            WebView webView = (WebView)view;
            // The cast assumes the WebView's parent set FrameLayout params.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)webView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            webView.setLayoutParams(lp);
            webView.requestLayout();
        }
    }

}
