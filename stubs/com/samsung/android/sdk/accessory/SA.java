// Stand-in for the Samsung Accessory SDK's SA (a device framework, not served): the framework is present on this host.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
