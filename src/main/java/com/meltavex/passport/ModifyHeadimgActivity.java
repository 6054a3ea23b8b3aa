/*
 * Hosts an avatar-settings fragment inside a transparent activity, and can switch the same
 * container to a full-size image view with a white background and a visible toolbar. Callers build
 * the launch intent with newIntent, and onCreate passes the extras on to the first fragment. A tap
 * on the blank area, the back key or the toolbar arrow always finishes the whole activity.
 * Fragments drive the shared progress dialog through showProgress. Every other listener callback
 * returns null or does nothing.
 */
package com.meltavex.passport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirotix.proto.AccountAccesstoken;
import com.brirotix.proto.AccountSimpleData;
import com.meltavex.passport.view.PassportAlert;

public class ModifyHeadimgActivity extends AppCompatActivity
        implements OnFragmentInteractionListener, View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * The headimg_blank layout; a tap on it closes the screen, and launchLargeImageFragment
     * repaints it white.
     */
    private LinearLayout mLinearLayout;
    /**
     * Built once in onCreate; showProgress and onCancel depend on it being non-null.
     */
    private PassportAlert mProgressDialog;
    private Toolbar mToolbar;
    /**
     * Starts as "" but is overwritten with null by onCreate if the intent lacks the extra.
     */
    private String headUrl = "";
    private boolean canChanged = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity Context such as the
     * application context.
     */
    public static Intent newIntent(Context context, String headUrl, boolean canChanged) {
        Intent intent = new Intent(context, ModifyHeadimgActivity.class);
        intent.putExtra("headUrl", headUrl);
        intent.putExtra("canChanged", canChanged);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView inflates the layout, or the views will not
        // pick up its transparent style.
        setTheme(R.style.AppThemePassport_NoActionBar_Transparent);

        setContentView(R.layout.activity_modify_headimg);

        if (this.mProgressDialog == null) {
            // The negative button and a system cancel both end in onCancel, so either path only
            // dismisses the dialog.
            DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onCancel(mProgressDialog.getDialog());
                }
            };
            mProgressDialog = new PassportAlert(this, R.style.PassportAlterDialog);
            mProgressDialog
                    .setStyle(PassportAlert.STYLE_PROGRESS | PassportAlert.STYLE_NEGATIVE_BUTTON)
                    .setNegativeButton(getString(R.string.action_cancel), cancel)
                    .setOnCancelListener(this)
            ;
        }

        Intent intent = getIntent();
        if (intent != null) {
            headUrl = intent.getStringExtra("headUrl");
            canChanged = intent.getBooleanExtra("canChanged", false);
        }

        mLinearLayout = findViewById(R.id.headimg_blank);
        mLinearLayout.setOnClickListener(this);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");

        // The toolbar stays hidden while the settings dialog is showing, and only
        // launchLargeImageFragment shows it.
        mToolbar.setVisibility(View.INVISIBLE);
        launchDialogAvatarSettingsFragment(canChanged);
    }

    private void launchDialogAvatarSettingsFragment(boolean canChanged) {
        // canChanged is passed on unchanged, so the fragment decides whether editing is offered;
        // headUrl may be null here.
        FragmentDialogAvatarSettings fragment = FragmentDialogAvatarSettings.newInstance(headUrl, canChanged);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.headimg_container, fragment);
        fragmentTransaction.addToBackStack(FragmentNicknameEditor.class.getSimpleName());
        fragmentTransaction.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zero animation resources turn off the transition animation when the activity leaves the
        // foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the fragment back stack is never popped and back closes the
        // activity even from the large-image view.
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.headimg_blank) {
            finish();
        }
    }

    @Override
    public PassportAPIService getPassportAPIService() {
        return null;
    }

    /**
     * Valid only after onCreate has built mProgressDialog.
     */
    @Override
    public void showProgress(boolean shouldShow) {
        if (shouldShow) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void setTitle(String title) {
        mToolbar.setTitle(title);
    }

    @Override
    public void onLogout() {

    }

    @Override
    public Fragment onLogin() {
        return null;
    }

    @Override
    public Fragment onLoginSuccess(String snsType, AccountAccesstoken accessToken) {
        return null;
    }

    @Override
    public Fragment onRegister(String account) {
        return null;
    }

    @Override
    public Fragment onResetPassword(String account, String nickname, String headImgUrl) {
        return null;
    }

    @Override
    public Fragment onProfile() {
        return null;
    }

    @Override
    public Fragment onPassword(AccountSimpleData accountData) {
        return null;
    }

    @Override
    public Fragment onBind(String account, String title) {
        return null;
    }

    @Override
    public Fragment onDeleteDesc(String account, String nickname, String headImgUrl) {
        return null;
    }

    @Override
    public Fragment onDeleteAccount(String account, String nickname, String headImgUrl) {
        return null;
    }

    @Override
    public Fragment onShowIddList() {
        return null;
    }

    /**
     * Switches from the transparent overlay to an opaque white page: white status bar, window and
     * blank layout, with the toolbar installed as the action bar and made visible.
     */
    @Override
    public void launchLargeImageFragment(String headUrl) {
        PassportUtils.changeStatusbar(this, true, 0);
        PassportUtils.setWindowBackgroudColor(this, Color.WHITE);
        mLinearLayout.setBackgroundColor(Color.WHITE);

        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mToolbar.setVisibility(View.VISIBLE);

        FragmentLargeImage fragment = FragmentLargeImage.newInstance(headUrl);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces the settings fragment in the same container; the back-stack entry is never
        // popped because onBackPressed finishes instead.
        fragmentTransaction.replace(R.id.headimg_container, fragment);
        fragmentTransaction.addToBackStack(FragmentLargeImage.class.getSimpleName());
        fragmentTransaction.commit();
    }

    @Override
    public void launchNicknameEditorFragment(String nickName) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        showProgress(false);
    }
}
