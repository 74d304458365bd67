/*
 * Shows the signed-in user's invitation code and the invitees fetched from the server, along with
 * how many there are and their summed bonus. initVariables reads the current user. initViews wires
 * the header, copies the code to the clipboard on tap, and hands the invite button to the
 * subclass's showSharePopupWindow. loadData shows the progress dialog and calls getData, which
 * parses the response, refills inviters in place and calls initData to fill the list, count and
 * earnings. initData also runs after a failed request, using whatever list is already held.
 */
package com.galdelio.sszq.common.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.view.InScrollViewListView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.InviterAdapter;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.Inviter;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class SSZQInviteActivity extends SSZQBaseActivity {
    /**
     * Server time from the "current_time" field of the last successful response; it is handed to
     * the adapter when the adapter is first built.
     */
    protected String nowTime;
    /**
     * One list instance is kept for the whole activity because the adapter is built on it; getData
     * clears and refills it instead of replacing it.
     */
    protected List<Inviter> inviters; // 邀请的自由人
    /**
     * Read once in initVariables; initViews calls its getters directly, so it must be non-null by
     * then.
     */
    protected User user;

    // 头部控件
    protected TextView tvLeft; // 返回
    protected TextView tvTitle; // 标题
    protected TextView tvMyCode; // 我的邀请码
    protected TextView tvTotalEarnings; // 总收益
    protected InScrollViewListView lvInvites; //邀请列表

    // 中部控件
    protected TextView tvTotalInvites; // 总邀请人数
    protected TextView tvBottomMsg; // 底部消息
    protected TextView tvToInvite; // 立即邀请

    // 蒙版层
    protected ImageView ivMask; // 蒙版层

    // 邀请列表适配器
    protected InviterAdapter adapter;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);

        inviters = new ArrayList<>();
        user = SSZQBaseApplication.getUser_2();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_invite);

        tvLeft = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvMyCode = (TextView) findViewById(R.id.tvMyCode);
        tvTotalEarnings = (TextView) findViewById(R.id.tvTotalEarnings);
        lvInvites = (InScrollViewListView) findViewById(R.id.lvInvites);
        // 设置头部控件
        tvLeft.setBackgroundResource(R.drawable.button_back_dark);
        tvLeft.setOnClickListener(v -> finish());
        tvTitle.setText(R.string.invite_title);
        tvMyCode.setText(MessageFormat.format("{0}", user.getMy_invitation_code()));
        tvMyCode.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (null != cm) {
                    // Appending "" turns the code into a String whatever its type.
                    ClipData clipData = ClipData.newPlainText("邀请码", user.getMy_invitation_code() + "");
                    cm.setPrimaryClip(clipData);
                }
                showToast(getString(R.string.copy_success), Toast.LENGTH_SHORT);
            }
        });
        findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(R.color.bg_light_gray);

        // 设置中部控件
        tvTotalInvites = (TextView) findViewById(R.id.tvTotalInvites);
        tvBottomMsg = (TextView) findViewById(R.id.tvBottomMsg);
        tvToInvite = (TextView) findViewById(R.id.tvToInvite);

        tvToInvite.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                showSharePopupWindow();
            }
        });

        // 蒙版层
        ivMask = (ImageView) findViewById(R.id.ivMask);
    }

    @Override
    public void loadData() {
        // The same dialog is passed to the observer in getData, so it is tied to that request.
        safePd.show();
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //region 弹出分享面板

    abstract protected void showSharePopupWindow();

    //endregion

    /**
     * 初始化数据
     */
    private void initData() {
        // With no invitees, the whole list section is hidden and the count and earnings views are
        // left untouched; this is also the outcome when the first request fails.
        if (inviters.size() == 0) {
            findViewById(R.id.llInviteList).setVisibility(View.GONE);
        } else {
            // The adapter is built only on the first non-empty load, with the nowTime held at that
            // moment.
            if (adapter == null) {
                adapter = new InviterAdapter(mContext, inviters, nowTime);
                lvInvites.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            // 设置总邀请人数
            String totalInvites = getString(R.string.invite_count, inviters.size());
            tvTotalInvites.setText(totalInvites);


            // 设置总收益
            double money = 0;
            for (Inviter inviter : inviters) {
                money = money + inviter.getTotal_bonus();
            }
            String totalEarnings = getString(R.string.earnings_money, money);
            tvTotalEarnings.setText(totalEarnings);

        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        SSZQUserApiImpl.getSSZQUserApiImpl().getSlaves(new SSZQObserver<ErrorInfo>(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                // The payload must be a JSON object with a "slaves" array and a "current_time"
                // value; any other shape throws here.
                JsonObject object = (JsonObject) errorInfo.object;
                JsonArray jsonArray = object.getAsJsonArray("slaves");
                nowTime = object.get("current_time").getAsString();
                // A TypeToken subclass carries the element type List<Inviter> to Gson, which
                // erasure would otherwise hide.
                Type type = new TypeToken<List<Inviter>>() {
                }.getType();
                List<Inviter> list = SSZQNetWork.getGson().fromJson(jsonArray, type);
                inviters.clear();
                inviters.addAll(list);
                initData();
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                // The screen is still refreshed, showing the list already held, which is empty
                // unless an earlier call filled it.
                initData();
            }
        });
    }
}
