/*
 * Returns today's date moved by a number of days as yyyy-MM-dd text; Calendar.add rolls over
 * months and years, and negative offsets go back.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {
    
    private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>();
    
    public static String getDateOffsetByDays(int offsetDays) {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        now.add(Calendar.DAY_OF_MONTH, offsetDays);
        return dateFormat.format(now.getTime());
    }
}
