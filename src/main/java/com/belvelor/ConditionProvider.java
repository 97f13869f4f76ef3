package com.belvelor;

import java.util.List;

/**
 * Supplies the ServiceCheck conditions, such as ConfigCondition, that are to be evaluated.
 */
public interface ConditionProvider {
  /**
   * Returns a list of conditions.
   */
  List<ServiceCheck> getConditions();
}
