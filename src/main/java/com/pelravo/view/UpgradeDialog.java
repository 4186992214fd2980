/*
 * Shows an upgrade prompt built from a JSON version description. setUpgradeInfo must run before
 * the dialog is shown, because onCreate reads the mode to pick the layout and initView reads the
 * parsed JSON. Confirming opens UpgradeDownloadActivity with the download URL and cancels the
 * dialog; cancelling only closes it.
 */
package com.pelravo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelravo.chmarket.R;

public class UpgradeDialog extends Dialog {
    private static final String TAG = "upgrade";
    private String mDownloadUrl;
    private int mUpgradeMode;
    /**
     * Parsed in setUpgradeInfo; initView reads its version and detail keys.
     */
    private JSONObject mVersionInfo;
    /**
     * The inflated root is kept so onStart can find the confirm button again after onCreate.
     */
    private View mWindowView;

    public UpgradeDialog(@NonNull Context context) {
        super(context);
    }

    private void initView(View view) {
        TextView textView = (TextView) view.findViewById(R.id.upgrade_title);
        TextView textView2 = (TextView) view.findViewById(R.id.upgrade_info);
        Button button = (Button) view.findViewById(R.id.upgrade_confirm);
        Button button2 = (Button) view.findViewById(R.id.upgrade_cancel);
        // The version value fills the placeholder of the title format string.
        textView.setText(String.format("发现新版本%s", new Object[]{this.mVersionInfo.getString("version")}));
        textView2.setText(this.mVersionInfo.getString("detail"));
        // The confirm and cancel buttons each get a listener bound to this dialog, with code 0 for
        // confirm and 1 for cancel.
        button.setOnClickListener(new UpgradeDialogClickListener(this, 0));
        // The cancel button is optional, so a layout without it still works with only the confirm
        // listener.
        if (button2 != null) {
            button2.setOnClickListener(new UpgradeDialogClickListener(this, 1));
        }
    }

    public final void onConfirmClick(View view) {
        Intent intent = new Intent(getContext(), UpgradeDownloadActivity.class);
        intent.putExtra("downloadUrl", this.mDownloadUrl);
        getContext().startActivity(intent);
        cancel();
    }

    public final void onCancelClick(View view) {
        cancel();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        getWindow().setBackgroundDrawableResource(17170445);
        LayoutInflater from = LayoutInflater.from(getContext());
        int width = 0;
        int height = 0;
        // Mode 1 picks the compact layout and any other mode picks the second one. Each layout has
        // its own width and height dimension resources, truncated to int and applied to the window
        // only after setContentView.
        if (this.mUpgradeMode == 1) {
            View inflate = from.inflate(R.layout.jsv_layout_upgrade, (ViewGroup) null);
            this.mWindowView = inflate;
            width = (int) inflate.getResources().getDimension(R.dimen.jsv_x524);
            height = (int) this.mWindowView.getResources().getDimension(R.dimen.jsv_y336);
        } else {
            View inflate2 = from.inflate(R.layout.jsv_layout_upgrade2, (ViewGroup) null);
            this.mWindowView = inflate2;
            width = (int) inflate2.getResources().getDimension(R.dimen.jsv_x1280);
            height = (int) this.mWindowView.getResources().getDimension(R.dimen.jsv_y720);
        }
        // initView runs before setContentView, so text and listeners are in place when the view is
        // attached.
        initView(this.mWindowView);
        this.mWindowView.setFocusable(true);
        setContentView(this.mWindowView);
        getWindow().setLayout(width, height);
        getWindow().setFlags(16777216, 16777216);
        getWindow().setType(2);
    }

    @Override
    public void onStart() {
        // Focus moves to the confirm button every time the dialog starts, so a key press defaults
        // to upgrading.
        super.onStart();
        ((Button) this.mWindowView.findViewById(R.id.upgrade_confirm)).requestFocus();
    }

    public void setUpgradeInfo(String versionInfo, int upgradeMode) {
        this.mUpgradeMode = upgradeMode;
        // The download URL is read once from the downloadurl key and passed on when the user
        // confirms.
        JSONObject parseObject = JSON.parseObject(versionInfo);
        this.mVersionInfo = parseObject;
        this.mDownloadUrl = parseObject.getString("downloadurl");
    }

    public UpgradeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public UpgradeDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener onCancelListener) {
        super(context, cancelable, onCancelListener);
    }
}
