// Stand-in for the Samsung Accessory SDK's SASocket (a device framework, not served): the link to one connected peer.
package com.samsung.android.sdk.accessory;

import java.io.IOException;

public abstract class SASocket {
    SAPeerAgent peer;

    protected SASocket(String name) {
    }

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);

    public void send(int channelId, byte[] data) throws IOException {
        SAPeerAgent to = peer;
        if (to == null) throw new IOException("not connected");
        to.received.add(new SAPeerAgent.Message(channelId, new String(data)));
    }
}
