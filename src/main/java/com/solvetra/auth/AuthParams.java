/*
 * Plain holder with public fields and no checks; any field may be left null.
 */
package com.solvetra.auth;

import android.content.Context;

/**
 * What a provider needs to run the licence check: the context and the channel (market, else
 * marketChild).
 */
public class AuthParams {
    public Context context;
    public String market;
    public String marketChild;
}
