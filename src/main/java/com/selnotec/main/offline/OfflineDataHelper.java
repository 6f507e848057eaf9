/*
 * Offers a static prepare entry point that takes the service and has an empty body.
 */
package com.selnotec.main.offline;

import com.selnotec.main.core.CoService;

public class OfflineDataHelper {

    public static void prepare(CoService service) {

   }
}
