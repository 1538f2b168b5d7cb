/*
 * Checks how ExpenseRecord2 turns its amount text into a number: a dot-decimal string parses,
 * while empty, null, comma-decimal and non-numeric text all give zero.
 */
package es.fenvedor.intratimeroute.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExpenseRecord2Test {

    @Test
    public void amountValueIsZeroWhenEmptyOrUnparsable() {
        ExpenseRecord concept = new ExpenseRecord();
        concept.id = 1;
        String[] amounts = {"12.50", "", null, "12,5", "doce"};
        BigDecimal[] values = {new BigDecimal("12.50"), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (int i = 0; i < amounts.length; i++) {
            ExpenseRecord2 record = new ExpenseRecord2(new Date(), amounts[i], concept, null, null, null, null);
            // compareTo is used instead of equals because BigDecimal equals also compares scale,
            // so "12.50" against a parsed 12.5 would fail; the amount text is the failure message.
            assertEquals(amounts[i], 0, values[i].compareTo(record.getAmountValue()));
        }
    }
}
