/*
 * Deprecated holder for two listener interfaces that extend the Play services connection-callback
 * and connection-failure interfaces, for legacy callers such as buildClientLegacy.
 */
package client.api;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import java.util.Collections;
import java.util.WeakHashMap;

@Deprecated
public abstract class LegacyApi {
    static {
        Collections.newSetFromMap(new WeakHashMap<>());
    }

    @Deprecated
    public interface LegacyApiListener extends ConnectionCallbacks {
    }

    @Deprecated
    public interface LegacyApiCallbacks extends OnConnectionFailedListener {
    }

}
