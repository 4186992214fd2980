/*
 * Holds the arguments of a pending CoreSyncer connection request. When onResult delivers a
 * ServiceConnector, it hands them, together with that connector, to CoreSyncer.onServiceConnected
 * in a single call.
 */
package com.solvetra.jsview;

public final class ActionCallbackAdapter implements InfoListener {
  @Override
  public final void onResult(ServiceConnector connector) {
    CoreSyncer.onServiceConnected(owner, stage, mode, label, key, callback, connector);
  }

  public final CoreSyncer owner;
  public final ConnectState stage;
  public final int mode;
  public final String label;
  public final String key;
  public final CoreSyncer.SyncCallback callback;

  /**
   * All six values are fixed here, and the adapter keeps no other state.
   */
  public ActionCallbackAdapter(final CoreSyncer owner, final ConnectState stage, final int mode,
                               final String label, final String key, final SdkSyncListener callback) {
    this.owner = owner;
    this.stage = stage;
    this.mode = mode;
    this.label = label;
    this.key = key;
    this.callback = callback;
  }
}
