package net.garvotro.libedutto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A round progress indicator: an optional filled background circle, a progress ring (a faint full
 * track under an arc of {@code progress} percent, starting at the top, clockwise) unless the stroke
 * is gone, and a centred text.
 */
public class ProgressCircle extends View {

    private static final int DEFAULT_COLOR = 0xFF00897B;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private int progress = 0;
    private String textContents = "";
    private float textSizePx;
    private int color = DEFAULT_COLOR;
    private int backgroundCircleColor = Color.TRANSPARENT;
    private boolean backgroundCircleVisible = false;
    private boolean strokeGone = false;
    private float paintStrokeWidthPx;
    private float progressStrokeWidthPx;

    public ProgressCircle(Context context) {
        super(context);
        init();
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textSizePx = spToPx(13);
        paintStrokeWidthPx = dpToPx(2);
        progressStrokeWidthPx = dpToPx(2);

        backgroundPaint.setStyle(Paint.Style.FILL);

        trackPaint.setStyle(Paint.Style.STROKE);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xE6000000);
        textPaint.setTextSize(textSizePx);
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float spToPx(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /** Text size in sp. */
    public void setTextSpSize(int sp) {
        textSizePx = spToPx(sp);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextBold(boolean bold) {
        textPaint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        invalidate();
    }

    public void setTextContents(String text) {
        textContents = text == null ? "" : text;
        invalidate();
    }

    /** Sets the progress (clamped to 0..100) and shows it as the text "N%". */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        textContents = this.progress + "%";
        invalidate();
    }

    /** Colour of the progress arc; its track is the same colour, faint. */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /** Shows the filled background circle in the colour of the given colour resource. */
    public void setBackgroundCircleColorRes(int colorRes) {
        backgroundCircleColor = getContext().getColor(colorRes);
        backgroundCircleVisible = true;
        invalidate();
    }

    public void hideBackgroundCircle() {
        backgroundCircleVisible = false;
        invalidate();
    }

    /** When true, neither the track nor the progress arc is drawn. */
    public void setStrokeGone(boolean gone) {
        strokeGone = gone;
        invalidate();
    }

    /** Width of the full track ring, in dp. */
    public void setPaintStrokeWidth(int dp) {
        paintStrokeWidthPx = dpToPx(dp);
        invalidate();
    }

    /** Width of the progress arc, in dp. */
    public void setProgressStrokeWidth(int dp) {
        progressStrokeWidthPx = dpToPx(dp);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        float stroke = Math.max(paintStrokeWidthPx, progressStrokeWidthPx);
        float ringRadius = size / 2f - stroke / 2f;

        if (backgroundCircleVisible) {
            backgroundPaint.setColor(backgroundCircleColor);
            canvas.drawCircle(cx, cy, size / 2f, backgroundPaint);
        }

        if (!strokeGone && ringRadius > 0) {
            trackPaint.setColor((color & 0x00FFFFFF) | 0x33000000);
            trackPaint.setStrokeWidth(paintStrokeWidthPx);
            canvas.drawCircle(cx, cy, ringRadius, trackPaint);

            if (progress > 0) {
                progressPaint.setColor(color);
                progressPaint.setStrokeWidth(progressStrokeWidthPx);
                arcBounds.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
                canvas.drawArc(arcBounds, -90f, 360f * progress / 100f, false, progressPaint);
            }
        }

        drawText(canvas, cx, cy, size - 2 * stroke - dpToPx(2));
    }

    /**
     * Draws the text centred. A text wider than the space inside the ring is split at the space
     * nearest its middle, then shrunk if it is still too wide.
     */
    private void drawText(Canvas canvas, float cx, float cy, float maxWidth) {
        if (textContents.isEmpty() || maxWidth <= 0) {
            return;
        }
        textPaint.setTextSize(textSizePx);
        String[] lines = {textContents};
        if (textPaint.measureText(textContents) > maxWidth) {
            int split = findSplit(textContents);
            if (split > 0) {
                lines = new String[] {textContents.substring(0, split).trim(), textContents.substring(split + 1).trim()};
            }
        }
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, textPaint.measureText(line));
        }
        if (widest > maxWidth) {
            textPaint.setTextSize(textSizePx * maxWidth / widest);
        }

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        float firstBaseline = cy - lineHeight * lines.length / 2f - metrics.ascent;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], cx, firstBaseline + i * lineHeight, textPaint);
        }
    }

    private static int findSplit(String text) {
        int middle = text.length() / 2;
        int best = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ' && (best < 0 || Math.abs(i - middle) < Math.abs(best - middle))) {
                best = i;
            }
        }
        return best;
    }
}
