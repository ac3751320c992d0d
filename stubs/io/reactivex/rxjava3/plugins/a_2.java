// Stand-in for a class of a library under its shrunk name (io.reactivex.rxjava3.plugins.a_2),
// which no served package holds: R(s) is the empty-or-null test its callers guard with
// (`if (!a_2.R(uid)) erase(uid)`).
package io.reactivex.rxjava3.plugins;

public final class a_2 {
    private a_2() {}

    public static boolean R(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
