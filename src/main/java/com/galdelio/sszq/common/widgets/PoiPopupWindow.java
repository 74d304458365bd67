/*
 * Shows a card for one Poi (icon, name, address and sale status) and reports interaction through
 * EventBus rather than callbacks. A tap on the info area posts a PopupWindowEvent of type
 * "clickPoi". Every layout change of the content posts "changeHeight" with the measured height.
 * setPoi fills the card and must run before the icon is tapped, because the icon click reads poi.
 * A null Poi closes the popup instead of filling it.
 */
package com.galdelio.sszq.common.widgets;

import android.app.Activity;
import android.app.Service;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.Poi;
import com.galdelio.sszq.common.entities.eventBus.PopupWindowEvent;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

public class PoiPopupWindow extends PopupWindow {

    private Poi poi;

    View popView;
    private SimpleDraweeView ivIcon;
    private TextView tvPoiName;
    private TextView tvPoiAddress;
    private TextView tvPoiStatus;
    private Activity activity;
    private int height;

    public PoiPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        height = 0;
        LayoutInflater inflater =(LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, the constructor stops here, leaving popView unset and the
        // window without content or settings.
        if (inflater == null) {
            return;
        }
        popView=inflater.inflate(R.layout.pop_poi,null);
        RelativeLayout rlInfo = (RelativeLayout) popView.findViewById(R.id.rlInfo);
        rlInfo.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                PopupWindowEvent event = new PopupWindowEvent();
                event.setType("clickPoi");
                EventBus.getDefault().post(event);
            }
        });
        ivIcon = (SimpleDraweeView) popView.findViewById(R.id.ivNavigationIcon);
        ivIcon.setOnClickListener(v -> {
            // Opens the first header photo in a large-image dialog; with no photos the tap does
            // nothing.
            if(poi.getHeader_photos() != null && poi.getHeader_photos().size() > 0){
                SSZQDialogView.showBigImageDialog(this.activity, null, poi.getHeader_photos().get(0), null);
            }
        });
        tvPoiName = (TextView) popView.findViewById(R.id.tvAddress);
        tvPoiAddress = (TextView) popView.findViewById(R.id.tvPoiAddress);
        tvPoiStatus = (TextView) popView.findViewById(R.id.tvPoiStatus);

        // The height is re-read and posted on every layout change of the content, not just once.
        popView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            height = popView.getMeasuredHeight();
            PopupWindowEvent event = new PopupWindowEvent(height, "changeHeight");
            EventBus.getDefault().post(event);
        });

        // Both specs being 0 means UNSPECIFIED, so the view is measured at its natural size before
        // the window is shown.
        popView.measure(0, 0);
        //设置外部可点击
        setBackgroundDrawable(new ColorDrawable(0));
        //设置view
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.surveys_popup_window_animation);
    }

    public void setPoi(Poi poi){
        if(poi == null){
            dismiss();
            return;
        }
        this.poi = poi;
        Uri uri;
        if(poi.getHeader_photos() != null && poi.getHeader_photos().size() > 0){
            uri = Uri.parse(FileUriUtil.getQiNiuFileUrl(poi.getHeader_photos().get(0)));
        } else {
            uri = Uri.parse("res://"+SSZQBaseApplication.currentPackage+"/"+ R.drawable.ic_default_company_img);
        }
        ivIcon.setImageURI(uri);
        // Empty or null texts are set to "" so that no value from a previous Poi is left on
        // screen.
        if(!TextUtils.isEmpty(poi.getName())){
            tvPoiName.setText(poi.getName());
        } else {
            tvPoiName.setText("");
        }
        if(!TextUtils.isEmpty(poi.getAddress())){
            tvPoiAddress.setText(poi.getAddress());
        } else {
            tvPoiAddress.setText("");
        }
        if (!TextUtils.isEmpty(poi.getSale_status())){
            tvPoiStatus.setText(poi.getSale_status());
        } else {
            tvPoiStatus.setText("");
        }
    }
}
