package j3;

import java.util.AbstractList;

// Stand-in for the immutable list type of the billing library's bundled collections (obfuscated
// j3.e_2); d is its empty list.
public abstract class e_2<E> extends AbstractList<E> implements c<E> {

    public static final c d = new i_2(new Object[0]);
}
