package registry;

import model.ShapeModel;

import transform.Transform;
import transform.TransformEntry;

import collection.ArrayMap;

import transcode.IdentityTransform;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class LoadRegistry {
    public final AtomicReference<ShapeModel> pendingKey = new AtomicReference<>();
    public final ArrayMap<ShapeModel, Transform<?, ?, ?>> transformsByKey = new ArrayMap<>();

    /**
     * Shared fallback transform: Object to Object through one entry holding an empty list and an
     * IdentityTransform. Being static, every registry sees the same instance.
     */
    public static final Transform<?, ?, ?> EMPTY =
            new Transform<>(
                    Object.class,
                    Object.class,
                    Object.class,
                    Collections.singletonList(
                            new TransformEntry<>(
                                    Object.class,
                                    Object.class,
                                    Object.class,
                                    Collections.emptyList(),
                                    new IdentityTransform(),
                                    null)),
                    null);
}
