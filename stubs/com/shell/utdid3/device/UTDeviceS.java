/*
 * Returns a stored id, first made from 18 random bytes in URL-safe Base64.
 */
package com.shell.utdid3.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/*
 * Stand-in for the device-id (utdid) library: a random id made once and kept in this app's
 * preferences, so the same device keeps the same id.
 */
public class UTDeviceS {
    public static synchronized String getUtdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("utdid_stand_in", Context.MODE_PRIVATE);
        String utdid = prefs.getString("utdid", null);
        if (utdid == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            utdid = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
            prefs.edit().putString("utdid", utdid).commit();
        }
        return utdid;
    }
}
