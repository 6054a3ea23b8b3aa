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
import com.brirotix.proto.AccountSimpleData;
import com.brirotix.proto.IddData;
import com.brirotix.proto.PassportRsp;

/**
 * The first passport screen: the phone number with its country code. An existing account goes on
 * to the password, a new one to registration.
 */
public class FragmentLogin extends Fragment implements View.OnClickListener, OnIddItemClickListener {
    private OnFragmentInteractionListener mListener;
    private TextView mIddView;
    private EditText mMobileView;
    private Button mNextBtn;
    private TextView mErrorView;
    private IddData mIddData;
    private String mAccount;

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
        mIddData.setRule("/^1[0-9]{10}$/");
        PassportAPI.getInstance().registerActionListerner("action_get_account_exist", existListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PassportAPI.getInstance().unregisterActionListerner("action_get_account_exist", existListener);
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
        mNextBtn.setEnabled(false);
        mMobileView = view.findViewById(R.id.mobile);
        mMobileView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mNextBtn.setEnabled(PassportUtils.isPhoneValid(s.toString(), mIddData.getRule()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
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
        mAccount = mIddData.getIddcode().replace("+", "00") + mobile;
        mListener.showProgress(true);
        PassportAPI.getInstance().accountExist(mAccount);
    }

    @Override
    public void onItemClick(IddData iddData) {
        mIddData = iddData;
        getActivity().getSupportFragmentManager().popBackStackImmediate();
        mIddView.setText(mIddData.getIddcode());
        mListener.setTitle(getString(R.string.action_login));
    }

    private final IPassportSDK.IActionListener existListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String json) {
            if (mListener == null || mAccount == null) {
                return;
            }
            mListener.showProgress(false);
            PassportRsp<AccountSimpleData> rsp = PassportAPI.fromJson(json, PassportRsp.class, AccountSimpleData.class);
            if (rsp == null || rsp.getCode() != 0 || rsp.getData() == null) {
                mErrorView.setText(rsp == null || TextUtils.isEmpty(rsp.getPrompt()) ? "Unknown error" : rsp.getPrompt());
            } else if (rsp.getData().Is_exist()) {
                mListener.onPassword(rsp.getData());
            } else {
                mListener.onRegister(mAccount);
            }
            mAccount = null;
        }
    };
}
