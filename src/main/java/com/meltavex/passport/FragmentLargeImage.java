/*
 * Shows one head image at full size from the URL given to newInstance. It falls back to the
 * ic_pst_head drawable when the URL is null or empty, or when there are no arguments. It keeps no
 * listener and accepts any host; only a host that is an OnFragmentInteractionListener gets the
 * avatar title.
 */
package com.meltavex.passport;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * The head image at full size; the default head while there is none.
 */
public class FragmentLargeImage extends Fragment {
    private static final String ARG_HEAD_URL = "param_head_url";

    public static FragmentLargeImage newInstance(String headUrl) {
        FragmentLargeImage fragment = new FragmentLargeImage();
        Bundle args = new Bundle();
        args.putString(ARG_HEAD_URL, headUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_large_image, container, false);
        ImageView image = view.findViewById(R.id.large_image);
        // Null arguments are tolerated, so a fragment created without newInstance still shows the
        // default head.
        String headUrl = getArguments() == null ? null : getArguments().getString(ARG_HEAD_URL);
        if (TextUtils.isEmpty(headUrl)) {
            image.setImageResource(R.drawable.ic_pst_head);
        } else {
            Glide.with(getContext()).load(headUrl).placeholder(R.drawable.ic_pst_head).into(image);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The title is set once, at attach; a host without the interface is left untitled and
        // nothing is thrown.
        if (context instanceof OnFragmentInteractionListener) {
            ((OnFragmentInteractionListener) context).setTitle(getString(R.string.avatar));
        }
    }
}
