/*
 * Holds a map from Glide MultiClassKey to LoadPath, an atomic slot for one key and the shared
 * EMPTY path; the class has no methods, so callers work on these fields directly.
 */
package registry;

import com.bumptech.glide.util.MultiClassKey;

import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.engine.DecodePath;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class LoadRegistry {
    /**
     * Starts as null; AtomicReference gives atomic get, set and compare-and-set on the one key.
     */
    public final AtomicReference<MultiClassKey> pendingKey = new AtomicReference<>();
    /**
     * ArrayMap has no locking of its own, so access from several threads needs outside
     * synchronization.
     */
    public final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> loadPathsByKey = new ArrayMap<>();

    /**
     * Shared fallback transform: Object to Object through one entry holding an empty list and an
     * UnitTranscoder. Being static, every registry sees the same instance.
     */
    public static final LoadPath<?, ?, ?> EMPTY =
            new LoadPath<>(
                    Object.class,
                    Object.class,
                    Object.class,
                    Collections.singletonList(
                            new DecodePath<>(
                                    Object.class,
                                    Object.class,
                                    Object.class,
                                    Collections.emptyList(),
                                    new UnitTranscoder(),
                                    null)),
                    null);
}
