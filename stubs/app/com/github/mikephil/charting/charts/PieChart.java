/* Stand-in for MPAndroidChart 3.0 (com.github.mikephil.charting.charts.PieChart), not the real library:
 * a small pie chart view. It draws one slice per entry in the data set's colours, sized by its value,
 * each value label through the data's IValueFormatter (percent of the total when usePercentValues is on),
 * inside the slice or outside with a value line, the entry labels in the entry label colour and the
 * centre text in the hole. It has no touch handling, so the touch and rotation switches do nothing. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChart extends View {

    /** Hole radius in percent of the pie radius. */
    private static final float HOLE_PERCENT = 50f;
    /** Horizontal part of a value line, as a fraction of the radius. */
    private static final float VALUE_LINE_PART2 = 0.2f;

    /**
     * Unlike MPAndroidChart, which draws the description text in its draw pass, this stub only
     * hands out the object and never draws it.
     */
    private final Description description = new Description();
    /**
     * Legend settings are kept but ignored: the real chart renders the legend, while this stub
     * draws no legend at all.
     */
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint entryLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBox = new RectF();

    private PieData data;
    private CharSequence centerText = "";
    private boolean usePercentValues = false;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        slicePaint.setStyle(Paint.Style.FILL);
        holePaint.setStyle(Paint.Style.FILL);
        holePaint.setColor(Color.WHITE);
        valuePaint.setColor(Color.BLACK);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        entryLabelPaint.setColor(Color.WHITE);
        entryLabelPaint.setTextAlign(Paint.Align.CENTER);
        entryLabelPaint.setTextSize(dp(13f));
        centerTextPaint.setColor(Color.BLACK);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextSize(dp(12f));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(1f));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setCenterText(CharSequence text) {
        centerText = (text == null) ? "" : text;
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setEntryLabelColor(int color) {
        entryLabelPaint.setColor(color);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewPortHandler.setChartDimens(w, h);
    }

    /**
     * The semi-transparent circle that MPAndroidChart draws around the hole by default is missing
     * here; only the white hole is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF content = viewPortHandler.getContentRect();
        if (content.width() <= 0 || content.height() <= 0) return;

        PieDataSet dataSet = (data != null) ? data.getDataSet() : null;
        float total = (data != null) ? data.getYValueSum() : 0f;
        if (dataSet == null || dataSet.getEntryCount() == 0 || total <= 0f) {
            canvas.drawText("No chart data available.", content.centerX(), content.centerY(), centerTextPaint);
            return;
        }

        valuePaint.setTextSize(dp(data.getValueTextSize()));
        boolean valuesOutside = dataSet.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float half = Math.min(content.width(), content.height()) / 2f;
        float radius = valuesOutside
                ? (half - valuePaint.getTextSize()) / (1f + dataSet.getValueLinePart1Length())
                : half * 0.95f;
        if (radius <= 0f) return;
        float cx = content.centerX();
        float cy = content.centerY();
        circleBox.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // Slices, clockwise from the top.
        float angle = 270f;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            float sweep = Math.abs(dataSet.getEntryForIndex(i).getValue()) / total * 360f;
            slicePaint.setColor(dataSet.getColor(i));
            canvas.drawArc(circleBox, angle, sweep, true, slicePaint);
            angle += sweep;
        }

        float holeRadius = radius * HOLE_PERCENT / 100f;
        canvas.drawCircle(cx, cy, holeRadius, holePaint);

        // Labels: the entry label inside the slice, the value outside on a value line or inside above it.
        IValueFormatter formatter = data.getValueFormatter();
        float labelRadius = (radius + holeRadius) / 2f;
        angle = 270f;
        for (int i = 0; i < dataSet.getEntryCount(); i++) {
            PieEntry entry = dataSet.getEntryForIndex(i);
            float sweep = Math.abs(entry.getValue()) / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            if (sweep <= 0f) continue;

            float cos = (float) Math.cos(mid);
            float sin = (float) Math.sin(mid);
            float value = usePercentValues ? Math.abs(entry.getValue()) / total * 100f : entry.getValue();
            String valueText = formatter.getFormattedValue(value, entry, 0, viewPortHandler);
            String label = entry.getLabel();

            float lx = cx + labelRadius * cos;
            float ly = cy + labelRadius * sin;
            if (valuesOutside) {
                if (label != null) canvas.drawText(label, lx, ly + entryLabelPaint.getTextSize() / 3f, entryLabelPaint);

                float startRadius = radius * dataSet.getValueLinePart1OffsetPercentage() / 100f;
                float bendRadius = radius * (1f + dataSet.getValueLinePart1Length());
                float x1 = cx + startRadius * cos;
                float y1 = cy + startRadius * sin;
                float x2 = cx + bendRadius * cos;
                float y2 = cy + bendRadius * sin;
                boolean right = cos >= 0f;
                float x3 = x2 + (right ? 1f : -1f) * radius * VALUE_LINE_PART2;
                linePaint.setColor(dataSet.getColor(i));
                canvas.drawLine(x1, y1, x2, y2, linePaint);
                canvas.drawLine(x2, y2, x3, y2, linePaint);
                valuePaint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(valueText, x3 + (right ? dp(2f) : -dp(2f)),
                        y2 + valuePaint.getTextSize() / 3f, valuePaint);
            } else {
                valuePaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(valueText, lx, ly, valuePaint);
                if (label != null) canvas.drawText(label, lx, ly + entryLabelPaint.getTextSize(), entryLabelPaint);
            }
        }

        // Centre text, one line per '\n', centred in the hole.
        String[] lines = centerText.toString().split("\n");
        float lineHeight = centerTextPaint.getTextSize() * 1.2f;
        float y = cy - (lines.length - 1) * lineHeight / 2f + centerTextPaint.getTextSize() / 3f;
        for (String line : lines) {
            canvas.drawText(line, cx, y, centerTextPaint);
            y += lineHeight;
        }
    }
}
