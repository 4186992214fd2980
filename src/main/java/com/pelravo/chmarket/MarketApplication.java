/*
 * Runs once in each process before any component: it sets up crash reporting, network-state
 * tracking and the mini-app framework. It then writes into the framework's config the
 * version-check URL and the BI server, which later code reads back.
 */
package com.pelravo.chmarket;

import android.app.Application;

import cn.seldanix.process_utils.NetConnectionHelper;

import com.pelravo.js_view_app.JSViewApp;
import com.solvetra.data_collector_http.DataCollector;
import com.solvetra.jsview.JsView;
import com.solvetra.sentry.SentryAndroidSeldaNix;

/**
 * Process-wide set-up, the same in every process of the app (launcher, sub pages, popup service,
 * core loader, data service).
 */
public class MarketApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SentryAndroidSeldaNix.init(this);
        // Before any page: activities forward onResume to NetConnectionHelper before their page
        // may have been created.
        NetConnectionHelper.doInit(this);
        // Hands the framework the Application context that its URL parsers are later built with.
        JSViewApp.getInstance().init(this);
        // The server MainActivity.checkVersion asks for a newer version of the app.
        JSViewApp.getInstance().setConfig("versionCheckUrl", getString(R.string.jsv_version_check_url));
        // The BI server of the core's reports (COMMON) and of the plugins' H5 events.
        String biUrl = getString(R.string.jsv_bi_url);
        // One string resource feeds both the core's BI server and the collector's H5 API below.
        JsView.setBiServer(biUrl);
        DataCollector.getInstance().setApi(DataCollector.H5CENTER, biUrl);
    }
}
