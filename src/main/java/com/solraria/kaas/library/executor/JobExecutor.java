/*
 * Runs submitted tasks on a thread pool whose threads are named by a counter-based factory, and
 * rejects null tasks before they reach the pool.
 */
package com.solraria.kaas.library.executor;

import com.solraria.kaas.ble.Utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class JobExecutor implements ThreadExecutor {
  private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

  private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

  private final ThreadFactory threadFactory = new NamedThreadFactory();

  /**
   * Because the LinkedBlockingQueue is unbounded, the pool never grows past its three core
   * threads. Extra tasks wait in the queue, so the maximum of five and the ten-second keep-alive
   * do not take effect.
   */
  private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 10L, KEEP_ALIVE_UNIT, workQueue, threadFactory);

  @Inject
  public JobExecutor() {
  }

  @Override
  public final void execute(Runnable command) {
    // ThreadPoolExecutor would throw NullPointerException on null. Checking here raises
    // IllegalArgumentException with a message instead.
    if (Utils.isNull(command)) {
      throw new IllegalArgumentException("Runnable to execute cannot be null");
    }
    executor.execute(command);
  }

  /**
   * Custom thread factory that has custom naming of the new threads. The pattern is
   * "rabbit_<increment>". Example: rabbit_0, rabbit_1, rabbit_2, ...
   */
  public static final class NamedThreadFactory implements ThreadFactory {
    private int threadCount = 0;

    private NamedThreadFactory() {
    }

    @Override
    public final Thread newThread(Runnable runnable) {
      // Post-increment uses the current count as the suffix and then advances it, so the first
      // call yields rabbit_0.
      final Thread thread = new Thread(runnable, "rabbit_" + threadCount++);
      return thread;
    }
  }
}
