/*
 * run walks the conditions from getConditions and logs each as disabled in config, unsupported, or
 * on. Being disabled wins, so isSupported is never asked for a disabled condition.
 */
package com.belvelor;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.List;

/**
 * Evaluates the app's conditions and logs the state of each.
 */
public final class StartupTasks implements ConditionProvider {
  private static final String TAG = "StartupTasks";
  private final Context context;

  public StartupTasks(Context context) {
    this.context = context;
  }

  @Override
  public List<ServiceCheck> getConditions() {
    // A fresh list holding a new ConfigCondition on every call; singletonList cannot be changed.
    return Collections.<ServiceCheck>singletonList(new ConfigCondition());
  }

  public void run() {
    for (ServiceCheck condition : getConditions()) {
      // getSimpleName drops the package, giving a short label for each log line.
      String name = condition.getClass().getSimpleName();
      if (condition.isDisabledInConfig(context)) {
        Log.i(TAG, name + " is disabled in config");
      } else if (!condition.isSupported(context)) {
        Log.i(TAG, name + " is unsupported");
      } else {
        Log.i(TAG, name + " is on");
      }
    }
  }
}
