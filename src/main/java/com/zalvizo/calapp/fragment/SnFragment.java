/*
 * Shows a searchable list of short words read from DBHelper, sorted with PinyinComparator and
 * displayed through SortAdapter. A SideBar index scrolls the list to the first entry of a touched
 * letter, and text typed in the search box narrows the list to entries whose short name contains
 * it. Views are looked up through the activity once it is created, and initView must run before
 * initData, which fills the list and uses the adapter and side bar that initView creates.
 */
package com.zalvizo.calapp.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalvizo.calapp.CalApplication;
import com.zalvizo.calapp.R;
import com.zalvizo.calapp.adapter.SortAdapter;
import com.zalvizo.calapp.db.DBHelper;
import com.zalvizo.calapp.model.DBShortWords;
import com.zalvizo.calapp.util.PinyinComparator;
import com.zalvizo.calapp.view.ClearEditText;
import com.zalvizo.calapp.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SnFragment extends Fragment {
    /**
     * The full data set; the adapter starts with this same list, and search results are handed to
     * it separately through updateListView.
     */
    private List<DBShortWords> list = new ArrayList<DBShortWords>();
    private ListView sortListView;
    private SideBar sideBar;
    private SortAdapter adapter;
    private ClearEditText mClearEditText;
    private PinyinComparator pinyinComparator;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sn_fragment_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
        initData();

    }
    private void initView(){
        pinyinComparator = new PinyinComparator();
        sideBar  = (SideBar) getActivity().findViewById(R.id.sidrbar);
        sortListView = (ListView) getActivity().findViewById(R.id.sortlist);

        // The list is still empty here; it is sorted again in initData once the rows are loaded.
        Collections.sort(list, pinyinComparator);
        adapter = new SortAdapter(getActivity(), list);
        sortListView.setAdapter(adapter);

        mClearEditText = (ClearEditText) getActivity().findViewById(R.id.filter_edit);
        Drawable drawable1 = getResources().getDrawable(R.drawable.search);
        drawable1.setBounds(0, 0, 60, 60);//第一个0是距左边距离，第二个0是距上边距离，60分别是长宽
        mClearEditText.setCompoundDrawables(drawable1, null, null, null);//只放左边
        // Any focus change, gained or lost, sets the text to left and vertically centred.
        mClearEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mClearEditText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            }
        });

        mClearEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString());
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }
            public void afterTextChanged(Editable s) {
            }
        });
    }
    private void initData(){
        List<DBShortWords> shortWordses = DBHelper.getInstance(CalApplication.getContext()).getAllShortWords();
        // The rows are added to the list the adapter already holds, so notifyDataSetChanged shows
        // them without a new adapter.
        list.addAll(shortWordses);
        Collections.sort(list, pinyinComparator);
        adapter.notifyDataSetChanged();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @SuppressLint("NewApi")
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used; -1 means no entry falls
                // under it, and the list then stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    sortListView.setSelection(position);
                }
            }
        });
    }

    public static SnFragment newInstance(String content) {
        // The content string is stored under the key "args".
        Bundle bundle = new Bundle();
        bundle.putString("args", content);
        SnFragment snFragment = new SnFragment();
        snFragment.setArguments(bundle);
        return snFragment;
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<DBShortWords> filterDataList = new ArrayList<DBShortWords>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter passes the full list itself, so the sort below reorders that shared
            // list in place.
            filterDataList = list;
        } else {
            filterDataList.clear();
            for (DBShortWords shortWords : list) {
                String name = shortWords.getShortName();
                // The match is a case-sensitive substring test: "ab" matches "xaby" but not "AB".
                if (name.contains(filterStr)) {
                    filterDataList.add(shortWords);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDataList, pinyinComparator);
        adapter.updateListView(filterDataList);
    }
}
