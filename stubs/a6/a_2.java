package a6;

import android.os.Looper;

// Stand-in for Realm's AndroidCapabilities (obfuscated a6.a_2): what the thread that opened a Realm
// can do.
public final class a_2 {

    /** the thread's looper, null when it has none */
    public final Looper a = Looper.myLooper();
    /** the thread is an IntentService's worker; not told apart here */
    public final boolean b = false;
}
