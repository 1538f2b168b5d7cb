package es.fenvedor.intratimeroute.util;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;

import es.fenvedor.intratimeroute.model.CompanyRecord;
import es.fenvedor.intratimeroute.model.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formatting and date helpers shared by the screens, the models and the expense report.
 */
public class FormatUtils {

    /**
     * Chart palette; consecutive entries differ, so neighbouring slices never share a colour.
     */
    private static final int[] CHART_COLORS = {
            Color.rgb(0x42, 0xA5, 0xF5),
            Color.rgb(0xEF, 0x53, 0x50),
            Color.rgb(0x66, 0xBB, 0x6A),
            Color.rgb(0xFF, 0xCA, 0x28),
            Color.rgb(0xAB, 0x47, 0xBC),
            Color.rgb(0x26, 0xA6, 0x9A),
            Color.rgb(0xFF, 0x70, 0x43),
            Color.rgb(0x8D, 0x6E, 0x63)
    };

    /**
     * "lat,lng" with Double.toString, as ExpenseRecord2.getLatLngString prints it.
     */
    public static String formatLocation(Location location) {
        // %s on a double uses Double.toString, which ignores locale and always uses a dot, e.g.
        // "1.5,-2.25". Magnitudes below 0.001 print in exponent form, e.g. 1.0E-4.
        return String.format("%s,%s", location.getLatitude(), location.getLongitude());
    }

    /**
     * True when the user's company forces a confirmed location; a missing user, company or
     * setting means it does not.
     */
    public static boolean isWorking(User user) {
        if (user == null) {
            return false;
        }
        CompanyRecord company = user.getCompany();
        // getForceLocation is checked for null first, so isForceLocation is reached only when a
        // value is set.
        return company != null && company.getForceLocation() != null && company.isForceLocation();
    }

    /**
     * Day and month names follow the locale, e.g. "Fri, 31 Jan 2020", as ExpenseRecord2.getLongDate.
     */
    public static String formatLongDate(Calendar calendar, Locale locale) {
        // A new SimpleDateFormat per call, because the class is not thread-safe.
        return new SimpleDateFormat("EEE, d MMM yyyy", locale).format(calendar.getTime());
    }

    /**
     * Short date "dd/MM/yy", as ActionRecord.formatDate and ExpenseRecord2.getShortDate.
     */
    public static String formatDate(Calendar calendar, Locale locale) {
        return new SimpleDateFormat("dd/MM/yy", locale).format(calendar.getTime());
    }

    /**
     * Two decimals, e.g. 19.75.
     */
    public static String formatAmount(BigDecimal amount) {
        // At least one integer digit and no grouping, e.g. 0.5 gives "0.50". The separator follows
        // the default locale.
        DecimalFormat format = new DecimalFormat("##0.00");
        // HALF_UP on an exact BigDecimal makes 2.345 round to "2.35" and 2.344 to "2.34".
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(amount);
    }

    /**
     * Two decimals and a percent sign, e.g. "31.25 %", as PercentValueFormatter shows slices.
     */
    public static String formatPercent(BigDecimal percent) {
        DecimalFormat format = new DecimalFormat("##0.00");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(percent) + " %";
    }

    public static Calendar getStartOfToday() {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is 0-based, as getStartOfDay expects.
        return getStartOfDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    public static Calendar getEndOfToday() {
        Calendar today = Calendar.getInstance();
        return getEndOfDay(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 00:00:00.000 of the day; month is 0-based, as the date picker gives it.
     */
    public static Calendar getStartOfDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // set() leaves the milliseconds untouched, so they are cleared on the next line.
        calendar.set(year, month, day, 0, 0, 0);
        // The calendar is lenient, so day 32 of a 31-day month rolls over to the 1st of the next
        // month.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 23:59:59.999 of the day; month is 0-based, as the date picker gives it.
     */
    public static Calendar getEndOfDay(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 23, 59, 59);
        // 999 ms keeps the whole last second inside the day when this is used as an inclusive end.
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }

    /**
     * count colours taken in turn from the palette, so neighbours always differ.
     */
    public static ArrayList<Integer> getChartColors(int count, Context context) {
        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // With 10 slices, entries 8 and 9 reuse the first two colours. The last and first
            // palette entries differ, so the wrap keeps neighbours apart. A count of zero or less
            // gives an empty list.
            colors.add(CHART_COLORS[i % CHART_COLORS.length]);
        }
        return colors;
    }
}
