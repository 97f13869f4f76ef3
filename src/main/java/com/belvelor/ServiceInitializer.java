/*
 * Creates and runs StartupTasks with the given context each time initialize is called.
 */
package com.belvelor;

import android.content.Context;

public final class ServiceInitializer implements Initializer {
  @Override
  public void initialize(Context context) throws Exception {
    new StartupTasks(context).run();
  }
}
