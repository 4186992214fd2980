/*
 * Builds a PopupDialog in a fresh Robolectric activity, with the title, content and left button
 * taken from string resources and the right button from a plain String. The tests check the texts
 * shown, including the error code added to the content. They also check the layout when the right
 * text is null: the right button is GONE and the left one sits centred with no left margin.
 */
package com.pelravo.js_view_app.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelravo.js_view_app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The retry/quit popup on its layout (jsv_dialog_popup). */
@RunWith(RobolectricTestRunner.class)
public class PopupDialogTest {

    /**
     * Every test gets its own activity, so dialogs never share a window; the error code is always
     * -5.
     */
    private PopupDialog show(String rightButton) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupDialog dialog = new PopupDialog(activity);
        dialog.setTitle(R.string.jsv_app_load_fail);
        dialog.setContent(R.string.jsv_load_fail_tips);
        dialog.setLeftBtn(R.string.jsv_retry);
        dialog.setRightBtn(rightButton);
        dialog.setErrorCode(-5);
        dialog.show();
        return dialog;
    }

    @Test
    public void showsTitleContentWithCodeAndBothButtons() {
        // The right button text is passed as a literal String, not a resource id.
        PopupDialog dialog = show("退出");
        TextView title = dialog.findViewById(R.id.dialog_title);
        TextView content = dialog.findViewById(R.id.dialog_content);
        TextView right = dialog.findViewById(R.id.btn_right);
        assertEquals("加载失败", title.getText().toString());
        // The content is the jsv_load_fail_tips text followed by " code:" and the error code, -5
        // here.
        assertEquals("应用加载失败，请检查网络后重试 code:-5", content.getText().toString());
        assertEquals("重试", ((TextView) dialog.findViewById(R.id.btn_left)).getText().toString());
        assertEquals("退出", right.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
    }

    @Test
    public void withoutRightTextTheLeftButtonIsCentredAlone() {
        // A null right text is the case that hides the right button.
        PopupDialog dialog = show(null);
        TextView left = dialog.findViewById(R.id.btn_left);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) left.getLayoutParams();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_right).getVisibility());
        // The left button's left margin is zeroed, so it does not stay offset from the spot the
        // right button left.
        assertEquals(0, lp.leftMargin);
        // The left button gets the CENTER_HORIZONTAL rule, which places it in the middle on its
        // own.
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
    }
}
