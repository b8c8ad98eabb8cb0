// Stand-in for platform utils (ads SDK internals, not served): SDK level.
package com.google.android.gms.internal.ads;

import android.os.Build;

public class ml1 {
    public static final int a = Build.VERSION.SDK_INT;
}
