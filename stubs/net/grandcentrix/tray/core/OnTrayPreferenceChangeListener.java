// Stand-in for the Tray library's (net.grandcentrix.tray, not on Maven Central) listener for
// changed preferences; only the member the code calls.
package net.grandcentrix.tray.core;

import java.util.Collection;

public interface OnTrayPreferenceChangeListener {

    void onTrayPreferenceChanged(Collection<?> items);
}
