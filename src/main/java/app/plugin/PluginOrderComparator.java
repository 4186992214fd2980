package app.plugin;

import model.PluginEntity;

import java.util.Comparator;

/** Orders plugins by descending last load time. */
public final class PluginOrderComparator implements Comparator {
    public PluginOrderComparator() {
    }

    /**
     * The latest loaded sorts first. Each argument must be a PluginEntity or a ClassCastException is
     * thrown.
     */
    public final int compare(Object first, Object second) {
        long firstPriority = ((PluginEntity) first).lastLoadTime;
        long secondPriority = ((PluginEntity) second).lastLoadTime;
        return firstPriority > secondPriority ? -1 : firstPriority < secondPriority ? 1 : 0;
    }
}
