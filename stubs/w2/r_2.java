package w2;

import android.os.Process;

// Stand-in for the wrapper (obfuscated w2.r_2, a shrinker's group of runnables; BillingManager uses
// kind 2) that runs Realm's asynchronous write task at background thread priority.
public final class r_2 implements Runnable {

    private final Runnable task;

    public r_2(int kind, Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        task.run();
    }
}
