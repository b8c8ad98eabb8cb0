// Stand-in for the Samsung Accessory SDK's SAAgent (a device framework, not served): a service that authenticates
// a connecting peer with the peer's token and, once accepted, hands it a new socket of the agent's socket class.
package com.samsung.android.sdk.accessory;

import android.app.Service;

public abstract class SAAgent extends Service {
    private final Class<? extends SASocket> socketClass;

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        this.socketClass = socketClass;
    }

    protected abstract void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result);

    protected abstract void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken, int error);

    protected abstract void onServiceConnectionRequested(SAPeerAgent peerAgent);

    protected abstract void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result);

    protected void authenticatePeerAgent(SAPeerAgent peerAgent) {
        onAuthenticationResponse(peerAgent, peerAgent.token, 0);
    }

    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        SASocket socket;
        try { // the socket class is an inner class of the agent
            socket = socketClass.getDeclaredConstructor(getClass()).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        socket.peer = peerAgent;
        peerAgent.socket = socket;
        onServiceConnectionResponse(peerAgent, socket, 0);
    }
}
