// Stand-in for the Samsung Accessory SDK's SAAuthenticationToken (a device framework, not served): a peer's authentication type and key.
package com.samsung.android.sdk.accessory;

public class SAAuthenticationToken {
    private final int type;
    private final byte[] key;

    SAAuthenticationToken(int type, byte[] key) {
        this.type = type;
        this.key = key;
    }

    public int getAuthenticationType() { return type; }

    public byte[] getKey() { return key; }
}
