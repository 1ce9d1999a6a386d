package a1;

// Stand-in for the billing library's timeout task of a purchases query (obfuscated a1.e0_2). It is
// only ever handed to e_2.A, which schedules nothing here, so no timeout ever fires.
public final class e0_2 implements Runnable {

    public e0_2(int kind, e_2 client, i_2 listener) {
    }

    @Override
    public void run() {
    }
}
