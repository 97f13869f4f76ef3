/*
 * A lookup that takes an App and returns one carrying its details, or throws.
 */
package com.belvelor;

import com.android.crosspromote.model.App;

public interface AppResolver {
    App fetchDetails(App app) throws Exception;
}
