package com.pelravo.js_view_app;

public interface MiniAppLifecycleCallback {
    void onAppCreate(MiniApp app);

    void onAppStart(MiniApp app);

    void onAppResume(MiniApp app);

    void onAppPause(MiniApp app);

    void onAppStop(MiniApp app);

    void onAppRelease(MiniApp app);
}
