/*
 * Shows a nickname editor fragment inside an ordinary activity with a toolbar. It is started
 * through newIntent, which stores the current nickname as an extra. onCreate sets up the toolbar
 * and a cancelable progress dialog, reads the extra, then installs the editor right away. Back and
 * the toolbar arrow both close the activity after hiding the input keyboard. Of the listener
 * callbacks, only showProgress, setTitle, onCancel and launchNicknameEditorFragment do anything.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirotix.proto.AccountAccesstoken;
import com.brirotix.proto.AccountSimpleData;
import com.meltavex.passport.view.PassportAlert;

public class ModifyNickNameActivity extends AppCompatActivity
        implements OnFragmentInteractionListener, DialogInterface.OnCancelListener {

    /**
     * Set as the support action bar so that setTitle can change the visible title.
     */
    private Toolbar mToolbar;
    private PassportAlert mProgressDialog;
    /**
     * May be null when the launch intent has no "nickName" extra, and is then passed to the editor
     * as null.
     */
    private String nickName;

    public static Intent newIntent(Context context, String nickName) {
        Intent intent = new Intent(context, ModifyNickNameActivity.class);
        intent.putExtra("nickName", nickName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick_name);

        // Calls PassportUtils.changeStatusbar with true and 0 before the toolbar is configured.
        PassportUtils.changeStatusbar(this, true, 0);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");

        setSupportActionBar(mToolbar);

        // Sends the navigation arrow through onBackPressed, so it hides the keyboard in the same
        // way as the back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (this.mProgressDialog == null) {
            // Both cancel routes, the negative button and a system cancel, end in onCancel, which
            // just dismisses the dialog.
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
            nickName = intent.getStringExtra("nickName");
        }

        // Called directly from onCreate, so the editor is on screen as soon as the activity
        // starts.
        launchNicknameEditorFragment(nickName);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before finish. super is not called, so the single back-stack
        // entry is never popped and the activity always closes.
        PassportUtils.hide_input_keyboard(this);
        finish();
    }

    @Override
    public PassportAPIService getPassportAPIService() {
        return null;
    }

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

    @Override
    public void launchLargeImageFragment(String headUrl) {
    }

    @Override
    public void launchNicknameEditorFragment(String nickName) {
        // Fragment setup is the same as in the avatar activity, except that the nickname_container
        // view is used here.
        FragmentNicknameEditor fragment = FragmentNicknameEditor.newInstance(nickName);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.nickname_container, fragment);
        // The entry is named after FragmentNicknameEditor, but onBackPressed finishes the activity
        // instead of popping it.
        fragmentTransaction.addToBackStack(FragmentNicknameEditor.class.getSimpleName());
        fragmentTransaction.commit();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        showProgress(false);
    }
}
