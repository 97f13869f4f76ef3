/*
 * A one-shot setup step run with a Context, which may throw any exception.
 */
package com.belvelor;

import android.content.Context;

public interface Initializer {
  void initialize(Context context) throws Exception;
}
