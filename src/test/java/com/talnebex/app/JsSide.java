package com.talnebex.app;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * The JS side of the bridge, for the tests and the start example: a promise that waits for its
 * answer, and the events that the app emitted.
 */
public final class JsSide implements Promise {
  private final CountDownLatch settled = new CountDownLatch(1);
  /** The resolved value; null after a rejection. */
  public volatile Object value;
  /** The rejection code; null after a resolve. */
  public volatile String code;
  private volatile String message;

  /** Calls a bridge method with a new promise and waits for its answer. */
  public static JsSide call(Consumer<Promise> method) throws InterruptedException {
    JsSide promise = new JsSide();
    method.accept(promise);
    return promise.await();
  }

  public JsSide await() throws InterruptedException {
    if (!settled.await(5, TimeUnit.SECONDS)) {
      throw new AssertionError("The promise was never settled");
    }
    return this;
  }

  public boolean isSettled() {
    return settled.getCount() == 0;
  }

  /** The payloads of the events with this name, in order. */
  public static List<Object> events(ReactContext context, String name) {
    return context.events.stream()
        .filter(event -> event.getKey().equals(name))
        .map(Map.Entry::getValue)
        .collect(Collectors.toList());
  }

  /** Waits until at least count events with this name were emitted, and returns the last. */
  public static Object awaitEvent(ReactContext context, String name, int count)
      throws InterruptedException {
    for (int i = 0; i < 100 && events(context, name).size() < count; i++) {
      Thread.sleep(50);
    }
    List<Object> events = events(context, name);
    if (events.size() < count) {
      throw new AssertionError("No " + name + " event number " + count);
    }
    return events.get(events.size() - 1);
  }

  @Override
  public void resolve(Object value) {
    this.value = value;
    settled.countDown();
  }

  @Override
  public void reject(String code, String message) {
    this.code = code;
    this.message = message;
    settled.countDown();
  }

  @Override
  public void reject(String code, Throwable throwable) {
    reject(code, throwable.getMessage());
  }

  @Override
  public String toString() {
    return code == null ? "resolved " + value : "rejected " + code + ": " + message;
  }
}
