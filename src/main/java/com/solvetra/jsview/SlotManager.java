/*
 * Keeps one CoreSlot per version string under a lock. It also records the first slot created, the
 * ant version shared by all cores in the process and the handler given to new slots. Loaded cores
 * receive its two static callbacks as Method objects and use them to queue work on a slot until
 * that slot's core info is set.
 */
package com.solvetra.jsview;

import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public class SlotManager {
    private Object lock = new Object();
    private HashMap<String, CoreSlot> mSlots = new HashMap<>();
    private Method runOnViewReadyMethod = null;
    CoreSlot firstSlot = null;
    String antVersion = null;
    private Handler handler = null;

    /**
     * Passed to cores that support preloadWithAnt. slotObj must be the CoreSlot given to that
     * call, or the cast throws.
     */
    @CalledByReflect
    public static void staticRunOnViewReady(Object slotObj, Runnable task) {
        CoreSlot slot = (CoreSlot)slotObj;
        slot.runWhenCoreReady(task);
    }

    /**
     * Used by older cores that get no slot reference, so their work always goes to the first slot
     * created.
     */
    @CalledByReflect
    public static void staticNoTargetOnViewReady(Runnable task) {
        PluginManager.instance.getHandlerHolder().firstSlot.runWhenCoreReady(task);
    }

    /**
     * Accepts only versions whose part before the first underscore parses to a positive int. For
     * example, "123_abc" is accepted, while "0_x" and "abc" return null, and a version that
     * already has a slot also returns null.
     */
    public CoreSlot createSlot(String version) {
        try {
            String sub = version.contains("_") ? version.substring(0, version.indexOf("_")) : version;
            int temp = Integer.parseInt(sub);
            if (temp <= 0) {
                Log.e("SlotManager", "failed to get version int with " + version);
                return null;
            }
        }
        catch (Exception e) {
            Log.e("SlotManager", "format error with " + version, e);
            return null;
        }

        synchronized(lock) {
            if (mSlots.containsKey(version)) {
                Log.e("SlotManager", "Error: duplicated createSlot");
                return null;
            }
            // Each slot keeps the handler it is built with, so setHandler must be called before
            // the slots are created.
            CoreSlot slot = new CoreSlot(version, this, handler);
            mSlots.put(version, slot);

            if (firstSlot == null) {
                firstSlot = slot;
            }
            return slot;
        }
    }

    public Method getRunOnViewReadyMethod() {
        // Cached after the first lookup, whereas getNoTargetOnViewReadyMethod looks its method up
        // on every call.
        if (runOnViewReadyMethod == null) {
            try {
                runOnViewReadyMethod = SlotManager.class.getDeclaredMethod("staticRunOnViewReady"
                        , Object.class
                        , Runnable.class);
                runOnViewReadyMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.e("SlotManager", "Error:", e);
            }
        }
        return runOnViewReadyMethod;
    }

    public CoreSlot getFirstSlot() {
        return firstSlot;
    }

    public Method getNoTargetOnViewReadyMethod() {
        Method onViewReadyMethod = null;
        try {
            onViewReadyMethod = SlotManager.class.getDeclaredMethod("staticNoTargetOnViewReady"
                    , Runnable.class);
            onViewReadyMethod.setAccessible(true);
        }
        catch (NoSuchMethodException e) {
            Log.e("SlotManager", "Error:", e);
        }

        return onViewReadyMethod;
    }

    public void setAntVersion(String version) {
        antVersion = version;
    }

    public String getAntVersion() {
        return antVersion;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public CoreSlot getSlot(String version) {
        synchronized(lock) {
            return mSlots.get(version);
        }
    }

    public boolean hasSlot(String version) {
        synchronized(lock) {
            return mSlots.containsKey(version);
        }
    }
}
