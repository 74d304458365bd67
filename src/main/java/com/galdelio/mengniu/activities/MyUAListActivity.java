/*
 * Fills in the common user-activity list screen for this app: its adapter, row clicks, the swipe
 * menu, the tab switch between answering and committed lists, and the route popup. Rows shown as
 * answering can be ticked for route planning while the popup is open, and the ticked ones are sent
 * to the route search screen. Smart-survey tasks open through an entrance page. Their detail and
 * questions are first refreshed into the local database when the local copy is missing or its
 * publish version differs. Deleting or giving up a task goes through a confirmation dialog. A
 * successful delete also removes the local row, photos and recordings.
 */
package com.galdelio.mengniu.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.FileUtil;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.view.swipeMenuListView.SwipeMenuItem;
import com.galdelio.common.view.swipeMenuListView.SwipeMenuLayout;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.mengniu.widgets.SelectRouteTypePopupWindow;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.activities.SSZQMyUAListActivity;
import com.galdelio.sszq.common.activities.SmartQuestionEntranceActivity;
import com.galdelio.sszq.common.adapters.UAAdapter;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.localData.SmartQuestionDBHelper;
import com.galdelio.sszq.common.localData.UserActivityDBHelper;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MyUAListActivity extends SSZQMyUAListActivity {

    @Override
    protected void initUAAdapter() {
        uAAdapter = new UAAdapter(this, userActivityList);
    }

    @Override
    protected void clickItem(int position, UserActivity ua) {
        //路径规划or路径统计状态时
        if (routePop.isShowing()) {
            if (ua.selectType == 1) {
                ua.selectType = 2;
            } else if (ua.selectType == 2) {
                ua.selectType = 1;
            } else {
                return;
            }

            // Only the tapped row is redrawn. Adapter positions are one ahead of list indexes, as
            // the item click listener shows by subtracting 1. So the row is child ii - first + 1
            // among the visible views: for example, index 4 with first visible position 2 is child
            // 3.
            int ii = userActivityList.indexOf(ua);
            int first = lvUAs.getFirstVisiblePosition();
            if (position - first >= 0) {
                View item = lvUAs.getChildAt(ii - first + 1);
                if (item != null) {
                    SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) item;
                    View view = swipeMenuLayout.getContentView();
                    uAAdapter.updateView(view, ii);
                }
            }

        } else {
            Intent intent = new Intent(mContext, UADetailActivity.class);
            intent.putExtra("activity_id", ua.getActivity_id());
            intent.putExtra("status", ua.getStatus());
            intent.putExtra("isPaid", ua.isPaid());
            // Offline smart-survey tasks go to the entrance page instead of the detail screen.
            // Other offline tasks open the detail screen with type 3, and all non-offline tasks
            // with type 4.
            if (ua.getType().equals("offline")) {
                if ("smart_survey".equals(ua.getTask_flag())) {
                    toSmartQuestionEntrancePage(ua);
                    return;
                } else {
                    intent.putExtra("uAType", 3);
                }
            } else {
                intent.putExtra("uAType", 4);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void initRouteView() {
        // The popup's message what is passed on as the route type. Only rows with selectType 1 are
        // sent, and nothing happens while the list is empty.
        routePop = new SelectRouteTypePopupWindow(this, new Handler(msg -> {
            //判断数据是否为空
            if (userActivityList.size() == 0) {
                return false;
            }
            Intent intent = new Intent(mContext, RouteSearchActivity.class);
            intent.putExtra("routeType", msg.what);
            //从集合中查出type为1的，再使用intent传递
            List<UserActivity> list = new ArrayList<>();
            for (UserActivity ua : userActivityList) {
                if (ua.selectType == 1) {
                    list.add(ua);
                }
            }
            // The cast holds because list is built as an ArrayList just above.
            intent.putParcelableArrayListExtra("activities", (ArrayList<? extends Parcelable>) list);
            startActivity(intent);
            return false;
        }));

        // Closing the popup in any way turns off the tick marks, restores the button label and
        // removes the extra bottom margin.
        routePop.setOnDismissListener(() -> {
            uAAdapter.setIsShow(false);
            tvRoute.setText(getString(R.string.route_search));
            setListViewMarginBottom(0);
        });

        tvRoute.setVisibility(View.VISIBLE);
        tvRoute.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // On the answering tab the button toggles the route popup. The list gets a 44 dp
                // bottom margin while the popup is open, so the last rows are not covered. On the
                // other tab it opens visit statistics.
                if (isAnswering) {
                    if (!routePop.isShowing()) {
                        setListViewMarginBottom(44);
                        routePop.showAtLocation((View) findViewById(R.id.llMain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        uAAdapter.setIsShow(true);
                        tvRoute.setText(getString(R.string.cancel));
                    } else {
                        routePop.dismiss();
                    }
                } else {
                    startActivity(new Intent(mContext, VisitStatisticsActivity.class));
                }
            }
        });
    }

    @Override
    public void initListView() {
        initUAAdapter();

        lvUAs.setCanOpenMenu(true);  //可以侧拉

        //这里是个滑动动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SwingRightInAnimationAdapter mAnimAdapter = new SwingRightInAnimationAdapter(uAAdapter);
            mAnimAdapter.setAbsListView(lvUAs);
            lvUAs.setAdapter(mAnimAdapter);
        } else {
            lvUAs.setAdapter(uAAdapter);
        }

        // One menu item is shared by every row. The creator only changes its title, so each row's
        // menu has exactly one action, at index 0.
        SwipeMenuItem item = new SwipeMenuItem(mContext);
        item.setTitleColor(Color.WHITE);
        item.setTitleSize(16);
        item.setBackground(R.color.red);
        item.setWidth(ScreenUtil.dp2px(mContext, 120));
        item.setMarginBottom(ScreenUtil.dp2px(this, 8));

        // The title depends on the tab: give up while answering, otherwise delete.
        lvUAs.setMenuCreator((menu, position) -> {
            if (position >= 0) {
                if (isAnswering) {
                    item.setTitle(getString(R.string.give_up));
                } else {
                    item.setTitle("删除");
                }
            }

            if (!TextUtils.isEmpty(item.getTitle())) {
                menu.addMenuItem(item);
            }
        });
        lvUAs.setOnMenuItemClickListener((position, menu, index) -> {
            if (position < 0) {
                return;
            }
            final UserActivity ua = userActivityList.get(position);
            String tip;
            if (isAnswering) {
                tip = getString(R.string.is_give_up_ua);
            } else {
                tip = "确认要删除吗？删除后app端与后台同时删除！";
            }
            // Only confirming the dialog (message 2) acts. The action follows the tab that is
            // current when the user confirms.
            if (index == 0) {
                SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null, tip, getString(R.string.let_me_think), getString(R.string.give_up_ua), true, true, new Handler(msg -> {
                    if (msg.what == 2) {
                        if (isAnswering) {
                            giveUpUA(ua);
                        } else {
                            deleteUA(ua);
                        }
                    }
                    return false;
                }));
            }
        });

        lvUAs.setPullRefreshEnable(true);
        lvUAs.setPullLoadEnable(true);  //设置是否显示加载更多
        lvUAs.setXListViewListener(this);

        lvUAs.setOnItemClickListener((parent, view, position, id) -> {
            // Position 0 is skipped, and position n maps to index n - 1. For example, with 3
            // tasks, positions 1 to 3 are handled.
            if (userActivityList.size() > 0 &&
                    position > 0 && userActivityList.size() >= position) {
                UserActivity ua = userActivityList.get(position - 1);
                clickItem(position, ua);
            }
        });
    }

    @Override
    protected void switchMyUA() {
        if (isAnswering) {
            tvAnswering.setBackgroundResource(R.drawable.check_my_ua_left);
            tvAnswering.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tvCommit.setBackgroundResource(R.color.transparent);
            tvCommit.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        } else {
            tvCommit.setBackgroundResource(R.drawable.check_my_ua_right);
            tvCommit.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tvAnswering.setBackgroundResource(R.color.transparent);
            tvAnswering.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        }
        // Rebuilds the adapter for the newly selected tab, then pulls down to load that tab's
        // data.
        initListView();
        lvUAs.DropDown();  //自动刷新数据

        //进行中时按钮为路径规划，否则关闭规划弹窗并改为门店统计
        if (isAnswering) {
            tvRoute.setText("路径\n规划");
        } else {
            // The route popup only belongs to the answering tab, so it is closed when the user
            // leaves that tab.
            if (routePop.isShowing()) {
                uAAdapter.setIsShow(false);
                routePop.dismiss();
            }
            tvRoute.setText("门店\n统计");
        }
    }

    /**
     * 从网络获取UA数据，并保存到数据库
     */
    private void getUAData(String activity_id, Handler handler) {
        // A null handler returns before any request is made, since the results are reported only
        // through it.
        if (handler == null) {
            return;
        }

        UAApiImpl.getUAApiImpl().getUADetail(activity_id, new SSZQObserver(mActivity, safePd, llNoInternet) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {

                UserActivity userActivity = (UserActivity) errorInfo.object;

                // The fetched detail is stored locally before any result is reported. This
                // includes the publish version that toSmartQuestionEntrancePage compares against
                // later.
                UserActivityDBHelper.getInstance().saveOrUpdateUA(userActivity.getActivity_id(), userActivity);

                // Tasks that are not answering also need their smart questions stored locally.
                // They are saved on a worker thread, and message 0 is sent only after the save
                // finishes. Answering tasks report success at once.
                if (!"answering".equals(userActivity.getStatus())) {

                    SSZQUAApiImpl.getSSZQUApiImpl().getSmartQuestions(userActivity.getActivity_id(), new SSZQObserver(mActivity, safePd, llNoInternet) {
                        @Override
                        public void nextSuccess(ErrorInfo errorInfo) {
                            List<SmartQuestion> smartQuestionList = (List<SmartQuestion>) errorInfo.object;
                            new Thread(() -> {
                                SmartQuestionDBHelper.getInstance().saveSmartQuestions(null, userActivity.getTask(), userActivity.getActivity_id(), true, smartQuestionList);
                                handler.sendEmptyMessage(0);
                            }).start();
                        }

                        @Override
                        public void nextFailed(ErrorInfo errorInfo) {
                            // Reports failure as message 1, with the prompt text in obj, which the
                            // caller shows as a toast.
                            Message message = handler.obtainMessage();
                            // Falls back to " " when no error info arrives.
                            message.obj = errorInfo != null ? errorInfo.getPromptMsg(mContext) : " ";
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    });

                } else {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                Message message = handler.obtainMessage();
                message.obj = errorInfo != null ? errorInfo.getPromptMsg(mContext) : " ";
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 进入智能问卷签到及简介页面
     */
    private void toSmartQuestionEntrancePage(UserActivity ua) {

        //任务发布版本号相同时，不用重新获取数据
        UserActivity dbUA = DataSupport
                .select("activity_id,task_publish_version")
                .where("activity_id = ?", ua.getActivity_id())
                .findLast(UserActivity.class);

        // A local row is enough for an answering task. Any other status also needs the same
        // publish version, otherwise the data is fetched first. Statuses other than answering open
        // in preview mode.
        if (dbUA != null && ("answering".equals(ua.getStatus()) || dbUA.getTask_publish_version() == ua.getTask_publish_version())) {

            Intent intent = new Intent(mContext, SmartQuestionEntranceActivity.class);
            intent.putExtra("activity_id", ua.getActivity_id());
            intent.putExtra("isPreview", !"answering".equals(ua.getStatus()));
            startActivity(intent);
        } else {

            safePd.show();
            // The progress dialog stays up until getUAData reports: 0 opens the entrance page, and
            // 1 shows the error text.
            getUAData(ua.getActivity_id(), new Handler(msg -> {
                safePd.dismiss();
                if (msg.what == 0) {
                    Intent intent = new Intent(mContext, SmartQuestionEntranceActivity.class);
                    intent.putExtra("activity_id", ua.getActivity_id());
                    intent.putExtra("isPreview", !"answering".equals(ua.getStatus()));
                    startActivity(intent);
                } else if (msg.what == 1) {
                    String err = (String) msg.obj;
                    showToast(err, 0);
                }
                return false;
            }));
        }
    }

    /**
     * Created in initRouteView and read by clickItem, switchMyUA and onKeyDown, so initRouteView
     * has to run before any of them.
     */
    private SelectRouteTypePopupWindow routePop;

    /**
     * 返回键时先关闭路径规划弹窗
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back press, so the screen stays open while the popup closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && routePop.isShowing()) {
            routePop.dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置ListView下方的Margin
     *
     * @param dp 边距，单位dp
     */
    private void setListViewMarginBottom(int dp) {
        // New params replace the list's old ones, with no layout rules and a height of -1, which
        // equals MATCH_PARENT. The margin converts dp to pixels by density: for example, 44 dp at
        // density 2 gives 88 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, -1);
        layoutParams.setMargins(0, 0, 0, (int) (dp * ScreenUtil.getScreenDensity(mContext)));

        lvUAs.setLayoutParams(layoutParams);
    }

    private void deleteUA(UserActivity ua) {
        safePd.show();
        // Made non-cancelable, and the observer gets no progress dialog, so this method alone
        // dismisses it on success or failure.
        safePd.setCancelable(false);
        SSZQUAApiImpl.getSSZQUApiImpl().deleteUA(ua.getActivity_id(), new SSZQObserver(mActivity, null, llNoInternet) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {

                // Runs after the local cleanup: it drops the row from the list, rebuilds the list
                // and shows the empty state when nothing is left.
                Handler handler = new Handler(msg -> {
                    safePd.dismiss();
                    userActivityList.remove(ua);
                    showToast("删除成功！");
                    initListView();
                    if (userActivityList.size() == 0) {
                        tvNoUA.setText(R.string.without_my_answering_ua);
                        rlWithoutUA.setVisibility(View.VISIBLE);
                    }
                    return false;
                });

                // The database row and the task's photo and sound folders are removed on a worker
                // thread. Each folder is deleted only if it exists.
                new Thread(() -> {
                    UserActivityDBHelper.getInstance().deleteUserActivity(ua.getActivity_id());

                    if (new File(SSZQBaseApplication.BASE_PICS + "/" + ua.getActivity_id()).exists()) {
                        FileUtil.deleteDirWithFile(new File(SSZQBaseApplication.BASE_PICS + "/" + ua.getActivity_id()));
                    }
                    if (new File(SSZQBaseApplication.SOUNDS_DIR_FILE + ua.getActivity_id()).exists()) {
                        FileUtil.deleteDirWithFile(new File(SSZQBaseApplication.SOUNDS_DIR_FILE + ua.getActivity_id()));
                    }

                    handler.sendEmptyMessage(0);
                }).start();
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                safePd.dismiss();
            }
        });
    }
}
