/*
 * Stand-in for the outside core library's CoreUtil: nothing in the project hands it a context, so
 * it finds the running application's context through the platform.
 */
package com.transsion.core;

import android.content.Context;

public class CoreUtil {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
