/*
 * Makes every NetworkInfo under Robolectric report a type name derived from its type, instead of
 * none.
 */
package host;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's network as a device has it: Robolectric's default active network is connected but
 * has no type name, which the app reads. Named in robolectric.properties for every run.
 */
@Implements(NetworkInfo.class)
public class TypedNetworkInfo extends ShadowNetworkInfo {
    @Implementation
    protected String getTypeName() {
        // getNetworkTypeName maps the type constant to its name; for example, TYPE_WIFI gives
        // "WIFI".
        return ConnectivityManager.getNetworkTypeName(getType());
    }
}
