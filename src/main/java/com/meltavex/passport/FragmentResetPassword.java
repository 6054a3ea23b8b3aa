/*
 * Reuses the registration form from FragmentRegister to reset an account's password. attempt
 * checks the new password, the verification code, the captcha and the account, then sends them to
 * PassportAPI.resetPassword with the password passed through PassportUtils.encryption. The reply
 * arrives later as JSON on resetListener, which is registered under "action_reset_password" from
 * onCreate to onDestroy. On success the fragment hides the keyboard and leaves through the
 * activity's back handling; on failure it stays and shows the server's prompt.
 */
package com.meltavex.passport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirotix.api.IPassportSDK;
import com.brirotix.proto.AccountPasswordData;
import com.brirotix.proto.AccountSimpleData;
import com.brirotix.proto.PassportRsp;

public class FragmentResetPassword extends FragmentRegister {

    /**
     * The base class reads these argument keys.
     */
    public static FragmentResetPassword newInstance(String account, String nickname, String headimg_url) {
        FragmentResetPassword fragment = new FragmentResetPassword();

        Bundle args = new Bundle();
        args.putString("param_account", account);
        args.putString("param_nickname", nickname);
        args.putString("param_headimg_url", headimg_url);

        fragment.setArguments(args);
        return fragment;
    }

    public interface OnResetPasswordListener {
        void onResetPasswordFinished(AccountSimpleData accountData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is paired with the unregister in onDestroy. resetPassword's reply is handled only
        // in resetListener, so the listener must be in place before attempt can run.
        PassportAPI.getInstance().registerActionListerner("action_reset_password", resetListener);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        PassportAPI.getInstance().unregisterActionListerner("action_reset_password", resetListener);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The inherited form is kept as is and only the password hint and toolbar title change, so
        // the super call must come first to create mPasswordView.
        mPasswordView.setHint(R.string.prompt_new_password);
        mListener.setTitle(getString(R.string.action_reset_password));

        return rootView;
    }

    @Override
    protected void attempt() {
        // Clears any message from an earlier attempt before the checks below set a new one.
        showErrorMsg("");

        // Store values at the time of the reset attempt.
        String password = mPasswordView.getText().toString();
        String captcha_text = mCaptchaText.getText().toString();
        String verification_text = mVerificationText.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        int err_string_id = PassportUtils.isPasswordValid(password);
        if (err_string_id != 0) {
            showErrorMsg(getString(err_string_id));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid verification code
        if (TextUtils.isEmpty(verification_text)) {
            showErrorMsg(getString(R.string.error_verification_required));
            focusView = mVerificationText;
            cancel = true;
        }

        // Check for a valid captcha code
        if (TextUtils.isEmpty(captcha_text) || null == mCaptchaData) {
            showErrorMsg(getString(R.string.error_captcha_required));
            focusView = mCaptchaText;
            cancel = true;
        }

        // Check mobile and email
        String account = checkAccount();
        if (TextUtils.isEmpty(account)) {
            focusView = mMobileView;
            cancel = true;
        }


        // focusView is non-null here because every branch that sets cancel also sets it.
        if (cancel) {
            // There was an error; don't attempt the reset and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and request the password reset.
            mListener.showProgress(true);
            // The username, captcha, verification code and encrypted password are sent together.
            // The reply comes back asynchronously on resetListener, which also hides the spinner
            // shown above.
            AccountPasswordData account_passwd_data = new AccountPasswordData();
            account_passwd_data.setUsername(account);
            account_passwd_data.setCaptcha_code(captcha_text);
            account_passwd_data.setCode(verification_text);
            account_passwd_data.setAuthorcode(PassportUtils.encryption(password));
            PassportAPI.getInstance().resetPassword(account_passwd_data);
        }
    }


    IPassportSDK.IActionListener resetListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            // When mListener is null the result is ignored, since every branch below starts by
            // hiding the progress through it.
            if(mListener == null){
                return;
            }
            mListener.showProgress(false);
            // The JSON is parsed into a PassportRsp typed with AccountSimpleData; a null result
            // gets a fixed generic message.
            PassportRsp<AccountSimpleData> rsp = PassportAPI.fromJson(json, PassportRsp.class, AccountSimpleData.class);
            if (rsp == null) {
                mPasswordView.requestFocus();
                showErrorMsg("UNKNOW ERROR!");
                return;
            }
            // A non-zero code is a failure that shows the prompt from the response. Code 0 ends
            // the flow by going back to the screen that opened this fragment, which
            // LoginActivity.onResetPassword put on the back stack.
            if (rsp.getCode() != 0) {
                mPasswordView.requestFocus();
                showErrorMsg(rsp.getPrompt());
            } else {
                PassportUtils.hide_input_keyboard(getActivity());
                getActivity().onBackPressed();
            }
        }
    };

}
