package j3;

import java.util.Collection;

// Stand-in for the immutable collection type of the billing library's bundled collections
// (obfuscated j3.c).
public interface c<E> extends Collection<E> {
}
