package com.solvetra.cibnauth;

public final class R {
    private R() {}
}
