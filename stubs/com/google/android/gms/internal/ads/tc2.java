// Stand-in for a player listener (ads SDK internals, not served): its player's collector.
package com.google.android.gms.internal.ads;

public class tc2 {
    public static class Player {
        public final ze2 p = new ze2();
    }
    public final Player a = new Player();
}
