/*
 * Callback interface that hands a ServiceConnector result to its implementer.
 */
package com.solvetra.jsview;

public interface InfoListener {
    void onResult(ServiceConnector result);
}
