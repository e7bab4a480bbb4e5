/*
 * Circular progress indicator that draws a rim arc and a bar arc inside circleBounds, and animates
 * by calling invalidate at the end of onDraw while anything moves. When spinning, each frame
 * advances currentAngle at spinSpeed degrees per second and updateSpin grows and shrinks the bar's
 * head. Otherwise setProgress sets targetAngle and onDraw moves currentAngle toward it.
 * lastFrameTime is the shared clock, reset when an animation starts or the view reappears. Bounds
 * and paints are rebuilt on size change, and WheelSavedState carries the state across recreation.
 */
package com.fendavex.music.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import wheel.library.res.Styleable;

public class ProgressWheel extends View{
    /**
     * Preferred diameter, given in dp and converted to pixels in readStyleAttributes; onMeasure
     * uses it as the preferred size and updateBounds as an upper limit.
     */
    private int defaultDiameter = 28;

    private int barWidth = 4;
    private int rimWidth = 4;
    private boolean fillView = false;

    /**
     * Milliseconds into the current grow or shrink phase of the spinning head; spinPeriod is the
     * phase length.
     */
    private double spinTime = 0;
    private double spinPeriod = 460;
    /**
     * Extra length in degrees of the spinning head beyond its 16-degree minimum, from 0 up to 254.
     */
    private float headOffset = 0;
    /**
     * True while the head grows and false while it shrinks; flipped at the end of each phase.
     */
    private boolean reversing = true;
    /**
     * Milliseconds spent in the pause before a phase; the phase runs once this reaches 200.
     */
    private long pendingTime = 0;


    /**
     * ARGB colors: the bar defaults to semi-transparent black and the rim to fully transparent
     * white, so by default only the bar shows.
     */
    private int barColor = 0xAA000000;
    private int rimColor = 0x00FFFFFF;

    private Paint barPaint = new Paint();
    private Paint rimPaint = new Paint();

    private RectF circleBounds = new RectF();

    /**
     * Angular speed in degrees per second, used both for spinning and for the determinate fill.
     */
    private float spinSpeed = 230f;
    private long lastFrameTime = 0;

    /**
     * Angle in degrees currently drawn; it wraps past 360 while spinning and otherwise climbs
     * toward targetAngle.
     */
    private float currentAngle = 0;

    private float targetAngle = 0;
    private boolean spinning = false;

    /**
     * When false, the determinate arc is eased; when true, its sweep equals currentAngle.
     */
    private boolean linearMode;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.ProgressWheel);
        readStyleAttributes(typedArray);
    }

    public ProgressWheel(Context context) {
        super(context);
    }

    /**
     * Computes the oval the arcs are drawn in, inset by barWidth on each side to leave room for
     * the stroke. Without fillView it centres a square whose side is the smaller padded dimension,
     * capped at 2 × (defaultDiameter − barWidth). For example, a 100 × 60 view with no padding,
     * defaultDiameter 56 and barWidth 8 gives side 60, offset (20, 0) and bounds (28, 8, 72, 52).
     * With fillView the padded area is used as is, so a non-square view gives an ellipse.
     */
    private void updateBounds(int dx, int dy) {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        if(!fillView) {
            int viewWidth = dx - paddingLeft - paddingRight;
            int viewHeight = dy - paddingTop - paddingBottom;

            int diameter = Math.min(viewWidth, viewHeight);
            diameter = Math.min(diameter, defaultDiameter * 2 - barWidth * 2);

            int deltaX = (viewWidth - diameter) / 2 + paddingLeft;
            int deltaY = (viewHeight - diameter) / 2 + paddingTop;

            circleBounds = new RectF(
                    deltaX + barWidth,
                    deltaY + barWidth,
                    deltaX + diameter - barWidth,
                    deltaY + diameter - barWidth);
        } else {
            circleBounds = new RectF(
                    paddingLeft + barWidth,
                    paddingTop + barWidth,
                    dx - paddingRight - barWidth,
                    dy - paddingBottom - barWidth);
        }
    }

    /**
     * Must run again after any color or width change, since the paints hold their own copies of
     * those values; STROKE draws the arcs as outlines of the given width.
     */
    private void setupPaints() {
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);
    }

    /**
     * Returns -1 while spinning; otherwise the fraction of the circle currently drawn, e.g. 90
     * degrees gives 0.25. This can lag the value given to setProgress while the fill is still
     * animating.
     */
    public float getProgress() {
        return spinning ? -1 : currentAngle / 360.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Full-circle rim; a start angle of 360 is the same as 0.
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);

        boolean mustInvalidate = true;

        if(spinning) {

            // Elapsed milliseconds are turned into degrees, e.g. a 16 ms frame at 230 degrees per
            // second moves 3.68 degrees. updateSpin runs first and may itself move currentAngle.
            long deltaTime = (SystemClock.uptimeMillis() - lastFrameTime);
            float deltaNormalized =  deltaTime * spinSpeed / 1000.0f;
            updateSpin(deltaTime);

            currentAngle += deltaNormalized;
            if (currentAngle > 360.f) {
                currentAngle -= 360.f;
            }
            lastFrameTime = SystemClock.uptimeMillis();
            // drawArc measures angles from three o'clock, so subtracting 90 starts the arc at
            // twelve; the added 16 degrees keep the head visible when headOffset is 0.
            float from = currentAngle - 90.f;
            float to = headOffset + 16.f;

            // Layout previews draw a fixed 135-degree arc instead.
            if(isInEditMode())
            {
                from = 0;
                to = 135;
            }

            canvas.drawArc(circleBounds, from, to, false, barPaint);
        }
        else {
            float oldAngle = currentAngle;
            // Moves toward targetAngle at spinSpeed, clamped so it never overshoots; a target
            // below the current angle is reached in one frame. Once there, the redraw loop stops.
            if(currentAngle!=targetAngle){
                long currentTime = SystemClock.uptimeMillis();
                float deltaTime = (currentTime - lastFrameTime) / 1000.0f;
                float deltaNormalized = deltaTime * spinSpeed;

                currentAngle = Math.min(currentAngle + deltaNormalized, targetAngle);
                lastFrameTime = SystemClock.uptimeMillis();
            } else {
                mustInvalidate = false;
            }

            if(oldAngle != currentAngle)
                onProgressChanged();

            float deltaA = 0;
            float sweepAngle = currentAngle;

            // Eased display: with h the unfilled fraction, the start moves by (1 − h^4)·360 and
            // the sweep is (1 − h^2)·360. At 180 degrees h is 0.5, giving start 337.5 and sweep
            // 270. At 0 both are 0, and at 360 both are 360, a full circle.
            if(!linearMode) {
                float h = 1.0f - currentAngle / 360.f;
                float f = (float) (1.0f - Math.pow(h, 4.0f));
                float f2 = (float) (1.0f - Math.pow(h, 2.0f));
                deltaA = f * 360.f;
                sweepAngle = f2 * 360.f;
            }

            // Previews show a full circle.
            if(isInEditMode())
                sweepAngle = 360.f;

            canvas.drawArc(circleBounds, deltaA-90f, sweepAngle, false, barPaint);
        }

        // Requesting another frame from inside onDraw keeps the animation running; it stops only
        // when a determinate fill has reached its target.
        if(mustInvalidate){
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Preferred size is the default diameter plus padding: EXACTLY takes the given size,
        // AT_MOST the smaller of the two, and UNSPECIFIED the preferred one.
        int viewWidth = defaultDiameter + getPaddingLeft() + getPaddingRight();
        int viewHeight = defaultDiameter + getPaddingTop() + getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(viewWidth, widthSize);
        } else {
            width = viewWidth;
        }

        int height;
        // Height also takes heightSize when the width is EXACTLY, whatever the height mode.
        if (heightMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(viewHeight, heightSize);
        } else {
            height = viewHeight;
        }

        setMeasuredDimension(width, height);

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States of any other type go to the superclass unchanged.
        if (!(state instanceof WheelSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        WheelSavedState ss = (WheelSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        currentAngle = ss.currentAngle;
        targetAngle = ss.targetAngle;
        spinning = ss.spinning;

        // Restored widths and colors reach the paints the next time setupPaints runs, such as from
        // onSizeChanged; the head-cycle fields and spinPeriod are not part of the saved state.
        spinSpeed = ss.spinSpeed;
        barWidth = ss.barWidth;
        barColor = ss.barColor;
        rimWidth = ss.rimWidth;
        rimColor = ss.rimColor;
        defaultDiameter = ss.defaultDiameter;
        linearMode = ss.linearMode;
        fillView = ss.fillView;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        // Wraps the superclass state so onRestoreInstanceState can unwrap it with getSuperState.
        WheelSavedState ss = new WheelSavedState(superState);

        ss.currentAngle = currentAngle;
        ss.targetAngle = targetAngle;
        ss.spinning = spinning;
        ss.spinSpeed = spinSpeed;
        ss.barWidth = barWidth;
        ss.barColor = barColor;
        ss.rimWidth = rimWidth;
        ss.rimColor = rimColor;
        ss.defaultDiameter = defaultDiameter;
        ss.linearMode = linearMode;
        ss.fillView = fillView;

        return ss;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Bounds depend on the new size and must be in place before the next draw.
        updateBounds(w, h);
        setupPaints();
        invalidate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Restarts the frame clock so time spent hidden is not applied as one large step on the
        // next frame.
        if (visibility == VISIBLE) {
            lastFrameTime = SystemClock.uptimeMillis();
        }
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;

        setupPaints();
        // A spinning wheel already redraws every frame, so only an idle one needs an explicit
        // invalidate.
        if(!spinning) {
            invalidate();
        }
    }

    public void setProgress(float progress){

        // Leaving spinning mode resets the drawn angle to 0, so the fill grows from empty.
        if(spinning) {
            currentAngle = 0.0f;
            spinning = false;
            onProgressChanged();
        }

        // Convert progress to within-circle 0 to 1 range
        if (progress > 1.0f) {
            // Only one is subtracted, so 1.25 becomes 0.25 but 2.5 becomes 1.5, which the
            // 360-degree cap below turns into a full circle.
            progress -= 1.0f;
        } else if (progress < 0.0f) {
            progress = 0.0f;
        }

        if(progress==targetAngle) {
            return;
        }

        // An idle fill has a stale frame time, and resetting it keeps the first animated step
        // small; a fill already in motion keeps its clock.
        if(currentAngle == targetAngle)
            lastFrameTime = SystemClock.uptimeMillis();
        targetAngle = Math.min( progress * 360.0f, 360.0f);

        invalidate();
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;

        setupPaints();
        if(!spinning) {
            invalidate();
        }
    }

    private void readStyleAttributes(TypedArray attributes) {

        // Defaults are in dp and converted to pixels first, so attribute values, which
        // getDimension returns in pixels, replace pixel defaults. At density 2, the 4 dp widths
        // become 8 px and the 28 dp diameter becomes 56 px.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        barWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, barWidth, metrics);
        rimWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rimWidth, metrics);
        defaultDiameter = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultDiameter, metrics);

        defaultDiameter = (int) attributes.getDimension(3,  defaultDiameter);

        fillView = attributes.getBoolean(4, false);

        barWidth = (int) attributes.getDimension(2, barWidth);
        rimWidth = (int) attributes.getDimension(8, rimWidth);

        // This attribute is in full turns per second: the default is passed as spinSpeed / 360 and
        // the result multiplied by 360. So 230 round-trips unchanged, and an attribute of 1.0
        // gives 360 degrees per second.
        spinSpeed = (float) attributes.getFloat(9, spinSpeed/360.0f)*360.0f;

        spinPeriod = (double) attributes.getInt(1, (int) spinPeriod);

        barColor = attributes.getColor(0, barColor);
        rimColor = attributes.getColor(7, rimColor);

        linearMode = attributes.getBoolean(5, false);

        // A true value here starts the wheel spinning right after construction.
        if(attributes.getBoolean(6, false)){
            startSpinning();
        }

        // The TypedArray is handed back to the system, so it must not be read after this.
        attributes.recycle();
    }

    /**
     * Advances the spinning head by the elapsed time. After a 200 ms pause the
     * head grows or shrinks along a cosine curve over one spinPeriod, then the
     * direction flips and the pause starts again.
     *
     * @param elapsedTime milliseconds since the last frame.
     */
    private void updateSpin(long elapsedTime){
        // Pause: elapsed time only builds up in pendingTime until it reaches 200 ms.
        if (pendingTime >= 200){
            spinTime += elapsedTime;

            // End of a phase: the overrun carries into the next phase, the pause restarts and the
            // direction flips.
            if (spinTime > spinPeriod) {
                spinTime -= spinPeriod;
                pendingTime=0;
                reversing = !reversing;
            }

            // x rises from 0 to 1 over the phase: it is 0 at spinTime 0 (cos π = −1), 0.5 at half
            // the period and 1 at the full period.
            float x = (float) Math.cos((spinTime / spinPeriod + 1) * Math.PI) / 2 + 0.5f;

            // Longest head length in degrees.
            float currentHeadOffset = 254;

            if (reversing) {
                headOffset = x * currentHeadOffset;
            } else {
                // shrink the head while moving its start forward
                float clipped = 1 - x;
                float newHeadLength = clipped * currentHeadOffset;
                // Advancing the start by the amount the head shrank keeps its far end in place,
                // apart from the steady rotation. As x goes from 0 to 0.5 the head drops from 254
                // to 127, and currentAngle gains 127 in total.
                currentAngle += (headOffset - newHeadLength);
                headOffset = newHeadLength;
            }
        }
        else {
            pendingTime += elapsedTime;
        }
    }

    public void startSpinning() {
        // Resets the clock so the first spinning frame does not count the time since the last
        // draw; invalidate then starts the self-repeating draw loop.
        lastFrameTime = SystemClock.uptimeMillis();
        spinning = true;
        invalidate();
    }

    private void onProgressChanged() {
    }

    /**
     * Parcelable snapshot of the wheel's angles, spinning flag, speed, sizes, colors and modes.
     */
    static private class WheelSavedState extends BaseSavedState {
        float   currentAngle;

        float   targetAngle;

        boolean spinning;

        float   spinSpeed;

        int barWidth;
        int barColor;

        int     rimWidth;
        int     rimColor;

        int     defaultDiameter;

        boolean linearMode;
        boolean fillView;

        WheelSavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, after the superclass part,
         * and booleans travel as one byte with 1 for true. Changing one order without the other
         * corrupts the restored values.
         */
        private WheelSavedState(Parcel in) {
            super(in);

            this.currentAngle = in.readFloat();
            this.targetAngle = in.readFloat();
            this.spinning = in.readByte() != 0;

            this.spinSpeed = in.readFloat();
            this.barWidth = in.readInt();
            this.barColor = in.readInt();
            this.rimWidth = in.readInt();
            this.rimColor = in.readInt();

            this.defaultDiameter = in.readInt();

            this.linearMode = in.readByte() != 0;
            this.fillView = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeFloat(this.currentAngle);
            out.writeFloat(this.targetAngle);
            out.writeByte((byte)(this.spinning?1:0));

            out.writeFloat(this.spinSpeed);

            out.writeInt(this.barWidth);
            out.writeInt(this.barColor);
            out.writeInt(this.rimWidth);
            out.writeInt(this.rimColor);

            out.writeInt(this.defaultDiameter);

            out.writeByte((byte) (this.linearMode ? 1 : 0));
            out.writeByte((byte) (this.fillView ? 1 : 0));
        }

        /**
         * Parcelable requires this static CREATOR to rebuild saved states from a Parcel.
         */
        @SuppressWarnings("unused")
        public static final Parcelable.Creator<WheelSavedState> CREATOR
                = new Parcelable.Creator<WheelSavedState>() {
            @Override
            public WheelSavedState createFromParcel(Parcel in) {
                return new WheelSavedState(in);
            }

            @Override
            public WheelSavedState[] newArray(int size) {
                return new WheelSavedState[size];
            }
        };
    }

}
