package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.u2_2;
import com.google.firebase.analytics.connector.internal.b_2;

import g5.d_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import q3.n_2;

/**
 * Hands out one shared connector and forwards user properties and events to the wrapped delegate.
 */
public class AnalyticsBridge implements AnalyticsConnector {
  private static volatile AnalyticsConnector instance;

  final g4.a_2 delegate;

  final Map listeners;

  AnalyticsBridge(g4.a_2 delegate) {
    n_2.i(delegate);
    this.delegate = delegate;
    listeners = new ConcurrentHashMap<>();
  }

  public static AnalyticsConnector getInstance(
      d_2 firebaseApp, Context context, p5.d_2 subscriber) {
    n_2.i(firebaseApp);
    n_2.i(context);
    n_2.i(subscriber);
    n_2.i(context.getApplicationContext());

    // The volatile field and the second check under the lock ensure only one bridge is ever built.
    // Later calls return it and ignore their arguments.
    if (instance == null) {
      synchronized (AnalyticsBridge.class) {
        if (instance == null) {
          Bundle bundle = new Bundle(1);
          if (firebaseApp.t()) {
            subscriber.b(
                g5.a_2.class,
                /* executor= */ Runnable::run,
                event -> {
                  throw null;
                });
            // The flag is set only when firebaseApp.t() holds; otherwise the bundle goes out
            // empty.
            bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.s());
          }
          instance = new AnalyticsBridge(u2_2.q(context, null, null, null, bundle).n());
        }
      }
    }
    return instance;
  }

  @Override
  public void setUserProperty(
      String origin,
      String name,
      Object value) {
    // Failed checks return silently; nothing is thrown or logged.
    if (!b_2.d(origin)) {
      return;
    }

    if (!b_2.e(origin, name)) {
      return;
    }

    delegate.b(origin, name, value);
  }

  @Override
  public void logEvent(
      String origin,
      String name,
      Bundle params) {
    // A null bundle becomes an empty one, so the checks below never see null.
    if (params == null) params = new Bundle();
    if (!b_2.d(origin)) {
      return;
    }

    if (!b_2.c(name, params)) {
      return;
    }
    if (!b_2.b(origin, name, params)) {
      return;
    }
    // Runs only after every check passed, right before the delegate call.
    b_2.a(origin, name, params);
    delegate.a(origin, name, params);
  }

}
