/*
 * Shows the users of one role inside the region filters given by the launching intent, lets the
 * user narrow them by name, and returns the tapped one. initVariables reads the filter extras, and
 * loadData fetches the matching users once into userList. search() then rebuilds selectUserList
 * from userList, and both the adapter and the item click read that list. The clear button, search
 * icon and Enter key all rerun search over the loaded list without another request. The chosen
 * User goes back to the caller under the "user" extra with RESULT_OK.
 */
package com.galdelio.mengniu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchRecipientActivity extends SSZQBaseActivity {
    TextView tvBack;
    TextView tvTitle;
    TextView tvClearSearch;
    ImageView ivSearch;
    EditText etSearchKey;
    ListView lvRecipients;
    SelectAdapter adapter;

    private String selectRole;
    private String bigRegion;
    private String provinceRegion;
    private String marketRegion;
    private String personArea;
    private String personGroup;

    private List<User> userList;
    private List<User> selectUserList;


    @Override
    public void initVariables() {
        // Missing extras come back as null from getStringExtra, and those nulls are passed
        // unchanged to getUserList as unset filters.
        selectRole = getIntent().getStringExtra("selectRole");
        bigRegion = getIntent().getStringExtra("bigRegion");
        provinceRegion = getIntent().getStringExtra("provinceRegion");
        marketRegion = getIntent().getStringExtra("marketRegion");
        personArea = getIntent().getStringExtra("personArea");
        personGroup = getIntent().getStringExtra("personGroup");

        // userList holds every fetched user, while selectUserList holds the filtered subset on
        // screen; list positions index the latter.
        userList = new ArrayList<>();
        selectUserList = new ArrayList<>();
        // The dialog cannot be cancelled, so it stays up while the fetch in loadData is pending.
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_search_recipient);

        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(User.getRoleByCN(selectRole));
        tvClearSearch = (TextView) findViewById(R.id.tvClearSearch);
        // Clearing the text and searching again shows the full list, because an empty key matches
        // every user.
        tvClearSearch.setOnClickListener(v -> {
            etSearchKey.setText("");
            search();
        });
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(v -> {
            search();
        });
        etSearchKey = (EditText) findViewById(R.id.etSearchKey);
        etSearchKey.setHint("请输入人员姓名");
        // Only the Enter key-down runs a search and is consumed by returning true; every other key
        // event returns false so normal typing still works.
        etSearchKey.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
                return true;
            }
            return false;
        });
        lvRecipients = (ListView) findViewById(R.id.lvRecipients);
        adapter = new SelectAdapter();
        lvRecipients.setAdapter(adapter);
        // position indexes selectUserList, the filtered list the adapter draws, not the full
        // userList.
        lvRecipients.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra("user", selectUserList.get(position));
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public void loadData() {
        safePd.show();
        UserApiImpl.getUserApiImpl().getUserList(selectRole, bigRegion, provinceRegion, marketRegion, personArea, personGroup,
                new SSZQObserver(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo data) {
                        // The payload is cast unchecked to List<User> and appended to whatever
                        // userList already holds.
                        List<User> list = (List<User>) data.object;
                        userList.addAll(list);
                        // Filtering with the current key means text typed before the response
                        // arrives is already applied.
                        search();
                    }

                    @Override
                    public void nextFailed(ErrorInfo data) {
                    }
                });
    }

    /**
     * The key is trimmed, and an empty key keeps every user; otherwise a case-sensitive substring
     * test runs on the nickname. For example, key "li" keeps "Zhang li" but not "Li Wei". A user
     * with a null nickname is dropped when a key is set, even though the adapter shows such users
     * by username.
     */
    private void search() {
        String searchKey = etSearchKey.getText().toString().trim();
        selectUserList.clear();
        for (User user :
                userList) {
            if (TextUtils.isEmpty(searchKey) || (user.getNickname() != null && user.getNickname().contains(searchKey))) {
                selectUserList.add(user);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads selectUserList directly; getItem and getItemId are not used by the click handler,
     * which indexes the list itself.
     */
    private class SelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return selectUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            User user = selectUserList.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recipient2, null);
                viewHolder = new ViewHolder();
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The username is shown when the nickname is null or empty.
            viewHolder.tvName.setText(TextUtils.isEmpty(user.getNickname()) ? user.getUsername() : user.getNickname());
            return convertView;
        }

        private class ViewHolder {
            private TextView tvName;
        }
    }
}
