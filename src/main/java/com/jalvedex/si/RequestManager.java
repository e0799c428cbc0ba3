package com.jalvedex.si;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's HTTP requests, a few at a time, in the order they come.
 */
public class RequestManager {
  private final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 10, TimeUnit.SECONDS,
      new LinkedBlockingQueue<Runnable>());

  public RequestManager() {
    executor.allowCoreThreadTimeOut(true);
  }

  public void insertRequest(HttpRequest request) {
    executor.execute(request);
  }

  /** Null entries, kept by callers as placeholders, are skipped. */
  public void insertRequests(List<HttpRequest> requests) {
    for (HttpRequest request : requests) {
      if (request != null) insertRequest(request);
    }
  }

  /** A queued request is dropped; a running one finishes without calling back. */
  public void removeRequest(HttpRequest request) {
    executor.remove(request);
    request.cancel();
  }
}
