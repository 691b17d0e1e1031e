/*
 * Grey battery icon view that draws a rounded outline with a small terminal on the right. It fills
 * the inside in proportion to a 0–100 level, red below 20 and green otherwise or while charging.
 * Size comes from onMeasure, and the level from setPower, which clamps it and requests a redraw.
 * setCharge stops any earlier Timer and, when charging, starts one that keeps feeding a climbing
 * level into setPower to animate the bar.
 */
package com.yd.ydlink.view.battery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class BatteryViewGrey extends View {
    private int mPower = 100;
    private int width;
    private int height;
    /**
     * Pixel gap between the outline and the fill bar; border is the outline stroke width and also
     * offsets the fill.
     */
    private int margin = 2;
    private int border = 2;
    private float radius = 4;
    private boolean isCharge = false;
    /**
     * Level the charging animation last pushed, written only by the timer task.
     */
    private int chargePower;

    private Timer mTimer;

    public BatteryViewGrey(Context context) {
        super(context);
    }

    public BatteryViewGrey(Context context, AttributeSet attrs) {
        super(context, attrs);
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();
    }

    /*
     * 当布局中layout_height的值为wrap_content时，ViewGroup则需要测量每个子view需要占据的高和宽，
     * 测量好之后根据这些子view的高和宽决定自身所占的高和宽 (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = this.getMeasuredWidth();
        // Cached for onDraw; they stay 0 until the first measure pass.
        height = this.getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 先画一个灰色的边框和电池头，再在里面按电量画个矩形
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);//消除锯齿
        mPaint.setColor(Color.GRAY);
        // For a 200x100 view the terminal is 10 px wide.
        float  headWidth = this.width/20f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(border);
        // border/2 is integer division (1), insetting the centred 2 px stroke so it is not clipped
        // at the view edges.
        RectF rect = new RectF(border/2,border/2,width-headWidth-border/2,height-border/2);
        canvas.drawRoundRect(rect, radius, radius, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        // The terminal spans the middle half of the height, e.g. y 25 to 75 for height 100.
        canvas.drawRect(new RectF(width-headWidth-border/2, height*0.25f,width,height*0.75f), mPaint);

        // While charging the fill is green whatever the level.
        if(this.isCharge){
            mPaint.setColor(Color.GREEN);
        }else{
            if (this.mPower < 20) {
                mPaint.setColor(Color.RED);
            } else {
                mPaint.setColor(Color.GREEN);
            }
        }
        // For 200x100 at 50%: (200-10-2-2)*50/100 = 93, so the bar runs from x 4 to 93.
        float end = (this.width-headWidth-border-margin) * this.mPower / 100f;
        RectF powerRect = new RectF(border+margin,border+margin,end,height-border-margin);
        canvas.drawRoundRect(powerRect, radius, radius, mPaint);
    }

    /**设置电量
     * @param percent 电量百分比，限制在0到100之间
     */
    public void setPower (int percent) {
        // Out-of-range values are clamped, e.g. 150 becomes 100 and -5 becomes 0.
        this.mPower = percent;
        if(this.mPower < 0) {
            this.mPower = 0;
        }
        if(this.mPower > 100) {
            this.mPower = 100;
        }

        // postInvalidate may be called off the UI thread, which the timer task relies on.
        postInvalidate();
    }

    public int getPower(){
        return this.mPower;
    }

    public void setCharge(boolean flag){
        this.isCharge = flag;
        // Cancelling first keeps at most one animation running; setCharge(false) only stops it.
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }

        if(this.isCharge){
            chargePower = 0;
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread with the sequence 10, 20, …, 100, then 110 wraps to
                    // 0; the first tick comes after 500 ms and then every 300 ms.
                    chargePower=chargePower+10;
                    if(chargePower>100){
                        chargePower=0;
                    }
                    // This overwrites mPower, so after charging stops the last animated level
                    // stays shown until setPower is called again.
                    setPower(chargePower);
                }
            },500,300);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animation timer stops when the view leaves its window, so it cannot outlive the screen.
        setCharge(false);
    }
}
