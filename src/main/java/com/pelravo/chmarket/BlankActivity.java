/*
 * An activity that ends itself in onCreate without setting any content, so starting it is all it
 * is used for.
 */
package com.pelravo.chmarket;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by the popup service before a warmed mini app is shown, so that the app's task comes to
 * the front. It is transparent, shows nothing and closes at once.
 */
public class BlankActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
