/*
 * Groups decoder entries into buckets named by string keys, with keys recording the order in which
 * buckets were first requested. Both methods lock the registry. findConverters walks the buckets
 * in that order and collects each distinct output class whose entry accepts the input class and
 * produces something the caller's output class can hold.
 */
package registry;

import com.bumptech.glide.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ConverterRegistry {
    public final ArrayList<String> keys = new ArrayList<>();
    public final HashMap<String, List<ConverterEntry<?, ?>>> entriesByKey = new HashMap<>();

    @SuppressWarnings("unchecked")
    public final synchronized <T, R> ArrayList<Class<?>> findConverters(Class<T> inputClass, Class<R> outputClass) {
        ArrayList<Class<?>> result = new ArrayList<>();
        for (String key : keys) {
            List<ConverterEntry<?, ?>> entries = entriesByKey.get(key);
            if (entries == null) {
                continue;
            }
            for (ConverterEntry<?, ?> entry : entries) {
                // Entry input must be a supertype of the query input and entry output a subtype of
                // the query output: an InputStream-to-Bitmap entry matches a
                // FileInputStream-to-Object query.
                if (entry.inputClass.isAssignableFrom(inputClass)
                        && outputClass.isAssignableFrom(entry.outputClass)) {
                    if (!result.contains(entry.outputClass)) {
                        result.add(entry.outputClass);
                    }
                }
            }
        }
        return result;
    }

    public final synchronized List<ConverterEntry<?, ?>> getOrCreateBucket(String key) {
        if (!keys.contains(key)) {
            keys.add(key);
        }
        List<ConverterEntry<?, ?>> entries = entriesByKey.get(key);
        if (entries == null) {
            entries = new ArrayList<>();
            entriesByKey.put(key, entries);
        }
        // The stored list itself is returned, so adding to it registers entries in that bucket.
        return entries;
    }

    public static final class ConverterEntry<T, R> {
        public final ResourceDecoder<T, R> decoder;
        public final Class<T> inputClass;
        public final Class<R> outputClass;

        public ConverterEntry(Class<T> inputClass, Class<R> outputClass, ResourceDecoder<T, R> decoder) {
            this.inputClass = inputClass;
            this.outputClass = outputClass;
            this.decoder = decoder;
        }
    }
}
