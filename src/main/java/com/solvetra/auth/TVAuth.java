package com.solvetra.auth;

/**
 * A TV licence provider, found by SeldaNixTVAuth through ServiceLoader.
 */
public interface TVAuth {
    void auth(AuthParams params, AuthCallback callback);

    void appEnd(int result);
}
