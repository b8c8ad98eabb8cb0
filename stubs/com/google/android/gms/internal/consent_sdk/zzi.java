// Stand-in for a UMP error (consent SDK internals, not served): a() gives its FormError.
package com.google.android.gms.internal.consent_sdk;

import com.google.android.ump.FormError;

public class zzi {
    private final int code;
    private final String message;
    public zzi(int code, String message) { this.code = code; this.message = message; }
    public FormError a() { return new FormError(code, message); }
}
