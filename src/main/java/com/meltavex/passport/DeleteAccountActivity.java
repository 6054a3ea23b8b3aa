/*
 * Hosts the account-deletion screen. newIntent puts the account, nickname and head image URL into
 * extras, and onCreate reads them back and places a FragmentDeleteAccount in delete_container. The
 * activity acts as the fragment's OnFragmentInteractionListener. Only the progress, title, back
 * and logout callbacks do work; the navigation callbacks return null and the other void callbacks
 * are empty. The progress dialog is built in onCreate before the fragment is launched, so
 * showProgress depends on onCreate having run.
 */
package com.meltavex.passport;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brirotix.proto.AccountAccesstoken;
import com.brirotix.proto.AccountSimpleData;
import com.meltavex.passport.view.PassportAlert;

public class DeleteAccountActivity extends AppCompatActivity implements OnFragmentInteractionListener,
        View.OnClickListener, DialogInterface.OnCancelListener {

    private Toolbar mToolbar;
    private PassportAlert mProgressDialog;

    private String headUrl = "";
    private String nickname = "";
    private String account = "";

    public static Intent newIntent(Context packageContext, String account, String nickname, String headUrl) {
        Intent intent = new Intent(packageContext, DeleteAccountActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("nickname", nickname);
        intent.putExtra("headUrl", headUrl);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a Context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);

        PassportUtils.changeStatusbar(this, true, 0);

        if (mProgressDialog == null) {
            // The negative button goes through onCancel, so pressing cancel and cancelling the
            // dialog both simply hide it.
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onCancel(mProgressDialog.getDialog());
                }
            };

            mProgressDialog = new PassportAlert(this, R.style.PassportAlterDialog);
            mProgressDialog.setStyle(PassportAlert.STYLE_PROGRESS | PassportAlert.STYLE_NEGATIVE_BUTTON)
                    .setNegativeButton(getString(R.string.action_cancel), cancelListener)
                    .setOnCancelListener(this);
        }
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        if (null != intent) {
            // If an extra is missing, getStringExtra returns null, which replaces the empty-string
            // default, and that null is passed to the fragment.
            headUrl = intent.getStringExtra("headUrl");
            nickname = intent.getStringExtra("nickname");
            account = intent.getStringExtra("account");
        }
        launchDeleteAccountFragment();
    }

    private void launchDeleteAccountFragment() {
        FragmentDeleteAccount fragment = FragmentDeleteAccount.newInstance(account, nickname, headUrl);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.delete_container, fragment);
        // The transaction goes on the back stack, but onBackPressed finishes the activity
        // directly, so the back key never pops this entry.
        ft.addToBackStack(FragmentDeleteAccount.class.getSimpleName());
        ft.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing zero for both animations turns off the transition when the activity leaves the
        // foreground.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public Fragment onShowIddList() {
        return null;
    }

    @Override
    public Fragment onRegister(String account) {
        return null;
    }

    @Override
    public Fragment onLogin() {
        return null;
    }

    @Override
    public Fragment onProfile() {
        return null;
    }

    @Override
    public Fragment onBind(String account, String title) {
        return null;
    }

    @Override
    public Fragment onResetPassword(String account, String nickname, String headImgUrl) {
        return null;
    }

    @Override
    public Fragment onPassword(AccountSimpleData accountData) {
        return null;
    }

    @Override
    public PassportAPIService getPassportAPIService() {
        return null;
    }

    @Override
    public void showProgress(boolean show) {
        if (show) {
            // mProgressDialog is created in onCreate, so this is only safe to call after onCreate.
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        showProgress(false);
    }

    @Override
    public void setTitle(String title) {
        mToolbar.setTitle(title);
    }

    @Override
    public void launchLargeImageFragment(String headUrl) {

    }

    @Override
    public Fragment onLoginSuccess(String snsType, AccountAccesstoken accessToken) {
        return null;
    }

    @Override
    public void onLogout() {
        // Logout closes the screen through the same path as the back key.
        onBackPressed();
    }

    @Override
    public Fragment onDeleteAccount(String account, String nickname, String headImgUrl) {
        return null;
    }

    @Override
    public Fragment onDeleteDesc(String account, String nickname, String headImgUrl) {
        return null;
    }

    @Override
    public void launchNicknameEditorFragment(String nickname) {

    }
}
