/*
 * Edits the user's age. A text watcher keeps the typed value within 1 to 99 while typing. The
 * header's save button sends the value to the server, and on success updates and persists the
 * cached user, then returns RESULT_OK to the caller. The user object is fetched once in
 * initVariables and reused by the success callback. The progress dialog is shown before the
 * request is sent.
 */
package com.galdelio.sszq.common.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.listener.SimpleTextWatcher;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import org.json.JSONException;

import java.math.BigInteger;

public class InputUserAgeActivity extends SSZQBaseActivity {

    /**
     * This is the instance returned by getUser_2. It is modified and then handed back through
     * setUser after a successful save.
     */
    private User user;

    EditText etInputAge;

    @Override
    public void initVariables() {
        user = SSZQBaseApplication.getUser_2();
        safePd = new SafeProgressDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_input_user_age);
        findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(R.color.bg_light_gray);
        findViewById(R.id.tvDefaultHeaderLeft).setBackgroundResource(R.drawable.button_back_dark);
        findViewById(R.id.tvDefaultHeaderLeft).setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.age);
        TextView tvRight = (TextView) findViewById(R.id.tvDefaultHeaderRight);
        tvRight.setText(R.string.save);
        findViewById(R.id.tvDefaultHeaderRight).setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // Reads the untrimmed text. An empty field shows the range toast and sends
                // nothing.
                String strAge = etInputAge.getText().toString();
                if (TextUtils.isEmpty(strAge)) {
                    showToast(getString(R.string.must_0_to_100), Toast.LENGTH_SHORT);
                    return;
                }
                safePd.show();
                int age = Integer.valueOf(strAge);
                try {
                    // Passes null for the first two arguments and the parsed age as the third. A
                    // JSONException from the call is caught and printed.
                    SSZQUserApiImpl.getSSZQUserApiImpl().updateBaseInfo(null, null, age, new SSZQObserver(mActivity, safePd, null) {
                        @Override
                        public void nextSuccess(ErrorInfo errorInfo) {
                            // age is captured when save is clicked, so the stored value matches
                            // what was sent even if the field changes while the request runs.
                            user.setAge(age);
                            user.saveThrows();
                            SSZQBaseApplication.setUser(user);
                            showToast(getString(R.string.update_info_success), Toast.LENGTH_SHORT);
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void nextFailed(ErrorInfo errorInfo) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        etInputAge = (EditText) findViewById(R.id.etInputAge);
        etInputAge.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                String text = etInputAge.getText().toString().trim();
                if(!TextUtils.isEmpty(text)){
                    // Calling setText inside this callback runs the watcher again. The second pass
                    // sees a value in range and changes nothing. Values above 100 are capped at 100,
                    // so long digit strings stay in range.
                    int age = new BigInteger(text).min(BigInteger.valueOf(100)).intValue();
                    // Zero, or an all-zero string such as "00", is replaced by "1" with the cursor
                    // placed after it.
                    if(age < 1){
                        etInputAge.setText("1");
                        etInputAge.setSelection(1);
                        showToast(getString(R.string.must_0_to_100), Toast.LENGTH_SHORT);
                    }else if(age > 99){
                        int editStart = etInputAge.getSelectionStart();
                        int editEnd = etInputAge.getSelectionEnd();
                        s.delete(editStart - 1, editEnd);
                        etInputAge.setText(s);
                        etInputAge.setSelection(2);
                        showToast(getString(R.string.must_0_to_100), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    @Override
    public void loadData() {

    }
}
