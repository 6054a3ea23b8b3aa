/*
 * Shows the account about to be deleted (nickname, masked phone number and round head image) from
 * the three strings that newInstance stores in the arguments bundle. The host activity must
 * implement OnFragmentInteractionListener and is held from onAttach to onDetach. It gets the
 * screen title when the view is created. When the next button is tapped, it gets the same three
 * strings, unchanged, through onDeleteAccount.
 */
package com.meltavex.passport;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * What deleting the account means, shown with the account before the delete form; the button goes
 * on to it.
 */
public class FragmentDeleteDesc extends Fragment {
    /**
     * Keys of the arguments bundle; newInstance writes them and onCreateView reads them, so both
     * must use these same constants.
     */
    private static final String ARG_ACCOUNT = "param_account";
    private static final String ARG_NICKNAME = "param_nickname";
    private static final String ARG_HEADIMAGE_URL = "param_headimg_url";

    private OnFragmentInteractionListener mListener;

    /**
     * The values go into the arguments bundle rather than fields, so they come back when the
     * system recreates the fragment through its no-argument constructor.
     */
    public static FragmentDeleteDesc newInstance(String account, String nickname, String headImgUrl) {
        FragmentDeleteDesc fragment = new FragmentDeleteDesc();
        Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT, account);
        args.putString(ARG_NICKNAME, nickname);
        args.putString(ARG_HEADIMAGE_URL, headImgUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_desc, container, false);
        // Relies on onAttach having run first, which either set mListener or threw.
        mListener.setTitle(getString(R.string.action_delete_account));
        final String account = getArguments().getString(ARG_ACCOUNT);
        final String nickname = getArguments().getString(ARG_NICKNAME);
        final String headImgUrl = getArguments().getString(ARG_HEADIMAGE_URL);

        ((TextView) view.findViewById(R.id.nickname)).setText(nickname);
        ((TextView) view.findViewById(R.id.account)).setText(PassportUtils.desensitized_phone_number(account));
        // A null or empty URL skips Glide entirely, so no image request is made.
        if (!TextUtils.isEmpty(headImgUrl)) {
            Glide.with(getContext()).load(headImgUrl).placeholder(R.drawable.ic_pst_head)
                    .bitmapTransform(new CropCircleTransformation(getContext()))
                    .into((ImageView) view.findViewById(R.id.headimage));
        }
        view.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the full account, not the masked text shown on screen, so the next step
                // works with the real number.
                mListener.onDeleteAccount(account, nickname, headImgUrl);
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
            // Fails at attach time, so onCreateView never runs with a null mListener.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }
}
