/*
 * Stand-in for Chaquopy's Python class (Chaquopy is not served): there is no interpreter. start
 * records the platform, and getModule hands back the stand-in modules of this folder, so the app's
 * calls reach a real backend running on this machine.
 */
package com.chaquo.python;

public class Python {
    /** What start is given; AndroidPlatform is the one the app uses. */
    public abstract static class Platform {
    }

    private static Python instance;

    public static synchronized boolean isStarted() {
        return instance != null;
    }

    public static synchronized void start(Platform platform) {
        if (instance != null) throw new IllegalStateException("Python is already started");
        instance = new Python();
    }

    public static synchronized Python getInstance() {
        if (instance == null) throw new IllegalStateException("Python is not started");
        return instance;
    }

    public PyObject getModule(String name) {
        if (name.equals("solmeren.shell.android.host")) return new PyObject(HostModule.INSTANCE);
        throw new PyException("ModuleNotFoundError: No module named '" + name + "'");
    }
}
