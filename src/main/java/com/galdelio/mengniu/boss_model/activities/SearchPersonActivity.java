/*
 * Searches users by name and shows the matches in a pull-to-refresh list that loads ten at a time.
 * A search reads the text box into searchKey and calls onRefresh, which fetches from offset 0 and
 * replaces userList; pulling up calls onLoadMore, which fetches from the current list size and
 * appends. Every change to userList is followed by notifyDataSetChanged on the adapter built over
 * it. Tapping a row opens SearchStoreByUserActivity with that User.
 */
package com.galdelio.mengniu.boss_model.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.adapter.PersonAdapter;
import com.galdelio.mengniu.boss_model.network.SearchApiImpl;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchPersonActivity extends SSZQBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {

    TextView tvBack;
    TextView tvTitle;
    TextView tvRanking;
    TextView tvClear;
    ImageView ivSearch;
    EditText etSearchKey;
    PullToRefreshSwipeMenuListView lvPersons;


    /**
     * Created once in initVariables and afterwards only cleared or appended to, never reassigned,
     * so the instance given to PersonAdapter stays the one being filled.
     */
    private List<User> userList;
    /**
     * Set only by search() and the clear button, so onLoadMore pages with the key of the last
     * refresh even if the text box has since been edited.
     */
    private String searchKey;

    PersonAdapter adapter;

    @Override
    public void initVariables() {
        userList = new ArrayList<>();
        safePd = new SafeProgressDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.act_search_person);

        findViewById(R.id.ivHeaderLine).setVisibility(View.GONE);

        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(v -> finish());

        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText("搜索人员");

        tvRanking = (TextView) findViewById(R.id.tvDefaultHeaderRight);
        tvRanking.setText("排行榜");
        tvRanking.setTextColor(ContextCompat.getColor(SearchPersonActivity.this, android.R.color.black));
        tvRanking.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });

        tvClear = (TextView) findViewById(R.id.tvClearSearch);
        // The key, the list and the adapter are reset together, so the next fetch runs with a null
        // key.
        tvClear.setOnClickListener(v -> {
            etSearchKey.setText("");
            searchKey = null;
            userList.clear();
            adapter.notifyDataSetChanged();
            lvPersons.DropDown();
        });

        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(v -> search());

        etSearchKey = (EditText) findViewById(R.id.etSearchKey);
        etSearchKey.setHint("请输入人员姓名");
        etSearchKey.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
                return true;
            }
            return false;
        });

        lvPersons = (PullToRefreshSwipeMenuListView) findViewById(R.id.lvPersons);
        lvPersons.setOnItemClickListener((parent, view, position, id) -> {
            // List positions run one ahead of userList indexes: position 0 is ignored and position
            // n opens userList[n - 1]. The size check rejects positions past the loaded users, so
            // with 5 users position 6 does nothing.
            if (userList.size() > 0 && position > 0 && userList.size() >= position) {
                User user = userList.get(position - 1);
                Intent intent = new Intent(mContext, SearchStoreByUserActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });
        adapter = new PersonAdapter(this, userList);
        if (Build.VERSION.SDK_INT >= 19) {
            SwingRightInAnimationAdapter mAnimAdapter = new SwingRightInAnimationAdapter(adapter);
            mAnimAdapter.setAbsListView(lvPersons);
            lvPersons.setAdapter(mAnimAdapter);
        } else {
            lvPersons.setAdapter(adapter);
        }
        // Routes the list's pull gestures to onRefresh and onLoadMore on this activity.
        lvPersons.setXListViewListener(this);

    }

    @Override
    public void loadData() {
        lvPersons.DropDown();
    }

    private void search() {
        searchKey = etSearchKey.getText().toString();
        if (getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // The progress dialog is handed to the refresh observer, while onLoadMore passes null for
        // it.
        safePd.show();
        onRefresh();
    }

    @Override
    public void onRefresh() {

        SearchApiImpl.getSearchApiImpl().searchUsers(searchKey, 0, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                List<User> users = (List<User>) errorInfo.object;
                // The page fetched from offset 0 replaces earlier results once it has arrived.
                // A failed refresh leaves the previous results on screen.
                userList.clear();
                userList.addAll(users);
                adapter.setKey(searchKey);
                adapter.notifyDataSetChanged();
                lvPersons.stopRefresh();
                // A page shorter than 10 counts as the last one. For example, 7 results disable
                // pull-to-load and exactly 10 enable it, so when the total is a multiple of 10 one
                // extra empty load is needed before loading stops.
                if (users.size() < 10) {
                    lvPersons.setPullLoadEnable(false);
                } else {
                    lvPersons.setPullLoadEnable(true);
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                lvPersons.stopRefresh();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The offset is the number of users already loaded, so with 20 shown the next request
        // starts at 20 and its page is appended.
        SearchApiImpl.getSearchApiImpl().searchUsers(searchKey, userList.size(), new SSZQObserver(mActivity, null, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                List<User> users = (List<User>) errorInfo.object;
                userList.addAll(users);
                adapter.notifyDataSetChanged();
                lvPersons.stopLoadMore();
                // Uses the same under-10 rule as onRefresh, and also shows a toast, so an empty
                // final page still tells the user that nothing more matched.
                if (users.size() < 10) {
                    showToast("没有更多匹配的人员");
                    lvPersons.setPullLoadEnable(false);
                } else {
                    lvPersons.setPullLoadEnable(true);
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                // On failure the footer stops loading but the pull-load setting is left as it was,
                // so the user can pull again.
                lvPersons.stopLoadMore();
            }
        });
    }
}
