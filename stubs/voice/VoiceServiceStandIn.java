package voice;

import android.os.RemoteException;

import com.solvetra.tvvoicehelp.services.IVoiceConnect;
import com.solvetra.tvvoicehelp.services.IVoiceConnectCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TV voice service (com.solvetra.tvvoicehelp/.services.VoiceConnectService), an
 * app of its own on a real TV. The host (start command, tests) hands this binder to Robolectric's
 * service binding. It records the registrations and spoken texts it receives and can send a voice
 * event back through the callback the client set; it recognises no speech.
 */
public class VoiceServiceStandIn extends IVoiceConnect.Stub {

    /** One registerEvent call: event, params, skill name, applet name, key. */
    public final List<String[]> registrations = new ArrayList<>();
    public final List<String> spoken = new ArrayList<>();
    private IVoiceConnectCallback callback;

    @Override
    public synchronized void setVoiceConnectCallback(IVoiceConnectCallback cb) {
        callback = cb;
    }

    @Override
    public synchronized int registerEvent(int event, String params, String skillName, String appletName, String key) {
        registrations.add(new String[] {String.valueOf(event), params, skillName, appletName, key});
        return 0;
    }

    @Override
    public synchronized int unregisterEvent(int event, String params, String skillName, String appletName, String key) {
        registrations.removeIf(r -> r[0].equals(String.valueOf(event)) && java.util.Objects.equals(r[4], key));
        return 0;
    }

    @Override
    public int tts(String text, String packageName, String className) {
        spoken.add(text);
        return 0;
    }

    @Override
    public int setParams(String keys, String values, String packageName) {
        return 0;
    }

    @Override
    public int getParams(String keys, String packageName, String className) {
        return 0;
    }

    @Override
    public int inputAsrText(String text, String packageName, String className) throws RemoteException {
        return sendEvent(1, "{\"text\":\"" + text + "\"}", packageName, className) == null ? 0 : 1;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /** Sends a voice event to the client, as the service does when the user speaks. */
    public String sendEvent(int eventType, String params, String packageName, String className) throws RemoteException {
        IVoiceConnectCallback cb;
        synchronized (this) {
            cb = callback;
        }
        return cb == null ? null : cb.onEvent(eventType, params, packageName, className);
    }
}
