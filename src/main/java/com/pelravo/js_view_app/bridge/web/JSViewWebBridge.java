/*
 * Lets page JavaScript open, focus, unfocus and close WebViews laid over the JSViewItem area, each
 * named by an integer key that openWeb hands out. JavascriptInterface methods run on a WebView
 * background thread, so every view change is posted to a main-looper Handler and happens later.
 * For that reason openWeb returns its key before the view exists. Positions arrive in design units
 * and are scaled to the area's real width before being passed on. The class also builds pressed
 * and focused state drawables from JSON and maps Android key codes to JavaScript key codes.
 */
package com.pelravo.js_view_app.bridge.web;

import web.WebViewOpener;
import web.WebViewTask;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelravo.js_view_app.view.JSViewItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSViewWebBridge {
    private static final String TAG = "JSViewWebBridge";
    /**
     * Bound to the main looper, so posted tasks touch views on the UI thread no matter which
     * thread called the bridge.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Table from key to WebView; release detaches every view it holds from area and then empties
     * it.
     */
    public final SparseArray<WebView> webViewSparseArray = new SparseArray<>();
    /**
     * Next key to hand out; starts at 0 and grows by one for each openWeb call whose position JSON
     * parses.
     */
    private int index;

    public JSViewItem area;

    public JSViewWebBridge(JSViewItem area) {
        this.area = area;
    }

    /**
     * Builds one rounded-rectangle fill from a state entry. color must be a string
     * Color.parseColor accepts, and a bad value throws IllegalArgumentException, which is not a
     * JSONException. Without cornerRadius the radii stay null and RoundRectShape draws square
     * corners.
     */
    private static ShapeDrawable createShapeDrawable(JSONObject jsonObject) throws JSONException {
        String color = jsonObject.getString("color");
        int drawableColor = Color.parseColor(color);
        float[] outerRadii = null;
        if (jsonObject.has("cornerRadius")) {
            double radius = jsonObject.getDouble("cornerRadius");
            // Eight values, because RoundRectShape takes an x and a y radius for each of the four
            // corners; all are set to the same radius.
            outerRadii =
                    new float[] {
                        (float) radius, (float) radius,
                        (float) radius, (float) radius,
                        (float) radius, (float) radius,
                        (float) radius, (float) radius,
                    };
        }

        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setShape(new RoundRectShape(outerRadii, null, null));
        drawable.getPaint().setColor(drawableColor);
        return drawable;
    }

    /**
     * Requires a states array. Entries are added in array order, and StateListDrawable picks the
     * first state set that matches, so earlier entries take priority.
     */
    public static StateListDrawable createStateListDrawable(JSONObject webOptions)
            throws JSONException {
        StateListDrawable stateListDrawable = new StateListDrawable();
        JSONArray statesArray = webOptions.getJSONArray("states");

        for (int i = 0; i < statesArray.length(); i++) {
            JSONObject stateObject = statesArray.getJSONObject(i);
            String state = stateObject.getString("state");
            int androidState = parseState(state);

            ShapeDrawable drawable = createShapeDrawable(stateObject);

            stateListDrawable.addState(new int[] {androidState}, drawable);
        }
        return stateListDrawable;
    }

    /**
     * Only pressed and focused are recognized; any other name yields -1, which goes into the state
     * set unchanged.
     */
    private static int parseState(String state) {
        switch (state) {
            case "pressed":
                return android.R.attr.state_pressed;
            case "focused":
                return android.R.attr.state_focused;
            default:
                return -1;
        }
    }

    @JavascriptInterface
    public void closeWeb(int key) {
        handler.post(new WebViewTask(this, key, 0));
    }

    @JavascriptInterface
    public void focusWeb(int key) {
        Log.d(TAG, "focusWeb key = " + key);
        handler.post(new WebViewTask(this, key, 1));
    }

    @JavascriptInterface
    public int openWeb(String param, String position, String options) {

        // position must hold integer x, y, h, w, designW and designH. If any is missing or the
        // string is not JSON, the key counter is left untouched and -1 is returned.
        try {
            JSONObject jsonObject = new JSONObject(position);
            int x = jsonObject.getInt("x");
            int y = jsonObject.getInt("y");
            int h = jsonObject.getInt("h");
            int w = jsonObject.getInt("w");
            int designW = jsonObject.getInt("designW");
            jsonObject.getInt("designH");
            int startWidth = area.getWidth();
            area.getHeight();

            // All coordinates are scaled by the width ratio of the design.
            float factor = (float) startWidth / designW;

            final int key = index++;
            Log.d(TAG, "openWeb key = " + key);
            // Example: an area width of 1920 and a designW of 1280 give a factor of 1.5, so x 100
            // becomes 150 and w 333 becomes 499, because the int cast truncates 499.5. A designW
            // of 0 makes the factor infinite. Arguments go to WebViewOpener in the order width,
            // height, y, x.
            handler.post(
                    new WebViewOpener(
                            this,
                            options,
                            key,
                            (int) (w * factor),
                            (int) (h * factor),
                            (int) (y * factor),
                            (int) (x * factor),
                            param));
            return key;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Removes views directly rather than through handler, so it has to run on the main thread.
     * After it, the table forgets every issued key, though index keeps counting.
     */
    public void release() {
        for (int i = 0; i < webViewSparseArray.size(); i++) {
            WebView webView = webViewSparseArray.valueAt(i);
            area.removeView(webView);
        }
        webViewSparseArray.clear();
    }

    @JavascriptInterface
    public void unFocusWeb(int key) {
        // The key is ignored; focus always returns to area itself.
        handler.post(
                () -> {
                    area.requestFocus();
                });
    }

    // Maps an Android key code to the matching JavaScript key code, or 0 if there is none.
    public static int toJSKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                return 36;
            case KeyEvent.KEYCODE_BACK:
                return 8;
            case KeyEvent.KEYCODE_TAB:
                return 9;
            case KeyEvent.KEYCODE_SPACE:
                return 32;
            case KeyEvent.KEYCODE_ENTER:
                return 13;
            case KeyEvent.KEYCODE_DEL:
                return 46;
            case KeyEvent.KEYCODE_PAGE_UP:
                return 33;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                return 34;
            case KeyEvent.KEYCODE_ESCAPE:
                return 27;
            case KeyEvent.KEYCODE_INSERT:
                return 45;
            case KeyEvent.KEYCODE_DPAD_UP:
                return 38;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return 40;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return 37;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return 39;
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_NUMPAD_0:
                return 48;
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_NUMPAD_1:
                return 49;
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_NUMPAD_2:
                return 50;
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_NUMPAD_3:
                return 51;
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_NUMPAD_4:
                return 52;
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_NUMPAD_5:
                return 53;
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_NUMPAD_6:
                return 54;
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_NUMPAD_7:
                return 55;
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_NUMPAD_8:
                return 56;
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_NUMPAD_9:
                return 57;
        }

        // Letter key codes are consecutive, so the offset from KEYCODE_A gives 65 to 90; for
        // example KEYCODE_C, two past A, becomes 67. Anything unmatched falls through to 0.
        if (KeyEvent.KEYCODE_A <= keyCode && keyCode <= KeyEvent.KEYCODE_Z) {
            return 65 + (keyCode - KeyEvent.KEYCODE_A);
        }
        return 0;
    }
}
