/*
 * Both sizes go through DensityUtil.dip2px, so at density 2 they come to 616 and 400 pixels.
 */
package com.calrarex.pay.core;

import android.content.Context;

/** Fixed dialog sizes in pixels (the exit dialog is 308dp x 200dp). */
public class DimensUtils {

    public static int get308dp(Context context) {
        return DensityUtil.dip2px(context, 308);
    }

    public static int get200dp(Context context) {
        return DensityUtil.dip2px(context, 200);
    }
}
