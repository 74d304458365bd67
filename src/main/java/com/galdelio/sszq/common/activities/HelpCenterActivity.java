/*
 * Shows a list of question-and-answer pairs read from two string-array resources, and slides an
 * answer fragment over the list when a row is tapped. loadData builds the pairs on an IO thread
 * and delivers them on the main thread. There they replace the contents of qAndAs, which the
 * adapter already holds, and then the adapter is notified. One HelpCenterAnswerFragment instance
 * is created on the first tap and is only shown or hidden after that. The header back button and
 * the hardware back key both hide it when it is visible, and otherwise finish the activity.
 */
package com.galdelio.sszq.common.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.HelpCenterAdapter;
import com.galdelio.sszq.common.entities.QAndA;
import com.galdelio.sszq.common.fragments.HelpCenterAnswerFragment;
import com.galdelio.sszq.common.utils.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterActivity extends SSZQBaseActivity {

    PullToRefreshSwipeMenuListView lv;
    HelpCenterAdapter helpCenterAdapter;
    /**
     * The adapter holds this same list object, so it is only cleared and refilled in place, never
     * reassigned.
     */
    List<QAndA> qAndAs;
    private FragmentManager fragMgr;
    /**
     * Null until the first row tap, then kept and reused, so its isVisible tells whether the
     * answer page is on screen.
     */
    private HelpCenterAnswerFragment helpCenterAnswerFragment;

    @Override
    public void initVariables() {
        qAndAs = new ArrayList<>();
        fragMgr = getSupportFragmentManager();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_help_center);
        lv = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv);
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(false);
        helpCenterAdapter = new HelpCenterAdapter(this, qAndAs);
        lv.setAdapter(helpCenterAdapter);

        // Row positions are one ahead of qAndAs indices, so tapping position 1 opens
        // qAndAs.get(0).
        lv.setOnItemClickListener((parent, v, position, id) -> {
            if (TimeUtil.isFastClick()) { // 方式快速点击
                return;
            }
            if (helpCenterAnswerFragment != null && helpCenterAnswerFragment.isVisible()) { // 回答页已经显示时，不继续
                return;
            }
            showFragments(qAndAs.get(position - 1));
        });

        findViewById(R.id.tvDefaultHeaderLeft).setBackgroundResource(R.drawable.button_back_dark);
        findViewById(R.id.tvDefaultHeaderLeft).setOnClickListener(v -> {
            if (helpCenterAnswerFragment != null && helpCenterAnswerFragment.isVisible()) {
                // Hiding uses the same four animations as showing, so the answer page slides out
                // to the right and the activity stays open.
                fragMgr.beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right).hide(helpCenterAnswerFragment).commit();
            } else {
                finish();
            }
        });
        TextView tvDefaultHeaderTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvDefaultHeaderTitle.setText(R.string.help_center);
    }

    @Override
    public void loadData() {

        Observable.create(new ObservableOnSubscribe<List<QAndA>>() {
            @Override
            public void subscribe(ObservableEmitter<List<QAndA>> e) throws Exception {
                List<QAndA> list = new ArrayList<>();
                String[] questions = getResources().getStringArray(R.array.q_and_a_question);
                String[] answers = getResources().getStringArray(R.array.q_and_a_answer);
                // Pairs are matched by index, so question i goes with answer i. The answer array
                // needs at least as many entries as the question array, and any extra answers are
                // ignored.
                for (int i = 0; i < questions.length; i++) {
                    String question = questions[i];
                    String answer = answers[i];
                    QAndA qAndA = new QAndA();
                    qAndA.setQuestion(question);
                    qAndA.setAnswer(answer);
                    list.add(qAndA);
                }
                // Emits the whole list in one onNext. subscribeOn runs this block on the IO
                // scheduler, and observeOn delivers the result on the main thread, where the
                // adapter may be touched.
                e.onNext(list);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<QAndA>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<QAndA> list) {
                // Clearing first makes a repeated load replace the rows instead of appending
                // duplicates.
                qAndAs.clear();
                qAndAs.addAll(list);
                helpCenterAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void showFragments(QAndA qAndA) {
        FragmentTransaction trans = fragMgr.beginTransaction();
        trans.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right);
        // The first call passes the pair through the fragment arguments and adds the fragment into
        // R.id.fmAnswer. Later calls reuse that instance, hand it the new pair through setQAndA
        // and show it again.
        if (helpCenterAnswerFragment == null) {
            helpCenterAnswerFragment = new HelpCenterAnswerFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("qAndA", qAndA);
            helpCenterAnswerFragment.setArguments(bundle);
            trans.add(R.id.fmAnswer, helpCenterAnswerFragment);
        } else {
            helpCenterAnswerFragment.setQAndA(qAndA);
            trans.show(helpCenterAnswerFragment);
        }
        trans.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (helpCenterAnswerFragment != null && helpCenterAnswerFragment.isVisible()) {
                fragMgr.beginTransaction().setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right, R.anim.in_from_right, R.anim.out_to_right).hide(helpCenterAnswerFragment).commit();
            } else {
                finish();
            }
            // Both branches return true, which consumes the back key so the default back handling
            // never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
