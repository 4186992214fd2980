/*
 * Keeps the Messenger of each named client and sends messages to them. Async acks go to the one
 * client named in the request as message 2, with "id", "seq" and "data". Events go to every
 * registered client as message 1, with "name" and "params". A failed send is logged and does not
 * stop the caller.
 */
package com.solvetra.jsview.loader.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import util.CommonUtils;

import java.util.HashMap;
import java.util.Iterator;

public class MessengerManager {
    /**
     * Keyed by client name; a client that failed to receive a message is not removed.
     */
    HashMap<String, Messenger> clients = new HashMap<>();

    /**
     * Registering an existing name replaces its Messenger, so only the latest listener gets acks
     * and events.
     */
    public void registerClient(String clientName, IBinder impl) {
        if (clientName != null || impl != null) {
            Messenger messenger = new Messenger(impl);
            clients.put(clientName, messenger);
            return;
        }

        Log.e("MessengerManager", "Invalid params client_name=" + clientName + " binder=" + impl);
    }

    public void sendAsyncAck(AsyncApiManager.AsyncCallRequest req, Bundle ackParams) {
        // An ack for a client that never registered is logged and dropped.
        Messenger receiver = clients.get(req.clientName);
        CommonUtils.appendAndLog(new StringBuilder("sendAsyncCallAck: reply ack client_name="), req.clientName, "MessengerManager");
        if (receiver == null) {
            CommonUtils.appendAndLog(new StringBuilder("Lost messenger for name="), req.clientName, "MessengerManager");
            return;
        }

        // The client matches this reply to its call by "id" and "seq", since async acks can arrive
        // out of order.
        Bundle result = new Bundle();
        result.putString("id", req.commandId);
        result.putInt("seq", req.seq);
        result.putBundle("data", ackParams);

        Message msg = new Message();
        msg.what = 2;
        msg.setData(result);

        try {
            receiver.send(msg);
        } catch (RemoteException error) {
            Log.e("MessengerManager", "Lost connection warning:", error);
        }
    }

    /**
     * Does nothing when no client is registered, so events fired before any registration are lost.
     */
    public void fireEvent(String eventName, Bundle eventData) {
        if (clients.isEmpty()) {
            Log.d("MessengerManager", "no target to fire event.");
            return;
        }

        Log.d("MessengerManager", "fireEvent name=" + eventName);
        Bundle customEvent = new Bundle();
        customEvent.putString("name", eventName);
        customEvent.putBundle("params", eventData);

        Message msg = new Message();
        msg.what = 1;
        msg.setData(customEvent);
        Iterator<String> iterator = clients.keySet().iterator();
        while (iterator.hasNext()) {
            String clientName = iterator.next();
            Messenger receiver = clients.get(clientName);

            // A RemoteException from one client is logged and the loop goes on, so the other
            // clients still get the event.
            try {
                receiver.send(msg);
            } catch (RemoteException error) {
                CommonUtils.logDebug("Lost connect for client=", clientName, "MessengerManager");
            }
        }
    }
}
