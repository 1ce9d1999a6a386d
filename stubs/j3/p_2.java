package j3;

import android.os.Bundle;
import android.util.Log;

// Stand-in for the billing library's log and bundle helpers (obfuscated j3.p_2).
public final class p_2 {

    private p_2() {
    }

    /** logs a step */
    public static void d(String tag, String message) {
        Log.v(tag, message);
    }

    /** logs a problem */
    public static void e(String tag, String message) {
        Log.w(tag, message);
    }

    /** logs a problem with its exception */
    public static void f(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    /** the response code in a billing service's answer; 6 (error) when there is none */
    public static int a(Bundle bundle, String tag) {
        if (bundle == null) {
            e(tag, "No answer from the billing service.");
            return 6;
        }
        // A bundle without a response code gives 6 here, unlike the billing library, which logs it
        // and assumes 0 (OK) for a missing code.
        return bundle.getInt("RESPONSE_CODE", 6);
    }

    /** the debug message in a billing service's answer; empty when there is none */
    public static String c(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}
