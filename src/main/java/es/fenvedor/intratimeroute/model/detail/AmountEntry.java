package es.fenvedor.intratimeroute.model.detail;

import java.math.BigDecimal;

/**
 * One row of the expense summary: a concept with its formatted amount and share of the total.
 */
public class AmountEntry {

    private final String title;
    private final String amount;
    private final String description;
    private final BigDecimal percent;

    /**
     * title, amount and description come in already formatted. Only percent stays numeric, for the
     * chart.
     */
    public AmountEntry(String title, String amount, String description, BigDecimal percent) {
        this.title = title;
        this.amount = amount;
        this.description = description;
        this.percent = percent;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * The formatted percent text.
     */
    public String getDescription() {
        return description;
    }

    /**
     * The percent as a float, the value a pie entry takes.
     */
    public float getPercentValue() {
        // percent must not be null. floatValue keeps about seven significant digits, which is
        // enough for a slice size.
        return percent.floatValue();
    }
}
