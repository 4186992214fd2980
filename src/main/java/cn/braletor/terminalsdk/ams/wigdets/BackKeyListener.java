/*
 * Handles the back key on the error window's button by level. At level 3 the key is consumed, so
 * the countdown window cannot be left. At levels 1 and 2 the window's dialog reference is cleared
 * and the key is left unhandled, so a dismissal that follows finds no reference and runs
 * dismissWindow.
 */
package cn.braletor.terminalsdk.ams.wigdets;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.braletor.terminalsdk.bean.AmsAuthResultBean;

final class BackKeyListener implements View.OnKeyListener {
    public BackKeyListener(AmsShowErrorWindow owner, AmsAuthResultBean authResult) {
        this.owner = owner;
        this.authResult = authResult;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.d(owner.getTag(), "keyCode---->" + keyCode + ";event.getAction()----->" + event.getAction());
        Log.d(owner.getTag(), "KeyEvent.KEYCODE_BACK---->" + 4);
        // Key code 4 is KEYCODE_BACK; both its down and up events reach here.
        if (keyCode == 4) {
            if (authResult.getLevel() == 3) {
                return true;
            } else if (authResult.getLevel() == 2 || authResult.getLevel() == 1) {
                owner.setFloatDialog(null);
            }
        }
        return false;
    }

    private final AmsShowErrorWindow owner;
    private final AmsAuthResultBean authResult;
}
