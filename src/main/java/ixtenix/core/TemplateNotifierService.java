/*
 * Runs observer notifications off the caller's thread. submitNotify skips observables not marked
 * as changed, creates the one-thread executor on first use, then queues notifyObservers, so
 * notifications run one at a time, in submission order, on a background thread.
 */
package ixtenix.core;

import java.util.Observable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Notifies observers of changed templates on a single background daemon thread.
 */
public class TemplateNotifierService {

    private static final String THREAD_NAME = "Chart template notifier thread";
    private static ExecutorService EXECUTOR;

    public static void submitNotify(final Observable notifier, final Object arg) {
        // Observable.notifyObservers does nothing unless hasChanged is true, so returning here
        // avoids queuing a task that would do nothing.
        if (!notifier.hasChanged()) {
            return;
        }
        if (EXECUTOR == null){
            initExecutorService();
        }
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName(THREAD_NAME);
                notifier.notifyObservers(arg);
            }});
    }

    private static void initExecutorService() {
        ThreadFactory factory = new NotifierThreadFactory();
        EXECUTOR = Executors.newFixedThreadPool(1, factory);
    }

    private static class NotifierThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // As a daemon thread, the notifier does not stop the JVM from exiting while
            // notifications are still queued.
            t.setDaemon(true);
            t.setName(THREAD_NAME);
            return t;
        }

    }
}
