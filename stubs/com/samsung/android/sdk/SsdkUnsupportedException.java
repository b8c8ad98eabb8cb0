// Stand-in for the Samsung SDK's SsdkUnsupportedException (a device framework, not served): a device without the framework.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {
}
