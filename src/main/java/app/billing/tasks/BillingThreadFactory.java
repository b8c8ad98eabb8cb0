/*
 * Wraps the platform default factory, renaming each new thread PlayBillingLibrary-N with N
 * counting up from 1.
 */
package app.billing.tasks;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// This ThreadFactory will assign informative names to Billing library-internal threads.
public final class BillingThreadFactory implements ThreadFactory {
  public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
  /**
   * getAndIncrement is atomic, so threads made concurrently by one factory get distinct numbers.
   */
  public final AtomicInteger threadCounter = new AtomicInteger(1);

  @Override
  public Thread newThread(Runnable runnable) {
    final Thread newThread = defaultFactory.newThread(runnable);
    newThread.setName("PlayBillingLibrary-" + threadCounter.getAndIncrement());
    return newThread;
  }
}
