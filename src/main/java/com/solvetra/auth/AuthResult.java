/*
 * Holds one int; a new instance reads 0 until setResultCode is called.
 */
package com.solvetra.auth;

/**
 * The outcome of the licence check. Result code 0 lets the app through.
 */
public class AuthResult {
    private int resultCode;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
