/*
 * Lets the user enter an invite code and submit it, and stores the code locally once the server
 * accepts it. The confirm button trims and checks the input, then invitationCode shows the
 * progress dialog and calls the user API. The observer passed to that call receives the result. On
 * success, the code is written to the cached user as the parent invitation code and saved.
 */
package com.galdelio.sszq.common.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

public class InputInviteCodeActivity extends SSZQBaseActivity {

    TextView tvLeft;
    TextView tvTitle;
    TextView tvSkip;
    EditText etInviteCode;
    TextView tvConfirm;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_input_invite_code);
        tvLeft = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvLeft.setBackgroundResource(R.drawable.button_back_light);
        tvLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.binding_invite_code);
        tvSkip = (TextView) findViewById(R.id.tvSkip);
        tvSkip.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
            }
        });
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        // etInviteCode is looked up only after this listener is attached. That works because the
        // field is read only when the button is clicked, not when the listener is set.
        tvConfirm.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                String inviteCode = etInviteCode.getText().toString().trim();
                if (TextUtils.isEmpty(inviteCode)) {
                    showToast(getString(R.string.please_input_the_code), Toast.LENGTH_SHORT);
                    return;
                }
                invitationCode(inviteCode);
            }
        });
        etInviteCode = (EditText) findViewById(R.id.etInviteCode);
    }

    @Override
    public void loadData() {

    }

    /**
     * The anonymous observer captures code, so the parameter must stay effectively final.
     */
    private void invitationCode(String code) {
        safePd.show();
        SSZQUserApiImpl.getSSZQUserApiImpl().invitationCode(code, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                // The server accepted the code, so the same value is written into the user object
                // from getUser_2 and persisted with saveThrows.
                User user = SSZQBaseApplication.getUser_2();
                user.setParent_invitation_code(code);
                user.saveThrows();
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }
        });
    }

}
