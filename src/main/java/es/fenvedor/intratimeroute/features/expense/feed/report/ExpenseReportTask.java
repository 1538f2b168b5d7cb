/*
 * Exports stored expenses to an .xls spreadsheet in the background. doInBackground opens a Realm
 * on the worker thread. buildReport writes a styled header row, then one row per matching expense,
 * newest first, filtered by an optional date range and optional concept ids. It saves the workbook
 * to a fixed file name in the given directory and returns its path, or null on failure, and the
 * Realm is closed in a finally block. onPostExecute passes that result to the listener if the
 * listener can still be reached through its weak reference.
 */
package es.fenvedor.intratimeroute.features.expense.feed.report;

import android.os.AsyncTask;
import android.util.Log;

import es.fenvedor.intratimeroute.model.ExpenseRecord2;
import es.fenvedor.intratimeroute.util.FormatUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExpenseReportTask extends AsyncTask<Void, Void, String> {

    /**
     * Weak so that a pending task does not keep the listener alive; if it has been collected, the
     * result is dropped.
     */
    private final WeakReference<ReportListener> listener;
    /**
     * Null means no concept filter.
     */
    private final Integer[] conceptIds;
    /**
     * A null bound leaves the range open at that end.
     */
    private Calendar startDate;
    private Calendar endDate;
    private final Locale locale;
    private final File directory;
    /**
     * Opened and closed inside generateReport on the background thread.
     */
    private Realm realm;

    public ExpenseReportTask(final ReportListener listener, final Locale locale, final File directory, final Calendar startDate,
                             final Calendar endDate, final Integer[] conceptIds) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.locale = locale;
        this.directory = directory;
        this.listener = new WeakReference<>(listener);
        this.conceptIds = conceptIds;
    }

    private String buildReport() {

        final Workbook workbook;
        final Row headerRow;
        final Sheet sheet;
        workbook = new HSSFWorkbook();
        final CellStyle headerStyle;
        headerStyle = workbook.createCellStyle();
        headerStyle.setFillForegroundColor((short) 53);
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        final Font font = workbook.createFont();
        font.setColor((short) 9);
        font.setBold(true);
        headerStyle.setFont(font);
        final CellStyle detailStyle = workbook.createCellStyle();
        detailStyle.setAlignment(HorizontalAlignment.CENTER);
        sheet = workbook.createSheet("Expenses Report");
        // POI column widths are in 1/256ths of a character, so 7500 is about 29 characters; column
        // 5 (Status) keeps the default width.
        sheet.setColumnWidth(0, 7500);
        sheet.setColumnWidth(1, 7500);
        sheet.setColumnWidth(2, 7500);
        sheet.setColumnWidth(3, 7500);
        sheet.setColumnWidth(4, 7500);
        // Six header cells, 0 to 5, match the six detail cells written for each expense.
        headerRow = sheet.createRow(0);
        Cell cell;
        cell = headerRow.createCell(0);
        cell.setCellValue("Date");
        cell.setCellStyle(headerStyle);
        cell = headerRow.createCell(1);
        cell.setCellValue("Amount");
        cell.setCellStyle(headerStyle);
        cell = headerRow.createCell(2);
        cell.setCellValue("Concept");
        cell.setCellStyle(headerStyle);
        cell = headerRow.createCell(3);
        cell.setCellValue("Project");
        cell.setCellStyle(headerStyle);
        cell = headerRow.createCell(4);
        cell.setCellValue("Comment");
        cell.setCellStyle(headerStyle);
        cell = headerRow.createCell(5);
        cell.setCellValue("Status");
        cell.setCellStyle(headerStyle);
        // Each filter is added only when given, and filters combine with AND; with only startDate
        // set, every expense created at or after that instant is included.
        RealmQuery<ExpenseRecord2> query = realm.where(ExpenseRecord2.class);
        if (startDate != null) {
            // Both bounds are inclusive and compare full timestamps, so the time of day set on
            // each Calendar matters.
            query = query.greaterThanOrEqualTo("createDate", startDate.getTime());
        }
        if (endDate != null) {
            query = query.lessThanOrEqualTo("createDate", endDate.getTime());
        }
        if (conceptIds != null) {
            // Filters through the linked concept object's id.
            query = query.in("concept.id", conceptIds);
        }
        // A synchronous findAll is acceptable here because this runs off the main thread.
        final RealmResults<ExpenseRecord2> expenses = query.sort("createDate", Sort.DESCENDING).findAll();
        if (!expenses.isEmpty()) {
            for (int i = 0, count = expenses.size(); i < count; i++) {
                final ExpenseRecord2 expenseRecord = expenses.get(i);
                if (expenseRecord != null) {
                    // row 0 holds the header
                    final Row detailRow = sheet.createRow(i + 1);
                    cell = detailRow.createCell(0);
                    cell.setCellStyle(detailStyle);
                    cell.setCellValue(expenseRecord.getShortDate(locale));
                    cell = detailRow.createCell(1);
                    cell.setCellStyle(detailStyle);
                    // Missing values leave a styled but empty cell, so each row keeps its column
                    // layout.
                    if (expenseRecord.getAmountValue() != null) {
                        cell.setCellValue(FormatUtils.formatAmount(expenseRecord.getAmountValue()));
                    }
                    cell = detailRow.createCell(2);
                    cell.setCellStyle(detailStyle);
                    if (expenseRecord.getExpenseName() != null) {
                        cell.setCellValue(expenseRecord.getExpenseName());
                    }
                    cell = detailRow.createCell(3);
                    cell.setCellStyle(detailStyle);
                    if (expenseRecord.getProjectName() != null) {
                        cell.setCellValue(expenseRecord.getProjectName());
                    }
                    cell = detailRow.createCell(4);
                    cell.setCellStyle(detailStyle);
                    if (expenseRecord.getComments() != null) {
                        cell.setCellValue(expenseRecord.getComments());
                    }
                    cell = detailRow.createCell(5);
                    cell.setCellStyle(detailStyle);
                    cell.setCellValue(expenseRecord.isSync() ? "Sync" : "Not sync");
                }
            }
        }
        // The file name is fixed, so each run overwrites the previous report in the same
        // directory.
        final File file = new File(directory, "intratime_expenses_report.xls");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            workbook.write(fos);
            // The finally block still closes the stream before this path is returned.
            return file.getPath();
        } catch (final IOException e) {
            Log.w("FileUtils", "Error writing " + file, e);
        } catch (final Exception e) {
            Log.w("FileUtils", "Failed to save file", e);
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (final Exception ex) {
                /* ignore */
            }
        }
        // Reached only after a write failure; null tells the listener that no file was produced.
        return null;
    }

    private void closeRealm() {
        if (realm != null) {
            realm.close();
            // Clearing the field makes a second call do nothing.
            realm = null;
        }
    }

    /**
     * Any exception, including from opening the Realm, results in null rather than ending the
     * task.
     */
    protected String generateReport(final Void... params) {
        try {
            realm = Realm.getDefaultInstance();
            return buildReport();
        } catch (final Exception e) {
            return null;
        } finally {
            closeRealm();
        }
    }

    protected void deliverResult(final String result) {
        // Called on the main thread from onPostExecute; if the listener is gone, nothing happens.
        final ReportListener listener = this.listener.get();
        if (listener != null)
            listener.onReportReady(result);
    }

    @Override
    protected String doInBackground(final Void... params) {
        return generateReport(params);
    }

    @Override
    protected void onCancelled() {
        closeRealm();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(final String s) {
        // AsyncTask does not call this after a cancel, so a cancelled task never reports to the
        // listener.
        deliverResult(s);
    }

    public interface ReportListener {
        /**
         * result is the report file's path, or null if it could not be built or written.
         */
        void onReportReady(final String result);
    }
}
