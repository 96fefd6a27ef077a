// Stand-in for AndroidPicker's DateMode (com.github.gzuliyujiang.wheelpicker.annotation): which
// columns a DateWheelLayout shows.
package com.github.gzuliyujiang.wheelpicker.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DateMode {
    /**
     * AndroidPicker also defines YEAR_MONTH and MONTH_DAY; this stub has only this one.
     */
    int YEAR_MONTH_DAY = 0;
}
