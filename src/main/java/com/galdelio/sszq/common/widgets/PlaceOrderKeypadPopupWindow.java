/*
 * Shows a product card with a numeric keypad for entering an order quantity, and reports the
 * entered count to the caller's Handler. setData fills the card from an OrderRow. It loads the
 * image from a local file under mFilePath or from a URL built by FileUriUtil, and prefills the
 * count. Grid taps are routed by position: 9 closes, 11 confirms and posts a message with what 0
 * and the parsed count in arg1, and any other position appends the adapter's string at that index.
 * isNeedClear links setData and the keys, so the first key or delete press replaces a prefilled
 * count rather than extending it.
 */
package com.galdelio.sszq.common.widgets;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.PlaceOrderKeypadAdapter;
import com.galdelio.sszq.common.entities.OrderRow;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.text.MessageFormat;

/**
 * Description: 下单数量输入键盘
 */
public class PlaceOrderKeypadPopupWindow extends PopupWindow {
    View popView;
    private Activity activity;
    private Handler mHandler;
    /**数量*/
    private TextView tvCount;
    private ImageView ivDelete;
    private PlaceOrderKeypadAdapter adapter;
    private SimpleDraweeView sdView;
    private TextView tvName;
    private TextView tvSpec;
    private TextView tvPrice;
    private String mFilePath;
    /**
     * True while the count on screen came from setData and has not been edited yet.
     */
    private boolean isNeedClear;
    private String goodsImg;

    public PlaceOrderKeypadPopupWindow(Activity activity, String filePath, Handler handler){
        super();
        this.activity = activity;
        mHandler = handler;
        mFilePath = filePath;
        popView = LayoutInflater.from(activity).inflate(R.layout.pop_place_order_keypad,null);
        sdView = (SimpleDraweeView) popView.findViewById(R.id.sdView);
        sdView.setOnClickListener(v -> {
            // Nothing happens before setData has supplied an image name.
            if(goodsImg!= null){
                SSZQDialogView.showBigImageDialog(this.activity, mFilePath, goodsImg, null);
            }
        });
        tvName = (TextView) popView.findViewById(R.id.tvName);
        tvSpec = (TextView) popView.findViewById(R.id.tvSpec);
        tvPrice = (TextView) popView.findViewById(R.id.tvPrice);
        tvCount = (TextView) popView.findViewById(R.id.tvCount);
        // This watcher refers to ivDelete, which is assigned just below. The text only changes
        // after the constructor, so the field is set by then.
        tvCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete key's parent container is hidden while the count is empty and shown
                // otherwise.
                if (s.toString().length() == 0) {
                    ((View) ivDelete.getParent()).setVisibility(View.GONE);
                } else {
                    ((View) ivDelete.getParent()).setVisibility(View.VISIBLE);
                }
            }
        });
        ivDelete = (ImageView) popView.findViewById(R.id.ivDelete);
        ivDelete.setOnClickListener(v -> {
            // On a prefilled count, the first delete wipes the whole value and the empty check
            // below then stops. Otherwise one character is removed, for example "123" becomes
            // "12".
            if(isNeedClear){
                //清空数量
                isNeedClear = false;
                tvCount.setText("");
            }
            String count = tvCount.getText().toString();
            if (count.length() == 0){
                return;
            } else {
                tvCount.setText(count.substring(0, count.length() - 1));
            }
        });
        GridView gvKeypad = (GridView) popView.findViewById(R.id.gvKeypad);
        adapter = new PlaceOrderKeypadAdapter(activity);
        gvKeypad.setAdapter(adapter);
        gvKeypad.setOnItemClickListener((parent, view, position, id) -> {
            if(position == 9) {
                dismiss();
            } else if(position == 11) {
                String count = tvCount.getText().toString();
                // An empty count is refused with a hint. Parsing can still fail on a value too
                // large for an int, such as "99999999999", which gets the same hint.
                if(count.length() == 0){
                    Toast.makeText(PlaceOrderKeypadPopupWindow.this.activity, R.string.input_count, Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no Handler, the confirm tap does nothing and the popup stays open.
                if(mHandler != null){
                    Message message = mHandler.obtainMessage();
                    message.what = 0;
                    try {
                        message.arg1 = Integer.parseInt(count);
                    } catch (NumberFormatException e) {
                        Toast.makeText(PlaceOrderKeypadPopupWindow.this.activity, R.string.input_count, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mHandler.sendMessage(message);
                    dismiss();
                }
            }  else {
                String str;
                // Example: setData shows 5; pressing 3 gives "3", not "53", and later presses
                // append as usual.
                if(isNeedClear){
                    //清空数量
                    isNeedClear = false;
                    str = adapter.getStrs()[position];
                } else {
                    str = tvCount.getText().toString() + adapter.getStrs()[position];
                }
                tvCount.setText(str);
            }
        });
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.surveys_popup_window_animation);
    }


    /**
     * Expects a non-null orderRow. The local file mFilePath/goodsImg is preferred, and the remote
     * URL is used only when that file does not exist.
     */
    public void setData(OrderRow orderRow){
        goodsImg = orderRow.getGoods_image();
        if(goodsImg != null){
            sdView.setVisibility(View.VISIBLE);
            File f = new File(mFilePath + "/" + goodsImg);
            Uri uri;
            if(f.exists()){
                uri = Uri.parse("file://" + f.getAbsolutePath());
            } else {
                //本地没有找七牛
                String uriStr = FileUriUtil.getQiNiuFileUrl(goodsImg);
                uri = Uri.parse(uriStr);
            }
            sdView.setImageURI(uri);
        } else {
            sdView.setVisibility(View.GONE);
        }
        tvName.setText(orderRow.getGoods_name());
        tvSpec.setText(orderRow.getGoods_spec());
        tvPrice.setText(MessageFormat.format("￥ {0}",orderRow.getPrice()));
        // A count of zero or less shows an empty field, and isNeedClear is then left unchanged.
        if(orderRow.getCount() > 0){
            tvCount.setText(String.valueOf(orderRow.getCount()));
            isNeedClear = true;
        } else {
            tvCount.setText(null);
        }
    }
}
