package com.talrabex.android.input.riyu.util;

import android.util.Log;

/**
 * Log output helpers
 */
public final class Logging {

    private static final String TAG = "Simeji";

    private static volatile boolean sLogFlag = true;

    public static final boolean BT = false;

    public static final boolean VERSION4 = false;

    public static final boolean X86 = false;

    public static final boolean REAL_AFFILIATE_DIMAGE = true;

    public static final boolean DEBUG = false;

    private static final boolean DEBUGGING = true;

    private static final boolean STACK = true;

    private static final boolean INFO = true;

    private static final boolean VERBOSE = true;

    private static final Object LOCK = new Object();

    private static final boolean ERROR = true;

    public static void I(Class cls, String msg) {
    }

    public static void I(Class cls, String method, String... args) {
    }

    public static void I(Class cls, String method, int flag) {
    }

    public static void V(Class cls, String msg) {
    }

    public static void V(Class cls, String method, String... args) {
    }

    public static void V(String TAG, String msg) {
    }

    public static void E(String msg) {
    }

    public static void E(String TAG, String msg, Throwable tr) {
    }

    public static void E(String TAG, String msg) {
    }

    public static void D(String msg) {
    }

    public static void D(String TAG, String msg) {
    }

    public static void STACK_IF(boolean flag, String method) {
        if (flag) {
            I(null, method, "----<STACK>");
            // The anonymous Throwable records the stack at this call, so the trace begins at
            // STACK_IF itself.
            String tmp = Log.getStackTraceString(new Throwable() {});
            I(null, tmp);
            I(null, method, "----</STACK>");
        }
    }

    public static void STACK(String method) {
    }

    public static void printStackTrace() {
        System.out.println("----<STACK>");
        // Output goes to standard output, not android.util.Log, so it is unaffected by the empty
        // methods above.
        String tmp = Log.getStackTraceString(new Throwable() {});
        System.out.println(tmp);
        System.out.println("----</STACK>");
    }

    /**
     * Example: with a class whose simple name is Foo and msg run, the result is Foo.run. A null
     * class returns msg unchanged.
     */
    private static String createMessage(Class cls, String msg) {
        StringBuilder sb;
        if (cls != null) {
            sb = new StringBuilder(cls.getSimpleName());
            sb.append(".").append(msg);
        } else {
            sb = new StringBuilder(msg);
        }

        return sb.toString();
    }

    /**
     * Example: method load with args a and b gives load(a, b), and with no args it gives load().
     */
    private static String createMethod(String method, String... args) {
        StringBuilder sb = new StringBuilder(method);
        sb.append("(");
        for (int i = 0; i < args.length; i++) {
            sb.append(args[i]);
            if (i != args.length - 1) {
                sb.append(", ");
            }
        }
        sb.append(")");

        return sb.toString();
    }
}
