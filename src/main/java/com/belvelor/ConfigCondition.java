package com.belvelor;

import android.content.Context;

/**
 * A condition that is met when a config integer is zero.
 */
public final class ConfigCondition extends ServiceCheck {
  @Override
  public boolean isDisabledInConfig(Context context) {
    return context.getResources().getInteger(R.integer.condition_flag) == 0;
  }

  /**
   * Reports unsupported on every device. The resource flag only affects isDisabledInConfig.
   */
  @Override
  public boolean isSupported(Context context) {
    return false;
  }
}
