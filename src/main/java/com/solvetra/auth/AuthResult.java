package com.solvetra.auth;

/**
 * Result of the licence check; code 0 lets the app through.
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
