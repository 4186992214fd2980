package com.solvetra.tvvoicehelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import voice.VoiceServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class VoiceConnectClientTest {

    @Test
    public void bindsRegistersReceivesEventsAndUnbinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VoiceServiceStandIn service = new VoiceServiceStandIn();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.solvetra.tvvoicehelp", "com.solvetra.tvvoicehelp.services.VoiceConnectService"), service);
        List<String> events = new ArrayList<>();
        VoiceConnectClient client = VoiceConnectClient.Companion.getINSTANCE();
        client.setVoiceConnectCallback(new VoiceConnectClient.VoiceConnectCallback() {
            @Override
            public String onEvent(int eventType, String params, String skillName, String appletName) {
                events.add(eventType + ":" + params);
                return null;
            }

            @Override
            public void onPcmData(String audioName, byte[] audioData, int audioLen, int audioState) {
            }

            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onDisconnect() {
                events.add("disconnected");
            }
        });

        // Registered before the binding exists: kept and sent once connected.
        assertEquals(-1, client.registerEvent(VoiceConnect.VOICE_EVENT_ASR, "{}", "search", "home", "k1"));
        client.connect(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.isConnected());
        assertEquals(1, service.registrations.size());
        assertEquals("k1", service.registrations.get(0)[4]);

        service.sendEvent(VoiceConnect.VOICE_EVENT_ASR, "{\"text\":\"hi\"}", app.getPackageName(), "Main");
        client.playTts("hello", app.getPackageName(), "Main");
        assertEquals(List.of("hello"), service.spoken);

        client.disconnect(app);
        assertFalse(client.isConnected());
        assertTrue(service.registrations.isEmpty());
        assertEquals(List.of("connected", "1:{\"text\":\"hi\"}", "disconnected"), events);
    }
}
