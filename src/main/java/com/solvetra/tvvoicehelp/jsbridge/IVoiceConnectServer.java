/*
 * Declares the host-side operations the voice bridge hands off from scripts: the host context,
 * connected client names, microphone focus, the registration list and event relaying.
 */
package com.solvetra.tvvoicehelp.jsbridge;

import android.content.Context;

import com.solvetra.tvvoicehelp.RegisterInfo;

import java.util.List;
import java.util.Set;

public interface IVoiceConnectServer {

    Context getContext();

    Set<String> getClientList();

    void setMicFocus(String pkg, String callbackKey);

    List<RegisterInfo> getRegisterList();

    String onEvent(int event, String eventData, String pkg, String appletName, String key);
}
