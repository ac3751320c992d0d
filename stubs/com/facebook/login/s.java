// Stand-in for a shrunk library class under the name its callers use (com.facebook.login.s); no
// served package holds it. The beauty panel calls a(double, double) as a double-equality test.
package com.facebook.login;

public final class s {
    private s() {
    }

    /** True when the two values are equal, allowing for rounding in slider arithmetic. */
    public static boolean a(double x, double y) {
        return Math.abs(x - y) < 1e-6;
    }
}
