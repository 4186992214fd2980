/*
 * Routes a loader acknowledgement back into CoreSyncer. Kind 0 forwards it to
 * unbindCoreServiceWhenIdle and any other kind to unbindCoreService, each time with the stored
 * owner and connector plus the ackInfo just received.
 */
package com.solvetra.jsview;

import com.solvetra.jsview.loader.client.LoaderClient;

public final class AckCallbackAdapter implements LoaderClient.AsyncCallback {
  public AckCallbackAdapter(final int kind, final ServiceConnector connector, final CoreSyncer owner) {
    this.kind = kind;
    this.owner = owner;
    this.connector = connector;
  }

  @Override
  public final void onAck(final LoaderClient.AckInfo ackInfo) {
    switch (this.kind) {
      case 0: {
        CoreSyncer.unbindCoreServiceWhenIdle(owner, connector, ackInfo);
        return;
      }
      default: {
        CoreSyncer.unbindCoreService(owner, connector, ackInfo);
        return;
      }
    }
  }

  public final int kind;
  public final ServiceConnector connector;
  public final CoreSyncer owner;
}
