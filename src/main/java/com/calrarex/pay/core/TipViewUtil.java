/*
 * Returns the tip drawable tinted with a given hex colour, falling back to a fixed colour when the
 * string is not seven characters long or has no '#'.
 */
package com.calrarex.pay.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;

import com.calrarex.pay.R;

public class TipViewUtil {
    public static Drawable getDrawableUseColor(Context context, String color){
        Drawable drawable = context.getResources().getDrawable(R.drawable.tip_drawable);
        // For instance, "#ff0000" is seven characters and contains '#', so it is applied as both
        // the multiply and add colour of the filter.
        if(color.length() == 7&&color.contains("#")){
            drawable.setColorFilter(new LightingColorFilter(Color.parseColor(color), Color.parseColor(color)));
            return  drawable;
        }else{
            drawable.setColorFilter(new LightingColorFilter(Color.parseColor("#8dbbec"), Color.parseColor("#8dbbec")));
            return  drawable;
        }
    }
}
