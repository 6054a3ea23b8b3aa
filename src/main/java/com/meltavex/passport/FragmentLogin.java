/*
 * Validates a phone number against the chosen country's rule, then asks PassportAPI whether the
 * account exists. The answer arrives asynchronously on existListener, which sends the host to
 * onPassword or onRegister. Third-party buttons start a provider's authorization; on success,
 * accountLogin is called, and its answer arrives on loginListener. Both listeners are registered
 * in onCreate and removed in onDestroy, so they outlive the view. For that reason they check
 * mListener and the mAccount or mThirdPartyLogin flag before acting, and they ignore results this
 * screen did not request.
 */
package com.meltavex.passport;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brirotix.api.IPassportSDK;
import com.brirotix.proto.AccountAccesstoken;
import com.brirotix.proto.AccountFacebookData;
import com.brirotix.proto.AccountHuaweiData;
import com.brirotix.proto.AccountSimpleData;
import com.brirotix.proto.AccountTwitterData;
import com.brirotix.proto.AccountWechatData;
import com.brirotix.proto.AccountWeiboData;
import com.brirotix.proto.IddData;
import com.brirotix.proto.PassportRsp;
import com.brirotix.proto.ResultList;
import com.brirotix.proto.ThirdpartyApp;
import com.meltavex.passport.third.OnAuthorizeListener;
import com.meltavex.passport.third.PassportFacebookHandler;
import com.meltavex.passport.third.PassportHuaweiHandler;
import com.meltavex.passport.third.PassportTwitterHandler;
import com.meltavex.passport.third.PassportWXHandler;
import com.meltavex.passport.third.PassportWeiboHandler;

/**
 * The first passport screen: the phone number with its country code. An existing account goes on
 * to the password, a new one to registration. The buttons of the third-party providers that the
 * server lists and the config enables log in with them.
 */
public class FragmentLogin extends Fragment implements View.OnClickListener, OnIddItemClickListener {
    private OnFragmentInteractionListener mListener;
    private TextView mIddView;
    private EditText mMobileView;
    private Button mNextBtn;
    private TextView mErrorView;
    /**
     * The currently chosen country: its code prefixes the account and its rule validates the typed
     * number.
     */
    private IddData mIddData;
    /**
     * Non-null only while an existence check started by attempt is pending; existListener ignores
     * results while it is null and clears it after handling one.
     */
    private String mAccount;
    /**
     * True from login_started until loginListener handles the next login result, so a login result
     * this screen did not start is ignored.
     */
    private boolean mThirdPartyLogin;

    public static FragmentLogin newInstance() {
        return new FragmentLogin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same default country as the registration form, until the user picks another.
        mIddData = new IddData();
        mIddData.setIddcode("+86");
        mIddData.setEn("China");
        mIddData.setZh("中国");
        mIddData.setMinlength(11);
        // Kept in the slash-delimited form; isPhoneValid strips the slashes before compiling it.
        mIddData.setRule("/^1[0-9]{10}$/");
        // Registered in onCreate rather than onCreateView, so answers still arrive while the view
        // is rebuilt; onDestroy must remove these exact listener instances.
        PassportAPI.getInstance().registerActionListerner("action_get_account_exist", existListener);
        PassportAPI.getInstance().registerActionListerner("action_account_login", loginListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PassportAPI.getInstance().unregisterActionListerner("action_get_account_exist", existListener);
        PassportAPI.getInstance().unregisterActionListerner("action_account_login", loginListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mListener.setTitle(getString(R.string.action_login));

        mIddView = view.findViewById(R.id.idd_number);
        mIddView.setText(mIddData.getIddcode());
        mIddView.setOnClickListener(this);
        mErrorView = view.findViewById(R.id.error_text);
        mNextBtn = view.findViewById(R.id.next_button);
        mNextBtn.setOnClickListener(this);
        // Stays disabled until the typed number matches the rule; onTextChanged checks again on
        // every edit.
        mNextBtn.setEnabled(false);
        mMobileView = view.findViewById(R.id.mobile);
        mMobileView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the current mIddData, so after a country change the button state updates
                // on the next edit.
                mNextBtn.setEnabled(PassportUtils.isPhoneValid(s.toString(), mIddData.getRule()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        show_third_party_buttons(view);
        return view;
    }

    /**
     * Each listed provider is recorded as used, so that LoginActivity hands its sign-in screen's
     * result to its handler.
     */
    private void show_third_party_buttons(View view) {
        // The provider list is JSON held by PassportAPI; if it fails to parse or carries a
        // non-zero code, no provider button is shown.
        ResultList<ThirdpartyApp> apps = PassportAPI.fromJson(PassportAPI.getInstance().getThirdpartyApps(),
                ResultList.class, ThirdpartyApp.class);
        if (apps == null || apps.getCode() != 0) {
            return;
        }
        for (ThirdpartyApp app : apps.getData()) {
            String code = app.getCode();
            // Buttons are found by name: provider code "wechat" looks up the id login_wechat. A
            // code with no such id in the layout gives 0 and is skipped.
            int id = getResources().getIdentifier("login_" + code, "id", getContext().getPackageName());
            // A provider is shown only if the layout has its button and the config enables it;
            // huawei additionally needs isHuaweiEmui to be true.
            if (id == 0 || !PassportConfig.get_instance().is_enabled_third_party(code)
                    || ("huawei".equals(code) && !PassportUtils.isHuaweiEmui())) {
                continue;
            }
            PassportUtils.notify_third_party_used(app);
            view.findViewById(id).setVisibility(View.VISIBLE);
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_button) {
            attempt();
        } else if (v.getId() == R.id.idd_number) {
            ((SortFragment) mListener.onShowIddList()).setOnIddItemClickListener(this);
        } else if (v.getId() == R.id.login_wechat) {
            // WeChat and Huawei also take the host's API service. Each success marks the login as
            // started and passes the provider data to accountLogin, whose answer comes back on
            // loginListener.
            PassportWXHandler.getInstance(getContext().getApplicationContext()).authorize(getContext(),
                    mListener.getPassportAPIService(), new ThirdPartyLogin<AccountWechatData>(AccountWechatData.class) {
                        @Override
                        public void onSuccess(AccountWechatData data) {
                            login_started();
                            PassportAPI.getInstance().accountLogin(data);
                        }
                    });
        } else if (v.getId() == R.id.login_huawei) {
            PassportHuaweiHandler.getInstance(getContext().getApplicationContext()).authorize(getActivity(),
                    mListener.getPassportAPIService(), new ThirdPartyLogin<AccountHuaweiData>(AccountHuaweiData.class) {
                        @Override
                        public void onSuccess(AccountHuaweiData data) {
                            login_started();
                            PassportAPI.getInstance().accountLogin(data);
                        }
                    });
        } else if (v.getId() == R.id.login_facebook) {
            PassportFacebookHandler.getInstance().authorize(getActivity(),
                    new ThirdPartyLogin<AccountFacebookData>(AccountFacebookData.class) {
                        @Override
                        public void onSuccess(AccountFacebookData data) {
                            login_started();
                            PassportAPI.getInstance().accountLogin(data);
                        }
                    });
        } else if (v.getId() == R.id.login_twitter) {
            PassportTwitterHandler.getInstance(getContext().getApplicationContext()).authorize(getActivity(),
                    new ThirdPartyLogin<AccountTwitterData>(AccountTwitterData.class) {
                        @Override
                        public void onSuccess(AccountTwitterData data) {
                            login_started();
                            PassportAPI.getInstance().accountLogin(data);
                        }
                    });
        } else if (v.getId() == R.id.login_weibo) {
            // Weibo gets its listener through a setter before authorize. Unlike the
            // ThirdPartyLogin handlers, it also reports a user cancel.
            PassportWeiboHandler handler = PassportWeiboHandler.getInstance(getContext().getApplicationContext());
            handler.setOnAuthoListener(new OnAuthorizeListener<AccountWeiboData>() {
                @Override
                public void onSuccess(AccountWeiboData data) {
                    login_started();
                    PassportAPI.getInstance().accountLogin(data);
                }

                @Override
                public void onCancel() {
                    mErrorView.setText(R.string.prompt_user_cancel);
                }

                @Override
                public void onError(int code, String message) {
                    mErrorView.setText(message);
                }
            });
            handler.authorize(getActivity());
        }
    }

    /** Marks a third-party login in progress; its answer comes to loginListener. */
    private void login_started() {
        mErrorView.setText("");
        mThirdPartyLogin = true;
        mListener.showProgress(true);
    }

    /** A provider's authorization: its errors are shown here. */
    private abstract class ThirdPartyLogin<T> extends PassportAPI.OnResultListener<T> {
        ThirdPartyLogin(Class clazz) {
            super(clazz);
        }

        @Override
        public void onError(int code, String message) {
            // Provider errors can arrive after detach; a null mListener shows the fragment is
            // detached, and the error view is then left alone.
            if (mListener != null) {
                mErrorView.setText(message);
            }
        }
    }

    /** The account is the number behind the country code, "+" written as "00". */
    private void attempt() {
        mErrorView.setText("");
        String mobile = mMobileView.getText().toString();
        if (!PassportUtils.isPhoneValid(mobile, mIddData.getRule())) {
            mErrorView.setText(R.string.error_invalid_mobile);
            mMobileView.requestFocus();
            return;
        }
        // Example: code "+86" and number "13800000000" give the account "008613800000000".
        mAccount = mIddData.getIddcode().replace("+", "00") + mobile;
        // The progress indicator stays on until existListener handles the answer.
        mListener.showProgress(true);
        PassportAPI.getInstance().accountExist(mAccount);
    }

    @Override
    public void onItemClick(IddData iddData) {
        mIddData = iddData;
        // Pops the country list that onShowIddList pushed, then restores the code text and title
        // it covered.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
        mIddView.setText(mIddData.getIddcode());
        mListener.setTitle(getString(R.string.action_login));
    }

    private final IPassportSDK.IActionListener existListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            // Skips answers that arrive after detach or when no check from this screen is pending.
            if (mListener == null || mAccount == null) {
                return;
            }
            mListener.showProgress(false);
            PassportRsp<AccountSimpleData> rsp = PassportAPI.fromJson(json, PassportRsp.class, AccountSimpleData.class);
            if (rsp == null || rsp.getCode() != 0 || rsp.getData() == null) {
                // A failed parse, a non-zero code or missing data shows the server's prompt, or
                // "Unknown error" when there is no prompt.
                mErrorView.setText(rsp == null || TextUtils.isEmpty(rsp.getPrompt()) ? "Unknown error" : rsp.getPrompt());
            } else if (rsp.getData().Is_exist()) {
                mListener.onPassword(rsp.getData());
            } else {
                mListener.onRegister(mAccount);
            }
            // Cleared so that a later existence result this screen did not request is ignored.
            mAccount = null;
        }
    };

    /** Only a refused third-party login is shown here; LoginActivity takes the accepted one on. */
    private final IPassportSDK.IActionListener loginListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            if (mListener == null || !mThirdPartyLogin) {
                return;
            }
            // Reset before parsing, so any single result ends the pending login, whatever it says.
            mThirdPartyLogin = false;
            mListener.showProgress(false);
            PassportRsp<AccountAccesstoken> rsp = PassportAPI.fromJson(json, PassportRsp.class, AccountAccesstoken.class);
            // A null parse shows "Unknown error"; a refusal shows the server's prompt unchanged.
            if (rsp == null || rsp.getCode() != 0) {
                mErrorView.setText(rsp == null ? "Unknown error" : rsp.getPrompt());
            }
        }
    };
}
