/*
 * Collects a message and a recipient list for the one store passed in as the "task_poi" extra,
 * then posts both through messageCreate. When that extra is missing, initVariables finishes the
 * screen, and initViews and loadData repeat the same null check so that they do nothing. loadData
 * asks getRecentUser for the store's recent user. Further users come back from the role picker
 * through onActivityResult, and tapping a row removes that user. recipientList is shared by the
 * adapter, addRecipient, the row tap and send, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.galdelio.mengniu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.SimpleTaskPoi;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a message about one store to chosen users. The store's most recent visitor is offered as
 * the first recipient; more are picked through SelectRecipientRoleActivity.
 */
public class FeedbackActivity extends SSZQBaseActivity {
    TextView tvBack;
    TextView tvTitle;
    TextView tvPoiName;
    EditText etContent;
    ListView lvRecipients;
    TextView tvAddRecipient;
    TextView tvSend;
    RecipientAdapter adapter;

    /**
     * Request code for the role picker; onActivityResult hands any other code, and a pick that did
     * not return RESULT_OK, to the superclass.
     */
    private static final int SELECT_RECIPIENT = 100;

    private SimpleTaskPoi taskPoi;
    private List<User> recipientList;

    @Override
    public void initVariables() {
        taskPoi = getIntent().getParcelableExtra("task_poi");
        // With no store there is nothing to show or send, so the screen closes before any view or
        // request is set up.
        if (taskPoi == null) {
            finish();
            return;
        }
        recipientList = new ArrayList<>();
        safePd = new SafeProgressDialog(this);
        // The user cannot dismiss the dialog while a lookup or a send is running.
        safePd.setCancelable(false);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        if (taskPoi == null) {
            return;
        }
        setContentView(R.layout.activity_feedback);
        tvBack = findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.feedback_title);
        tvPoiName = findViewById(R.id.tvPoiName);
        tvPoiName.setText(taskPoi.name);
        etContent = findViewById(R.id.etContent);

        lvRecipients = findViewById(R.id.lvRecipients);
        adapter = new RecipientAdapter();
        lvRecipients.setAdapter(adapter);
        // A tap removes the recipient.
        lvRecipients.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes recipientList directly, because this list gets no header row
            // added.
            recipientList.remove(position);
            adapter.notifyDataSetChanged();
        });

        tvAddRecipient = findViewById(R.id.tvAddRecipient);
        tvAddRecipient.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // The picked user comes back as the "user" extra with RESULT_OK and goes through
                // addRecipient, so duplicates are filtered there too.
                startActivityForResult(new Intent(mContext, SelectRecipientRoleActivity.class), SELECT_RECIPIENT);
            }
        });
        tvSend = findViewById(R.id.tvSend);
        tvSend.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                send();
            }
        });
    }

    @Override
    public void loadData() {
        if (taskPoi == null) {
            return;
        }
        safePd.show();
        UAApiImpl.getUAApiImpl().getRecentUser(taskPoi.task_poi_id, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                // errorInfo.object holds the recent user; a null value is dropped by addRecipient.
                addRecipient((User) errorInfo.object);
            }

            // A failed lookup only leaves the list without the suggested user; recipients can
            // still be added by hand.
            @Override
            public void nextFailed(ErrorInfo errorInfo) {
            }
        });
    }

    /**
     * A user already in the list is not added twice.
     */
    private void addRecipient(User user) {
        // A null user, from either the lookup or the picker, changes nothing.
        if (user == null) {
            return;
        }
        for (User u : recipientList) {
            // Users are matched by user_id. An entry with a null id never matches, so a user with
            // a null id is always appended. For example, with [id "7"] in the list, adding id "7"
            // returns at once and adding id "9" appends.
            if (u.getUser_id() != null && u.getUser_id().equals(user.getUser_id())) {
                return;
            }
        }
        recipientList.add(user);
        adapter.notifyDataSetChanged();
    }

    private void send() {
        String content = etContent.getText().toString().trim();
        // The text is trimmed first, so content made only of spaces counts as empty.
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.feedback_no_content));
            return;
        }
        if (recipientList.size() == 0) {
            showToast(getString(R.string.feedback_no_recipient));
            return;
        }
        // Disabling the button stops a second tap from sending the message twice. Only nextFailed
        // enables it again, because a success closes the screen.
        tvSend.setEnabled(false);
        safePd.show();
        UserApiImpl.getUserApiImpl().messageCreate(taskPoi, content, recipientList, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                // The screen closes only after the prompt's button is pressed, through the Handler
                // callback.
                SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_success, null,
                        getString(R.string.feedback_send_success), null, getString(R.string.confirm),
                        false, true, new Handler(msg -> {
                            finish();
                            return false;
                        }));
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                tvSend.setEnabled(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_RECIPIENT && resultCode == RESULT_OK) {
            // A missing "user" extra reaches addRecipient as null and is ignored there.
            addRecipient(data.getParcelableExtra("user"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads recipientList directly, so each notifyDataSetChanged shows the list as it is at that
     * moment.
     */
    private class RecipientAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recipientList.size();
        }

        @Override
        public Object getItem(int position) {
            return recipientList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in the tag, so the name view is looked up only
            // once per row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recipient2, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvName = convertView.findViewById(R.id.tvName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            User user = recipientList.get(position);
            // The nickname is preferred, and the username is used when the nickname is null or
            // empty. For example, nickname "" and username "li" shows "li" with the role.
            String name = !TextUtils.isEmpty(user.getNickname()) ? user.getNickname() : user.getUsername();
            viewHolder.tvName.setText(getString(R.string.feedback_recipient_item, name, user.getRoleByCN()));
            return convertView;
        }

        private class ViewHolder {
            TextView tvName;
        }
    }
}
