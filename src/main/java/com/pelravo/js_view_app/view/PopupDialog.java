/*
 * Error popup whose text is set by String or resource-id setters and read once in onCreate to fill
 * jsv_dialog_popup. The content always ends with " code:" and the error code. An empty
 * right-button text hides that button and centres the left one. Both buttons share a single
 * listener, and onStart fixes the window size from dimension resources.
 */
package com.pelravo.js_view_app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelravo.js_view_app.R;

/**
 * 带标题、内容、错误码和左右按钮的对话框
 */
public class PopupDialog extends Dialog {
    /**
     * 对话框标题
     */
    private String mTitle;
    /**
     * 对话框内容
     */
    private String mContent;
    /**
     * 左侧按钮
     */
    private String mLeftBtn;
    /**
     * 右侧按钮
     */
    private String mRightBtn;
    /**
     * 错误码
     */
    private int mErrorCode;
    /**
     * 按钮点击事件监听
     */
    private View.OnClickListener mOnBtnClickListener;
    /**
     * 主页面
     */
    private View view;

    /**
     * Each constructor only forwards to Dialog; the texts, code and listener come from the
     * setters.
     */
    public PopupDialog(@NonNull Context context) {
        super(context);
    }

    public PopupDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public PopupDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 设置对话框左侧按钮文字
     */
    public void setLeftBtn(String btn) {
        this.mLeftBtn = btn;
    }

    /**
     * 设置对话框右侧按钮文字
     */
    public void setRightBtn(String btn) {
        this.mRightBtn = btn;
    }

    /**
     * 设置对话框左侧按钮文字
     */
    public void setLeftBtn(int resourceId) {
        // Resource ids are resolved to strings at once using the dialog's context, so an unknown
        // id fails here rather than at display.
        mLeftBtn = getContext().getResources().getString(resourceId);
    }

    /**
     * 设置对话框右侧按钮文字
     */
    public void setRightBtn(int resourceId) {
        mRightBtn = getContext().getResources().getString(resourceId);
    }

    /**
     * 设置对话框监听事件
     */
    public void setOnBtnClickListener(View.OnClickListener listener) {
        this.mOnBtnClickListener = listener;
    }

    /**
     * 设置对话框内容
     */
    public void setContent(String content) {
        this.mContent = content;
    }

    /**
     * 设置对话框内容
     */
    public void setContent(int resourceId) {
        mContent = getContext().getResources().getString(resourceId);
    }

    /**
     * 设置对话框标题
     */
    public void setTitle(String title) {
        // This overload takes a String and only stores it; Dialog's own title is not set, and the
        // window has no title feature anyway.
        this.mTitle = title;
    }

    /**
     * 设置对话框标题
     */
    @Override
    public void setTitle(int resourceId) {
        // Overrides Dialog's version to store the resolved text for the layout instead of setting
        // the window title.
        mTitle = getContext().getResources().getString(resourceId);
    }

    /**
     * 设置错误码
     */
    public void setErrorCode(int errorCode) {
        // Defaults to 0, so a dialog without an error code still shows " code:0".
        mErrorCode = errorCode;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        view = LayoutInflater.from(this.getContext()).inflate(R.layout.jsv_dialog_popup, null);
        TextView title = view.findViewById(R.id.dialog_title);
        TextView content = view.findViewById(R.id.dialog_content);
        TextView leftBtn = view.findViewById(R.id.btn_left);
        TextView rightBtn = view.findViewById(R.id.btn_right);
        title.setText(mTitle);
        content.setText(mContent);
        // For example, content "Load failed" with error -2 is displayed as "Load failed code:-2".
        content.append(" code:" + mErrorCode);
        leftBtn.setText(mLeftBtn);
        // A null or empty right text hides that button and centres the left one with zero margin.
        // This relies on the left button sitting in a RelativeLayout.
        if (TextUtils.isEmpty(mRightBtn)) {
            rightBtn.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftBtn.getLayoutParams();
            lp.leftMargin = 0;
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            leftBtn.setLayoutParams(lp);
        } else {
            rightBtn.setText(mRightBtn);
        }
        // Both buttons get the same listener, which receives the clicked view to tell left from
        // right.
        leftBtn.setOnClickListener(mOnBtnClickListener);
        rightBtn.setOnClickListener(mOnBtnClickListener);
        setContentView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized in onStart from the jsv_x462 and jsv_y284 dimensions, truncated to
        // whole pixels.
        float width = view.getResources().getDimension(R.dimen.jsv_x462);
        float height = view.getResources().getDimension(R.dimen.jsv_y284);
        getWindow().setLayout((int) width, (int) height);
    }
}
