package com.solvetra.data_collector_http;

public final class R {

    public static final class string {

        public static final int app_name = 2131361792;

        private string() {
        }
    }

    private R() {
    }
}
