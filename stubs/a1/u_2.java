package a1;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Stand-in for the billing library's connection to Play's billing service (obfuscated a1.u_2).
// No Play Store billing service runs on this machine: whatever service a bind reaches cannot answer
// billing calls, so the connection is dropped and setup reports billing unavailable.
public final class u_2 implements ServiceConnection {

    private final e_2 client;
    private final f_2 listener;

    public u_2(e_2 client, f_2 listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        client.h.unbindService(this);
        client.d = 0;
        listener.a(v.c);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.d = 0;
    }
}
