/*
 * Pairs a start and an end Calendar as given, without checking their order or null. Both are the
 * caller's mutable objects, so later changes to them show through the getters.
 */
package es.fenvedor.intratimeroute.params;

import java.util.Calendar;

/**
 * Define rango de horario
 */
public class TimeRange {

    private Calendar start;
    private Calendar end;

    public TimeRange(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }

}
