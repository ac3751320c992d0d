// Stand-in for a class of a utility library under its shrunk name (com.blankj.utilcode.util.c),
// which no served package holds: b() gives the application Context registered with init().
package com.blankj.utilcode.util;

import android.app.Application;
import android.content.Context;

public final class c {
    private static volatile Application app;

    private c() {}

    /** Called once by the Application (MilkyApplication.onCreate). */
    public static void init(Application application) {
        app = application;
    }

    /** The application Context; throws if init was never called. */
    public static Context b() {
        Application a = app;
        if (a == null) throw new IllegalStateException("com.blankj.utilcode.util.c.init(Application) was not called");
        return a;
    }
}
