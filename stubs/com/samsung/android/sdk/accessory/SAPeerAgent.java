// Stand-in for the Samsung Accessory SDK's SAPeerAgent (a device framework, not served): the paired watch, driven by
// tests. It authenticates by certificate with its key, sends text to its socket and keeps what the socket sends it.
package com.samsung.android.sdk.accessory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SAPeerAgent {
    private static final int AUTHENTICATION_TYPE_CERTIFICATE = 1548;

    public static class Message {
        public final int channelId;
        public final String text;

        Message(int channelId, String text) {
            this.channelId = channelId;
            this.text = text;
        }
    }

    final SAAuthenticationToken token;
    SASocket socket;
    /** What the phone's socket sent to this watch, in order. */
    public final BlockingQueue<Message> received = new LinkedBlockingQueue<>();

    public SAPeerAgent(byte[] key) {
        token = new SAAuthenticationToken(AUTHENTICATION_TYPE_CERTIFICATE, key);
    }

    public void requestServiceConnection(SAAgent agent) {
        agent.onServiceConnectionRequested(this);
    }

    public boolean isConnected() { return socket != null; }

    public void send(int channelId, String text) {
        socket.onReceive(channelId, text.getBytes());
    }

    public void loseConnection(int reason) {
        SASocket lost = socket;
        socket = null;
        lost.peer = null;
        lost.onServiceConnectionLost(reason);
    }
}
