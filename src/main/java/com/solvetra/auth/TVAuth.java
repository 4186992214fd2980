/*
 * auth runs a check and answers through AuthCallback; appEnd hands the provider an int result.
 */
package com.solvetra.auth;

/**
 * A TV licence provider. SeldaNixTVAuth finds the implementation through ServiceLoader.
 */
public interface TVAuth {

    void auth(AuthParams params, AuthCallback callback);

    void appEnd(int result);
}
