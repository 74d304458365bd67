package com.galdelio.sszq.common.widgets;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdelio.sszq.common.entities.ADInfo;
import com.galdelio.sszq.common.fragments.ADFragment;
import com.galdelio.sszq.common.utils.RouteUtil;

import java.util.ArrayList;

/**
 * Full-screen ad dialog. The ads come in the arguments as a list under ADInfo.GROUP_ADS, with the
 * image server under ADFragment.IMG_SERVER_ADDRESS, and each one is shown by an ADFragment in a
 * pager. The ad pages report through the static handler: what 2 closes the dialog, what 1 is a
 * click on an ad (obj the ADInfo), which opens the app page the ad links to.
 */
public class ADDialogFragment extends DialogFragment {
    private static Handler handler;

    private ArrayList<ADInfo> ads;
    private String imgServerAddress;

    /**
     * Null while no ad dialog exists.
     */
    public static Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        if (getArguments() != null) {
            ads = getArguments().getParcelableArrayList(ADInfo.GROUP_ADS);
            imgServerAddress = getArguments().getString(ADFragment.IMG_SERVER_ADDRESS);
        }
        if (ads == null) {
            ads = new ArrayList<>();
        }
        handler = new Handler(msg -> {
            if (msg.what == 1) {
                openAdPage((ADInfo) msg.obj);
                dismissAllowingStateLoss();
            } else if (msg.what == 2) {
                dismissAllowingStateLoss();
            }
            return false;
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewPager viewPager = new ViewPager(inflater.getContext());
        // A fragment pager needs an id for its pages.
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                bundle.putParcelable(ADInfo.AD_INFO, ads.get(position));
                bundle.putString(ADFragment.IMG_SERVER_ADDRESS, imgServerAddress);
                ADFragment fragment = new ADFragment();
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return ads.size();
            }
        });
        return viewPager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler = null;
    }

    /**
     * link_to_app_page names an in-app page, reached by its route action; the ad's activity goes
     * along as "activity_id". An ad without a link only closes.
     */
    private void openAdPage(ADInfo adInfo) {
        if (adInfo == null || TextUtils.isEmpty(adInfo.getLink_to_app_page()) || getActivity() == null) {
            return;
        }
        Intent intent = RouteUtil.getRouteIntent(adInfo.getLink_to_app_page());
        intent.putExtra("activity_id", adInfo.getActivity_id());
        startActivity(intent);
    }
}
