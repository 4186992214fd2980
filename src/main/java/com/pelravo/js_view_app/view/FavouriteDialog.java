/*
 * A two-button dialog filled by setters before it is shown and built in onCreate from
 * jsv_dialog_favourite. Both buttons share one click listener, which must tell them apart by the
 * clicked view. onCreate logs a popup page view with the title and referrer and records the time
 * of display for getShowTime. onStart fixes the window size from dimension resources, and a
 * non-Activity context gets an overlay window type.
 */
package com.pelravo.js_view_app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelravo.js_view_app.R;
import com.pelravo.js_view_app.util.BiLog;

public class FavouriteDialog extends Dialog {
    private String TAG = "FavouriteDialog";

    private String mTitle;
    private String mContent;
    private String mLeftBtn;
    private String mRightBtn;
    private String mIcon;
    /**
     * Passed to the page-view log in onCreate alongside the title.
     */
    private String mReferrer;

    /**
     * Left-aligned unless changed; applied to the content text when the dialog is created.
     */
    private int mContentGravity = Gravity.LEFT;

    private Context mAndroidContext;
    private View mRootView;
    private View.OnClickListener mOnBtnClickListener;
    /**
     * Wall-clock milliseconds when onCreate ran; zero until then.
     */
    private long mShowTime;

    public FavouriteDialog(@NonNull Context context) {
        super(context);
        mAndroidContext = context;
    }

    public void setReferrer(String referrer) {
        mReferrer = referrer;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    /**
     * Like the other setters, this only stores the value. Views read it in onCreate, so a change
     * made after the dialog is first shown is not displayed.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setContentGravity(int contentGravity) {
        this.mContentGravity = contentGravity;
    }

    public void setLeftBtn(String btn) {
        this.mLeftBtn = btn;
    }

    public void setRightBtn(String btn) {
        this.mRightBtn = btn;
    }

    public void setOnBtnClickListener(View.OnClickListener listener) {
        this.mOnBtnClickListener = listener;
    }

    public long getShowTime() {
        return mShowTime;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, which follows below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.jsv_dialog_favourite, null);
        setContentView(mRootView);
        // A dialog started from a non-Activity context has no activity window. Instead it uses the
        // overlay type from API 26 (O) and TYPE_PHONE below that.
        if (!(mAndroidContext instanceof Activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
            }
        }
        TextView title = mRootView.findViewById(R.id.app_title);
        TextView content = mRootView.findViewById(R.id.dialog_content);
        TextView leftBtn = mRootView.findViewById(R.id.btn_left);
        TextView rightBtn = mRootView.findViewById(R.id.btn_right);
        content.setGravity(mContentGravity);
        title.setText(mTitle);
        content.setText(mContent);
        leftBtn.setText(mLeftBtn);
        rightBtn.setText(mRightBtn);
        // The same listener serves both buttons; a null listener leaves them without click
        // handling.
        leftBtn.setOnClickListener(mOnBtnClickListener);
        rightBtn.setOnClickListener(mOnBtnClickListener);
        BiLog.pageView(getContext(), "popup", mTitle, mReferrer);
        mShowTime = System.currentTimeMillis();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fixed size is set in onStart because the window layout is applied after creation.
        float width = mRootView.getResources().getDimension(R.dimen.jsv_x463);
        float height = mRootView.getResources().getDimension(R.dimen.jsv_y285);
        getWindow().setLayout((int)width, (int)height);
    }
}
