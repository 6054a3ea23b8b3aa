/*
 * Shows a bottom-sheet style grid of share targets for one page link and sends the chosen share to
 * a platform handler, the clipboard or the system chooser. Callers build the launch intent with
 * newIntent, whose five extras onCreate reads back into fields. onCreate must inflate the layout
 * first, then build the grid from the PassportConfig switches, then attach the one shareListener
 * to the enabled handlers. A tap goes through onItemClick, which checks that the target app is
 * installed before dispatching. Handler outcomes come back through shareListener, and
 * onActivityResult forwards every activity result to three handlers; each path closes the screen
 * with a toast.
 */
package com.meltavex.passport;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.widget.ShareButton;
import com.facebook.share.widget.ShareDialog;
import com.brirotix.api.ShareType;
import com.brirotix.proto.PassportRsp;
import com.meltavex.base.PlatformApplication;
import com.meltavex.passport.third.OnShareListener;
import com.meltavex.passport.third.PassportFacebookHandler;
import com.meltavex.passport.third.PassportTwitterHandler;
import com.meltavex.passport.third.PassportWXHandler;
import com.meltavex.passport.third.PassportWeiboHandler;
import com.meltavex.utilities.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for both the backdrop and cancel views, and as the grid's item
 * listener through ShareAdapter.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener, ShareAdapter.OnItemClickListener {

    /**
     * Span count of the GridLayoutManager; further entries wrap, so 6 entries give one row of 4
     * and a second row of 2.
     */
    private static final int COLUMN_COUNT = 4;

    /**
     * Filled from the launch extras; a missing extra, or a null intent, leaves the field null.
     * mTitle serves as the clipboard label and the chooser subject, and the first four values are
     * passed to every platform handler.
     */
    private String mTitle;
    private String mDesc;
    private String pageUrl;
    private String iconUrl;
    private String chooserTitle;

    private RecyclerView mRecyclerView;
    private RelativeLayout mRelativeLayout;

    private ShareButton facebookButton;
    /**
     * Created only when "facebook" is enabled, so it stays null otherwise; it is used only by the
     * facebook entry, which is added under the same switch.
     */
    private ShareDialog shareDialog;

    /**
     * Starts as a zero-length array so that toArray in initShareTypes allocates a correctly sized
     * array.
     */
    private ShareType shareTypes[] = new ShareType[]{};

    private ShareAdapter mAdapter;

    /**
     * The extra keys here must match the ones read in onCreate. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context, such as the application, start this screen.
     */
    public static Intent newIntent(Context context, String title, String desc, String pageUrl, String iconUrl, String chooserTitle) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);
        intent.putExtra("pageUrl", pageUrl);
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("chooserTitle", chooserTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an intent every field stays null and the screen still builds its grid.
        if (intent != null) {
            mTitle = intent.getStringExtra("title");
            mDesc = intent.getStringExtra("desc");
            pageUrl = intent.getStringExtra("pageUrl");
            iconUrl = intent.getStringExtra("iconUrl");
            chooserTitle = intent.getStringExtra("chooserTitle");
        }
        // setContentView runs in initContentView, so it must come before initShareTypes, whose
        // findViewById would otherwise return null. It also creates shareDialog, which
        // initThirdPartyHandler then registers.
        initContentView();
        initShareTypes();
        initThirdPartyHandler();

        // frame_blank is the area outside the sheet; tapping it closes the screen without a toast,
        // unlike cancel_button.
        findViewById(R.id.frame_blank).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    private void initContentView() {
        PassportConfig config = PassportConfig.get_instance();
        setContentView(R.layout.activity_share);
        mRelativeLayout = findViewById(R.id.frame_blank);

        // The dialog is bound to this activity, so a new one is made for each instance of the
        // screen.
        if (config.is_enabled_third_party("facebook")) {
            shareDialog = new ShareDialog(this);
        }
    }

    private void initThirdPartyHandler() {
        PassportConfig config = PassportConfig.get_instance();

        if(config.is_enabled_third_party("facebook")){
            // Needs the shareDialog from initContentView; calling it earlier would register null.
            PassportFacebookHandler.getInstance().registerCallback(shareDialog);
            PassportFacebookHandler.getInstance().setOnShareListener(shareListener);
        }
        // The same shareListener object goes to each enabled handler, so results from any of them
        // end in one place and close this screen.
        if(config.is_enabled_third_party("wechat")){
            PassportWXHandler.getInstance(getApplicationContext()).setOnShareListener(shareListener);
        }
        if(config.is_enabled_third_party("weibo")){
            PassportWeiboHandler.getInstance(getApplicationContext()).setOnShareListener(shareListener);
        }
    }

    /**
     * The order of adding is the on-screen order. The share types must agree with the switches in
     * checkShareTypeAppInstalled and onItemClick. Copy and more are always added, so
     * the grid is never empty. With every platform on, the 8 entries fill two rows of COLUMN_COUNT
     * 4.
     */
    private void initShareTypes() {
        // Example: with only "wechat" and "weibo" enabled the grid holds wechat, moments, weibo,
        // favourite, copy and more, which is 6 cells.
        List<ShareType> shareTypesList = new ArrayList<>();
        PassportConfig config = PassportConfig.get_instance();

        if(config.is_enabled_third_party("wechat")){
            shareTypesList.add(new ShareType(R.drawable.ic_third_wechat, R.string.share_wechat, ShareType.SHARE_TYPE_WECHAT_SESSION));
            shareTypesList.add(new ShareType(R.drawable.ic_third_wechat_moments, R.string.share_wechat_moments, ShareType.SHARE_TYPE_WECHAT_TIMELINE));
        }
        if(config.is_enabled_third_party("weibo")) {
            shareTypesList.add(new ShareType(R.drawable.ic_third_weibo, R.string.share_weibo, ShareType.SHARE_TYPE_WEIBO));
        }
        if(config.is_enabled_third_party("facebook")) {
            shareTypesList.add(new ShareType(R.drawable.ic_third_facebook, R.string.share_facebook, ShareType.SHARE_TYPE_FACEBOOK));
        }
        if(config.is_enabled_third_party("twitter")) {
            shareTypesList.add(new ShareType(R.drawable.ic_third_twitter, R.string.share_twitter, ShareType.SHARE_TYPE_TWITTER));
        }
        if(config.is_enabled_third_party("wechat")) {
            shareTypesList.add(new ShareType(R.drawable.ic_third_wechat_favourite, R.string.share_wechat_favourite, ShareType.SHARE_TYPE_WECHAT_FAVORITE));
        }
        shareTypesList.add(new ShareType(R.drawable.ic_copy_url, R.string.share_copy_url, ShareType.SHARE_TYPE_COPY_URL));
        shareTypesList.add(new ShareType(R.drawable.ic_more, R.string.share_more, ShareType.SHARE_TYPE_MORE));

        // Reassigns the field; the adapter below receives this new array, not the empty initial
        // one.
        shareTypes = shareTypesList.toArray(shareTypes);

        mAdapter = new ShareAdapter(this, shareTypes);
        mRecyclerView = findViewById(R.id.recycler);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, COLUMN_COUNT));
        // The adapter reads its listener only at click time, so setting it after setAdapter still
        // catches the first tap.
        mAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to all three handlers, with no filtering by requestCode here.
        PassportFacebookHandler.getInstance().onActivityResult(requestCode, resultCode, data);
        PassportTwitterHandler.getInstance(this).onActivityResult(requestCode, resultCode, data);
        PassportWeiboHandler.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero resource ids turn off the transition animation as this screen leaves the
        // foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Cancel shows a prompt before finishing, while the backdrop finishes silently.
        if(v.getId() == R.id.cancel_button) {
            Toast.makeText(getApplicationContext(), getString(R.string.prompt_share_cancel), Toast.LENGTH_SHORT).show();
            finish();
        } else if (v.getId() == R.id.frame_blank) {
            finish();
        }
    }

    /**
     * Returns (installed, message). Types with no app to check, such as copy URL, more or an unknown code,
     * report installed with an empty message, so they always pass.
     */
    private Pair<Boolean, String> checkShareTypeAppInstalled(ShareType type) {
        // Defaults keep unlisted types passable, as the method comment states.
        boolean isInstalled = true;
        String errMsg = "";
        switch(type.getShareType()) {
            case ShareType.SHARE_TYPE_WECHAT_SESSION:
            case ShareType.SHARE_TYPE_WECHAT_TIMELINE:
            case ShareType.SHARE_TYPE_WECHAT_FAVORITE:
                // The message is set even when the app is present; the caller reads it only when
                // the check fails.
                isInstalled = PlatformUtil.isAppInstalled("com.tencent.mm");
                errMsg = getString(R.string.error_wechat_uninstalled);
                break;
            case ShareType.SHARE_TYPE_WEIBO:
                isInstalled = PlatformUtil.isAppInstalled("com.sina.weibo");
                errMsg = getString(R.string.error_sina_weibo_uninstalled);
                break;
            case ShareType.SHARE_TYPE_FACEBOOK:
                isInstalled = PlatformUtil.isAppInstalled("com.facebook.katana");
                errMsg = getString(R.string.error_facebook_uninstalled);
                break;
            case ShareType.SHARE_TYPE_TWITTER:
                isInstalled = PlatformUtil.isAppInstalled("com.twitter.android");
                errMsg = getString(R.string.error_twitter_uninstalled);
                break;
            default:
                break;
        }
        return new Pair<>(isInstalled, errMsg);
    }

    /**
     * Each outcome shows a toast and finishes, so the sheet stays open only while a handler share
     * is in progress. onError shows the handler's errMsg as is, and the platform code and error
     * number are not used.
     */
    private OnShareListener shareListener = new OnShareListener() {
        @Override
        public void onSuccess(int nShareType, PassportRsp rsp) {
            Toast.makeText(getApplicationContext(), getString(R.string.prompt_share_success), Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onCancel(int nShareType) {
            Toast.makeText(getApplicationContext(), getString(R.string.prompt_user_cancel), Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onError(int nShareType, int errNo, String errMsg) {
            Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    @Override
    public void onItemClick(View view, int position) {
        // The ShareType comes from the tag that ShareAdapter sets when binding, not from position;
        // a view with no ShareType tag is ignored, and the instanceof test is also false for null.
        Object obj = view.getTag();
        if (obj != null && obj instanceof ShareType) {
            ShareType type = (ShareType) obj;

            Pair<Boolean, String> result = checkShareTypeAppInstalled(type);
            // A missing app closes the whole sheet after the toast, so the user must reopen it to
            // pick another target.
            if(!result.first){
                Toast.makeText(this, result.second, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                switch(type.getShareType()) {
                    case ShareType.SHARE_TYPE_WECHAT_SESSION:
                    case ShareType.SHARE_TYPE_WECHAT_TIMELINE:
                    case ShareType.SHARE_TYPE_WECHAT_FAVORITE:
                        // Handler shares do not finish here; the screen waits for shareListener to
                        // report the result.
                        PassportWXHandler.getInstance(getApplicationContext()).shareTo(this, pageUrl, mTitle, mDesc, iconUrl, type);
                        break;
                    case ShareType.SHARE_TYPE_FACEBOOK:
                        PassportFacebookHandler.getInstance().shareTo(this, shareDialog, pageUrl, mTitle, mDesc, iconUrl, type);
                        break;
                    case ShareType.SHARE_TYPE_TWITTER:
                        PassportTwitterHandler.getInstance(getApplicationContext()).shareTo(this, pageUrl, mTitle, mDesc, iconUrl, type);
                        break;
                    case ShareType.SHARE_TYPE_WEIBO:
                        PassportWeiboHandler.getInstance(getApplicationContext()).shareTo(this, pageUrl, mTitle, mDesc, iconUrl, type);
                        break;
                    case ShareType.SHARE_TYPE_COPY_URL:
                        // copy url to clipboard
                        putTextIntoClip(this);
                        // Copying runs synchronously, so the screen can close right after the
                        // prompt.
                        Toast.makeText(this, getString(R.string.prompt_copy_clipboard), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case ShareType.SHARE_TYPE_MORE:
                        // call system share
                        systemShare(this);
                        // The chooser has already been started from this context, so finishing
                        // here only closes the sheet.
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void putTextIntoClip(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        // The clip carries mTitle as its label and pageUrl as its plain text.
        ClipData clip = ClipData.newPlainText(mTitle, pageUrl);
        clipboard.setPrimaryClip(clip);
    }

    private void systemShare(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // add subject
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        // add share text
        intent.putExtra(Intent.EXTRA_TEXT, pageUrl);
        // The chooser wraps the ACTION_SEND intent so the user picks a receiver each time, titled
        // with chooserTitle.
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        // If no activity can handle the chooser the exception is swallowed, and onItemClick still
        // finishes the screen.
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for configuration changes that the manifest lets the activity
        // handle itself. Landscape requests portrait on devices below O, posted to the UI handler
        // so the request runs after this callback returns; portrait and other values do nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {

                PlatformApplication.get_instance().getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            ShareActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                });
            }
            break;
            case Configuration.ORIENTATION_PORTRAIT:
            default: {

            }
            break;

        }
    }
}
