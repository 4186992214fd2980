package com.solvetra.auth;

public interface AuthCallback {
    void onAuthResult(AuthResult result);
}
