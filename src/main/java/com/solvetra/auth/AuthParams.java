package com.solvetra.auth;

import android.content.Context;

/**
 * What the app passes to the licence check: its context and its market channel.
 */
public class AuthParams {
    public Context context;
    public String market;
    public String marketChild;
}
