/*
 * Draws a ring cut into an upper and a lower half and turns a tap into one of two callbacks. A tap
 * counts only when the finger goes down and comes up in the same half. onTouchEvent keeps the half
 * under the finger in pressedHalf and calls invalidate, so onDraw paints that half in the pressed
 * colour. onDraw sizes the ring from the view's current width and height on every pass.
 */
package zennetro.watermarkaddtexttopictures;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring split into an upper and a lower half, each with its word. A tap on the upper half calls
 * clickUp, one on the lower half clickDown; the half under the finger looks pressed.
 */
public class RingButton extends View {

    /**
     * clickUp is called for a finished tap on the upper half, clickDown for one on the lower half.
     */
    public interface OnClickListener {
        void clickUp();

        void clickDown();
    }

    /**
     * pressedHalf holds one of these values; NONE means no finger is down or the gesture was
     * cancelled.
     */
    private static final int NONE = 0, UP = 1, DOWN = 2;
    private static final int COLOR = Color.parseColor("#2196f3");
    private static final int COLOR_PRESSED = Color.parseColor("#0d47a1");

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * May stay null; taps then still repaint the pressed half but call nothing.
     */
    private OnClickListener listener;
    private int pressedHalf = NONE;

    public RingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Takes the ring's own listener type, so this overloads View's setOnClickListener rather than
     * replacing it.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    private int halfAt(float y) {
        // The split is the horizontal midline, and a y exactly on it counts as DOWN: on a
        // 200-pixel-high view y=99.9 is UP and y=100 is DOWN.
        return y < getHeight() / 2f ? UP : DOWN;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedHalf = halfAt(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts only where it started, so sliding to the other half cancels it.
                if (listener != null && pressedHalf == halfAt(event.getY())) {
                    if (pressedHalf == UP) {
                        listener.clickUp();
                    } else {
                        listener.clickDown();
                    }
                }
                // Reset after every release, matched or not, so the next draw shows both halves
                // unpressed.
                pressedHalf = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                pressedHalf = NONE;
                break;
        }
        invalidate();
        // Returning true claims the gesture, so MOVE and UP keep arriving after DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float thickness = Math.min(cx, cy) / 2;
        // On a 400x300 view cx=200, cy=150, thickness=75 and radius=112.5, so the stroke's outer
        // edge lies 150 from the centre and touches the shorter side.
        float radius = Math.min(cx, cy) - thickness / 2;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        ringPaint.setStrokeWidth(thickness);
        textPaint.setTextSize(thickness / 3);

        ringPaint.setColor(pressedHalf == UP ? COLOR_PRESSED : COLOR);
        // Angles run clockwise from three o'clock, so 181 to 359 is the upper half and 1 to 179
        // the lower half; a 1-degree gap is left at each end between the halves.
        canvas.drawArc(oval, 181, 178, false, ringPaint);
        ringPaint.setColor(pressedHalf == DOWN ? COLOR_PRESSED : COLOR);
        canvas.drawArc(oval, 1, 178, false, ringPaint);

        // Each word is centred in the thickness of its half.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        // The ascent is negative and larger in size than the descent, so textOffset is negative;
        // subtracting it lowers the baseline until the word's middle lies on the ring's centre
        // line at cy - radius, and the lower word uses cy + radius.
        canvas.drawText(getContext().getString(R.string.take_photo), cx, cy - radius - textOffset, textPaint);
        canvas.drawText(getContext().getString(R.string.gallery), cx, cy + radius - textOffset, textPaint);
    }
}
