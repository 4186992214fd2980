/*
 * Defers a CoreSyncer loading step as a Runnable. Kind 0 calls loadCoreInfoDeferred and any other
 * kind calls loadEmbeddedCore, both with the owner, key and callback given to the constructor.
 */
package com.solvetra.jsview;

public final class DeferredTask implements Runnable {
  public DeferredTask(final CoreSyncer owner, final String key, final CoreSyncer.SyncCallback callback,
                      final int kind) {
    this.kind = kind;
    this.owner = owner;
    this.key = key;
    this.callback = callback;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0: {
        CoreSyncer.loadCoreInfoDeferred(owner, key, callback);
        return;
      }
      default: {
        CoreSyncer.loadEmbeddedCore(owner, key, callback);
        return;
      }
    }
  }

  public final int kind;
  public final String key;
  public final CoreSyncer.SyncCallback callback;
  public final CoreSyncer owner;
}
