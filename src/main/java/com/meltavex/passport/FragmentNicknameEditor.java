/*
 * Lets the user type a new nickname, checks it with PassportUtils.isNicknameValid when the
 * toolbar's done item is chosen, and sends it through PassportAPI.accountModifyNickname while the
 * host shows a progress indicator. The reply comes back later as JSON to modifyProfileListener,
 * which is registered for "action_modify_nickname" in onCreate and removed in onDestroy. A failure
 * shows the server's prompt in the error line, which clears itself after five seconds; success
 * hides the keyboard and leaves through onBackPressed. The host activity must implement
 * OnFragmentInteractionListener, and onAttach must have set mListener before onCreateView runs.
 */
package com.meltavex.passport;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.brirotix.api.IPassportSDK;
import com.brirotix.proto.AccountProfile;
import com.brirotix.proto.PassportRsp;

public class FragmentNicknameEditor extends Fragment {

    private OnFragmentInteractionListener mListener;
    private EditText mNicknameEditText;
    private TextView mErrorView;
    private TextView mTipView;

    private static final String ARG_NICKNAME = "arg_nickname";
    /**
     * The current nickname, read from the arguments in onCreate; it is only shown as a hint, so
     * the text field itself starts empty.
     */
    private String mArgNickname;

    public FragmentNicknameEditor() {
    }

    public static FragmentNicknameEditor newInstance(String nickname) {
        // The nickname travels in the arguments bundle rather than a field, so it is still there
        // when the framework recreates the fragment through the no-argument constructor.
        FragmentNicknameEditor fragment = new FragmentNicknameEditor();
        Bundle args = new Bundle();
        args.putString(ARG_NICKNAME, nickname);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (null != args) {
            mArgNickname = args.getString(ARG_NICKNAME);
        }

        // Registration lasts from onCreate to onDestroy, so it follows the fragment rather than
        // its view; both calls pass the same listener object, so the unregister matches the
        // register.
        PassportAPI.getInstance().registerActionListerner("action_modify_nickname", modifyProfileListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PassportAPI.getInstance().unregisterActionListerner("action_modify_nickname", modifyProfileListener);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater minflater = LayoutInflater.from(getContext());
        // A null parent means the container's layout parameters are not applied to the inflated
        // root.
        final View view = minflater.inflate(R.layout.fragment_modify_nickname, null);

        mNicknameEditText = view.findViewById(R.id.modify_nickname);
        // A null or empty nickname leaves whatever hint the layout defines.
        if(!TextUtils.isEmpty(mArgNickname)) {
            mNicknameEditText.setHint(mArgNickname);
        }
        mNicknameEditText.addTextChangedListener(new TextWatcher() {
            //不再编辑回调
            @Override
            public void afterTextChanged(Editable s) {

            }

            //编辑之前回调
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            //正在编辑回调
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                PassportUtils.isNicknameValid(s.toString());
            }
        });

        mNicknameEditText.requestFocus();

        // This title replaces the one set in onAttach.
        mListener.setTitle(getString(R.string.action_change_nickname));
        mErrorView = view.findViewById(R.id.error_text);
        mTipView = view.findViewById(R.id.tip_text);

        mTipView.setText("Nickname should use letters A-Z and numbers 0-9, and can be changed once. It will appear after being reviewed and approved.");

        // Starts with an empty error line, no warning icon and no pending clear timer.
        showErrorMsg("");

        // Without this the framework would not call onCreateOptionsMenu and onOptionsItemSelected,
        // and the done item would not appear.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails at attach time instead of with a cast or null error later, because the title,
        // progress and back navigation all go through this listener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
            mListener.setTitle(getString(R.string.avatar));
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(mListener != null) {
            // Turns the progress indicator off in case a request is still pending; with mListener
            // null, a late reply skips the showProgress call in modifyProfileListener.
            mListener.showProgress(false);
            mListener = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the done item from toolbar_menu is handled here; every other item goes to the
        // superclass.
        if(item.getItemId() == R.id.action_done) {
            attempt();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void attempt() {

        // Clears the previous error first, so a message left on screen belongs to this attempt.
        showErrorMsg("");

        // Store the nickname at the time of the attempt.
        String nickname = mNicknameEditText.getText().toString();
        View focusView = null;
        boolean cancel = false;

        // Check for a valid nickname.
        if (!PassportUtils.isNicknameValid(nickname)) {
            showErrorMsg(getString(R.string.error_invalid_nickname));
            focusView = mNicknameEditText;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // The progress indicator stays on until modifyProfileListener receives the reply.
            mListener.showProgress(true);
            PassportAPI.getInstance().accountModifyNickname(nickname);

        }
    }

    private IPassportSDK.IActionListener modifyProfileListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String action_result) {
            // Parses the reply into PassportRsp<AccountProfile>; a null result is shown as
            // "Unknown error", code 0 means success, and any other code shows the server's prompt.
            PassportRsp<AccountProfile> pstrsp = PassportAPI.fromJson(action_result, PassportRsp.class, AccountProfile.class);

            // Progress is hidden before the result is examined, so it goes off on every path while
            // a host is attached.
            if(mListener != null) {
                mListener.showProgress(false);
            }

            if(pstrsp == null) {
                showErrorMsg("Unknown error");
                return;
            }

            int code = pstrsp.getCode();
            if(code != 0) {
                showErrorMsg(pstrsp.getPrompt());
            } else {
                // The keyboard is hidden before going back, so it does not stay open over the
                // previous screen.
                PassportUtils.hide_input_keyboard(getActivity());
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * A non-empty message sets the text and warning icon and restarts the five-second clear timer;
     * an empty one clears both and cancels the timer. Example: a second error shown three seconds
     * after the first removes the first timer, so the second stays the full five seconds.
     */
    private void showErrorMsg(String errmsg) {

        if(!TextUtils.isEmpty(errmsg)) {
            mErrorView.setText(errmsg);
            Drawable warning = ContextCompat.getDrawable(getContext(), R.mipmap.ic_pst_warning);
            // setCompoundDrawables draws with the drawable's current bounds, which start as zero,
            // so they are set to the icon's minimum size here.
            warning.setBounds(0, 0, warning.getMinimumWidth(), warning.getMinimumHeight());
            mErrorView.setCompoundDrawables(warning, null, null, null);

            mErrorView.removeCallbacks(errormsgTimeout);
            mErrorView.postDelayed(errormsgTimeout, 5000); // 5s后消除错误背景
        } else {
            mErrorView.setText("");
            mErrorView.setCompoundDrawables(null, null, null, null);

            mErrorView.removeCallbacks(errormsgTimeout);
        }
    }

    /**
     * Posted on mErrorView by showErrorMsg; calling showErrorMsg("") clears the text and icon and
     * removes any further copy of this runnable.
     */
    private Runnable errormsgTimeout = new Runnable() {
        @Override
        public void run() {
            showErrorMsg("");
        }
    };
}
