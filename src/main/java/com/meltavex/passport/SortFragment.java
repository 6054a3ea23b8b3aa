/*
 * Shows the calling-code list with a letter side bar and section titles, and reports the tapped
 * entry to an OnIddItemClickListener. iddListener is registered on PassportAPI for
 * "action_get_iddlist" from onCreate to onDestroy, and onCreateView also passes the string
 * returned by getIddList straight into it, so both routes parse responses the same way. A
 * successful response rebuilds mDataList, the one list the adapter also holds, assigns letter
 * groups, sorts it with PinyinComparator and refreshes the decoration and the adapter. The host
 * activity must implement OnFragmentInteractionListener, which receives the showProgress calls;
 * responses that arrive while detached are dropped.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirotix.api.IPassportSDK;
import com.brirotix.proto.IddData;
import com.brirotix.proto.ResultList;
import com.meltavex.sortrecyclerviewlist.ClearEditText;
import com.meltavex.sortrecyclerviewlist.PinyinComparator;
import com.meltavex.sortrecyclerviewlist.PinyinUtils;
import com.meltavex.sortrecyclerviewlist.TitleItemDecoration;
import com.meltavex.sortrecyclerviewlist.WaveSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SortFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SortFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private SortAdapter mAdapter;
    private WaveSideBar mSideBar;
    private ClearEditText mClearEditText;
    /**
     * Also used by the side bar to scroll a section to the top.
     */
    private LinearLayoutManager manager;

    /**
     * The same list object is shown by the adapter and edited in place by filterData and
     * iddListener; the decoration gets array copies of it.
     */
    private List<IddData> mDataList;
    private PinyinComparator mComparator;
    private TitleItemDecoration mDecoration;

    private OnFragmentInteractionListener mListener;

    /**
     * Optional; with none set, taps on rows are ignored.
     */
    private OnIddItemClickListener mIddListener;

    public SortFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SortFragment.
     */
    public static SortFragment newInstance() {
        SortFragment fragment = new SortFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration spans onCreate to onDestroy, which outlives the view, so iddListener relies
        // on mListener to know whether it can act.
        PassportAPI.getInstance().registerActionListerner("action_get_iddlist", iddListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        PassportAPI.getInstance().unregisterActionListerner("action_get_iddlist", iddListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sort, container, false);
        // Must run first: iddListener uses mDataList, mDecoration and mAdapter, which initViews
        // creates.
        initViews(view);

        String strResp = PassportAPI.getInstance().getIddList();
        iddListener.onActionResult(strResp);
        return view;
    }

    public void setOnIddItemClickListener(OnIddItemClickListener listener) {
        this.mIddListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails immediately with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this makes iddListener ignore any response that arrives after detach.
        mListener = null;
    }

    /**
     * 初始化
     *
     * @param view
     */
    private void initViews(View view) {
        mComparator = new PinyinComparator();

        mSideBar = view.findViewById(R.id.sideBar);
        mSideBar.setOnTouchLetterChangeListener(new WaveSideBar.OnTouchLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                // getPositionForSection compares against upper-cased first letters, so the side
                // bar's letter must be upper case or '#' to match; -1 leaves the scroll where it
                // is.
                int pos = mAdapter.getPositionForSection(letter.charAt(0));
                if (pos != -1) {
                    manager.scrollToPositionWithOffset(pos, 0);
                }
            }
        });

        mRecyclerView = view.findViewById(R.id.rv);
        // 数据在这里初始化
        mDataList = new ArrayList<>();

        // Sorting the new empty list changes nothing; the real sort happens when a response
        // arrives.
        Collections.sort(mDataList, mComparator);

        manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);

        mAdapter = new SortAdapter(getContext(), mDataList);
        mAdapter.setOnItemClickListener(new SortAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position was captured at bind time and can exceed the current size after the
                // list shrinks, so stale positions are dropped.
                if (!(mDataList.size() > position)) return;
                if (mIddListener != null)
                    mIddListener.onItemClick(mDataList.get(position));
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        // The decoration works on an array snapshot, so it sees new data only through updateData.
        mDecoration = new TitleItemDecoration(getContext(), mDataList.toArray(new IddData[0]));

        mRecyclerView.addItemDecoration(mDecoration);

        mClearEditText = view.findViewById(R.id.filter_edit);
        // The filter box starts hidden, so filterData runs only if something shows it.
        mClearEditText.setVisibility(View.GONE);

        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * 根据输入框中的值来过滤数据并更新RecyclerView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<IddData> filterDataList = new ArrayList<>();

        // An empty filter keeps every current entry, which are then sorted again.
        if (TextUtils.isEmpty(filterStr)) {
            // copy, since mDataList is cleared below
            filterDataList = new ArrayList<>(mDataList);
        } else {
            filterDataList.clear();
            // An entry matches if its name contains the filter, case-sensitive, or if the string
            // from PinyinUtils.getFirstSpell starts with it as is, lower-cased or upper-cased. If
            // that string were "CN", filter "cn" passes through the lower-cased test.
            for (IddData sortModel : mDataList) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1
                        || PinyinUtils.getFirstSpell(name).startsWith(filterStr.toString())
                        || PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(filterStr.toString())
                        || PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(filterStr.toString())
                        ) {
                    filterDataList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDataList, mComparator);
        // The list is refilled in place so the adapter, which holds the same object, shows the
        // filtered rows.
        mDataList.clear();
        mDataList.addAll(filterDataList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Used both for the PassportAPI registration and for the direct call in onCreateView.
     */
    IPassportSDK.IActionListener iddListener = new IPassportSDK.IActionListener() {
        @Override
        public void onActionResult(String strResp) {
            if (mListener != null) {
                // Progress is hidden first; the -9999 branch turns it back on and leaves the list
                // unchanged.
                mListener.showProgress(false);

                ResultList<IddData> list = PassportAPI.fromJson(strResp, ResultList.class, IddData.class);

                // A null parse result and a nonzero code each show a toast and keep the current
                // list.
                if (list == null) {
                    Toast.makeText(getContext(), "Unknow error", Toast.LENGTH_SHORT).show();
                } else if (list.getCode() == -9999) {
                    mListener.showProgress(true);
                } else if (list.getCode() != 0) {
                    Toast.makeText(getContext(), list.getPrompt(), Toast.LENGTH_SHORT).show();
                } else {
                    // Cleared before both groups are added, so a repeated response replaces the
                    // list instead of doubling it.
                    mDataList.clear();

                    // 将常用区号转换，标记排在前面
                    List<IddData> commonIdds = list.getCommon_idds();
                    if (commonIdds != null) {
                        for (IddData data : commonIdds) {
                            // Common entries get a '#' in front of their English name, so the
                            // first character tested below is always '#' and their letters become
                            // "#"; "China" becomes "#China" in group "#".
                            data.setName("#" + data.getEn());
                            String pinyin = data.getName().substring(0, 1).toUpperCase();
                            if (pinyin.matches("[A-Z]")) {
                                data.setLetters(pinyin.toUpperCase());
                            } else {
                                data.setLetters("#");
                            }
                        }
                        mDataList.addAll(commonIdds);
                    }

                    // 将全部区号转换
                    List<IddData> allIdds = list.getAll_idds();
                    if (allIdds != null) {
                        for (IddData data : allIdds) {
                            data.setName(data.getEn());
                            // Uses the first letter of the English name, so "Albania" goes to "A"
                            // and a name starting with a digit goes to "#"; an empty English name
                            // makes substring throw.
                            String pinyin = data.getEn().substring(0, 1).toUpperCase();
                            if (pinyin.matches("[A-Z]")) {
                                data.setLetters(pinyin.toUpperCase());
                            } else {
                                data.setLetters("#");
                            }
                        }
                        mDataList.addAll(allIdds);
                    }

                    Collections.sort(mDataList, mComparator);

                    // The decoration gets a fresh array of the sorted list before the adapter
                    // rebinds, so titles and rows match.
                    mDecoration.updateData(mDataList.toArray(new IddData[0]));
                    mAdapter.updateList(mDataList);
                }
            }
        }
    };
}
