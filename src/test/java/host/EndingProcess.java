/*
 * Replaces Process.killProcess under Robolectric so that killing the test's own pid stops the
 * caller by throwing Ended, while ShadowProcess still records the kill.
 */
package host;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * The end of the process as a device has it: killing the own pid ends the process, so nothing
 * after that call runs (the code's System.exit included). Here the kill is recorded
 * (ShadowProcess.wasKilled) and the calling code stops with Ended, which the host (a test, the
 * start command) catches instead of the JVM ending. Named in robolectric.properties for every run.
 */
@Implements(Process.class)
public class EndingProcess extends ShadowProcess {
    @Implementation
    protected static void killProcess(int pid) {
        ShadowProcess.killProcess(pid);
        // Other pids are only recorded. Ended is an Error, so code that catches Exception on the
        // way up does not swallow it.
        if (pid == Process.myPid()) {
            throw new Ended(pid);
        }
    }

    /** Thrown where the process ended. */
    public static final class Ended extends Error {
        Ended(int pid) {
            super("process " + pid + " killed");
        }
    }
}
