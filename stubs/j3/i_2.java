package j3;

// Stand-in for the array-backed immutable list of the billing library's bundled collections
// (obfuscated j3.i_2); g is the empty list.
public final class i_2<E> extends e_2<E> {

    public static final i_2 g = new i_2(new Object[0]);

    private final Object[] items;

    i_2(Object[] items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
