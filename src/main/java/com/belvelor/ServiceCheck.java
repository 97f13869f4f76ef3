/*
 * A condition can be off by configuration or unsupported on the device; StartupTasks asks the
 * first before the second.
 */
package com.belvelor;

import android.content.Context;

/**
 * A condition that the startup tasks evaluate.
 */
public abstract class ServiceCheck {
  public abstract boolean isDisabledInConfig(Context context);

  public abstract boolean isSupported(Context context);
}
