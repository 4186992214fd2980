package com.solvetra.auth;

public final class R {
    private R() {}
}
