/*
 * Turns both outcomes of the licence check into an AuthResult for the stored callback. The success
 * code passes through unchanged, and an error becomes ERROR_CODE.
 */
package callback;

import cn.braletor.terminalsdk.ams.AmsAuthLisitener;

import com.solvetra.auth.AuthCallback;
import com.solvetra.auth.AuthResult;

/**
 * Hands the AMS licence result to the TV auth caller: the code the check ended with, as it is.
 * An error means the check was not passed, so it is handed on as ERROR_CODE, never as 0.
 */
public class AmsAuthCallback implements AmsAuthLisitener {

    public static final int ERROR_CODE = -1;

    /**
     * May be null, in which case both results are dropped.
     */
    private final AuthCallback callback;

    public AmsAuthCallback(AuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String msg) {
        // msg is not passed on; only the code reaches the caller.
        deliver(code);
    }

    @Override
    public void onError(String msg) {
        // The error message is dropped, so the caller sees only -1.
        deliver(ERROR_CODE);
    }

    private void deliver(int code) {
        if (callback != null) {
            // A fresh AuthResult each time, with only the result code set.
            AuthResult result = new AuthResult();
            result.setResultCode(code);
            callback.onAuthResult(result);
        }
    }
}
