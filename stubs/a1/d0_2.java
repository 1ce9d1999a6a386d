package a1;

// Stand-in for the billing library's timeout task of a service call (obfuscated a1.d0_2; kind 0
// for an acknowledgement, 1 for a SKU details query). It is only ever handed to e_2.A, which
// schedules nothing here, so no timeout ever fires.
public final class d0_2 implements Runnable {

    public d0_2(e_2 client, Object listener, int kind) {
    }

    @Override
    public void run() {
    }
}
