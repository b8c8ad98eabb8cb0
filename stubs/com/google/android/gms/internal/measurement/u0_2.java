// Stand-in for a result receiver (analytics SDK internals, not served): keeps the result.
package com.google.android.gms.internal.measurement;

public class u0_2 {
    public Boolean result;
}
