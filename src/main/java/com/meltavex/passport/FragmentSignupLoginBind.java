package com.meltavex.passport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.brirotix.api.IPassportSDK;
import com.brirotix.proto.AccountAccesstoken;
import com.brirotix.proto.AccountPasswordData;
import com.brirotix.proto.PassportRsp;

/**
 * register account, login the account, bind the third party account
 */
public class FragmentSignupLoginBind extends FragmentRegister {
    private String snstype;
    private boolean isBindMobile;

    /**
     * The account is left empty so the user types one, and the captcha is tied to the third-party
     * openid.
     */
    public static FragmentSignupLoginBind newInstance(String snstype, String title) {
        FragmentSignupLoginBind fragment = new FragmentSignupLoginBind();

        Bundle args = new Bundle();
        args.putString("param_account", "");
        args.putString("param_captcha_account", PassportAPI.getOpenid());
        args.putString("param_title", title);
        args.putString("snstype", snstype);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            snstype = getArguments().getString("snstype");
        }
        // This stays false unless a successful response reports the mobile as bound; onDestroy
        // reads it.
        isBindMobile = false;
        PassportAPI.getInstance().registerActionListerner("action_signup_login_bind", loginListener);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // An empty title argument falls back to the binding title.
        if (TextUtils.isEmpty(mTitle)) {
            mListener.setTitle(getString(R.string.action_binding));
        } else {
            mListener.setTitle(mTitle);
        }

        // The row backgrounds make the stacked fields look like one card: the first visible row
        // gets rounded top corners, the middle rows are plain and the password row gets rounded
        // bottom corners.
        if (mMobileEditForm.getVisibility() == View.VISIBLE) {
            mMobileEditForm.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle_top_rounded));
            rootView.findViewById(R.id.captcha_form).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle));
        } else {
            rootView.findViewById(R.id.captcha_form).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle_top_rounded));
        }
        rootView.findViewById(R.id.verification_form).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle));
        rootView.findViewById(R.id.password_form).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_pst_rectangle_bottom_rounded));

        rootView.findViewById(R.id.prompt_bind).setVisibility(View.VISIBLE);
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving this screen before the mobile is bound logs the account out, so a third-party
        // login never survives without a bound mobile.
        if (!isBindMobile)
            PassportAPI.getInstance().accountLogout();
        PassportAPI.getInstance().unregisterActionListerner("action_signup_login_bind", loginListener);
    }

    /**
     * binding account with third account
     */
    private IPassportSDK.IActionListener loginListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            if(mListener == null){
                return;
            }
            PassportRsp<AccountAccesstoken> rsp = PassportAPI.fromJson(json, PassportRsp.class, AccountAccesstoken.class);
            if (rsp == null) {
                mListener.showProgress(false);
                showErrorMsg("Unknown error");
                return;
            }
            if (rsp.getCode() != 0) {
                mListener.showProgress(false);
                showErrorMsg(rsp.getPrompt());
            } else {
                mListener.showProgress(false);
                showErrorMsg("");
                // On code 0 the data and its bind list are read without null checks.
                if (rsp.getData().getBindlist().isBindMobile())
                    isBindMobile = true;
                mListener.onLoginSuccess(snstype, rsp.getData());
            }
        }
    };

    @Override
    protected void attempt() {
        showErrorMsg("");

        // Store values at the time of the login attempt.
        View focusView = null;
        String password = mPasswordView.getText().toString();
        String captcha_text = mCaptchaText.getText().toString();
        String verification_text = mVerificationText.getText().toString();
        // An account passed in the arguments is used as is; only when it is empty is the typed
        // value validated and, if it is a mobile number, prefixed.
        String account = mArgAccount;
        boolean cancel = false;

        // Check for a valid mobile number according to the input format, if the user entered one.
        if (TextUtils.isEmpty(mArgAccount))
        {
            account = mMobileView.getText().toString();
            if (TextUtils.isEmpty(account)) {
                showErrorMsg(getString(R.string.error_invalid_mobile));
                focusView = mMobileView;
                cancel = true;
            } else if(!PassportUtils.isEmailValid(account) && !PassportUtils.isPhoneValid(account, mIddData.getRule())) {
                showErrorMsg(getString(R.string.error_invalid_mobile));
                focusView = mMobileView;
                cancel = true;
            } else if (!PassportUtils.isEmailValid(account)) {
                String prefix = mIddData.getIddcode();
                // A mobile number gets the country code, its "+" written as "00", e.g. "+44" and
                // "7700900000" give "00447700900000"; an email address is sent as typed.
                account = prefix.replace("+", "00") + account;
            }
        }

        // Check for a valid password, if the user entered one.
        int err_string_id = PassportUtils.isPasswordValid(password);
        if (err_string_id != 0) {
            showErrorMsg(getString(err_string_id));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid captcha code
        if (TextUtils.isEmpty(captcha_text) || null == mCaptchaData) {
            showErrorMsg(getString(R.string.error_captcha_required));
            focusView = mCaptchaText;
            cancel = true;
        }

        // Check for a valid verification code
        if (TextUtils.isEmpty(verification_text)) {
            showErrorMsg(getString(R.string.error_verification_required));
            focusView = mVerificationText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mListener.showProgress(true);
            AccountPasswordData account_passwd_data = new AccountPasswordData();
            account_passwd_data.setUsername(account);
            account_passwd_data.setCaptcha_code(captcha_text);
            account_passwd_data.setCode(verification_text);
            account_passwd_data.setAuthorcode(PassportUtils.encryption(password));
            // Signup or login and the third-party bind go out in one call, keyed by the sns type
            // and the current openid.
            PassportAPI.getInstance().signupLoginThenBind(snstype, account_passwd_data, PassportAPI.getOpenid());
        }
    }
}
