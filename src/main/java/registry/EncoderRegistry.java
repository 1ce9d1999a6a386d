/*
 * Keeps encoder entries in a list and, under the registry lock, returns the first one whose type
 * is a supertype of the data class, or null when none matches.
 */
package registry;

import com.bumptech.glide.load.Encoder;

import java.util.ArrayList;

public final class EncoderRegistry {
    public final ArrayList<EncoderEntry<?>> entries = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public final synchronized <Z> Encoder<Z> findEncoder(Class<Z> dataClass) {
        final int size = entries.size();
        // List order decides ties: with entries for Object then String, a String lookup gets the
        // Object encoder.
        for (int i = 0; i < size; i++) {
            EncoderEntry<?> entry = entries.get(i);
            if (entry.type.isAssignableFrom(dataClass)) {
                return (Encoder<Z>) entry.encoder;
            }
        }
        return null;
    }

    public static final class EncoderEntry<T> {
        public final Encoder<T> encoder;
        public final Class<T> type;

        public EncoderEntry(Class<T> type, Encoder<T> encoder) {
            this.type = type;
            this.encoder = encoder;
        }
    }
}
