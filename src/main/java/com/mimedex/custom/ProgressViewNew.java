/*
 * Spinning ring that draws an open arc stroked with a sweep gradient and turns it through two full
 * rotations each time it starts. A static flag tells every instance whether any ring is spinning.
 * stopAnimation hides the ring after a one-second delay, unless a new start comes first.
 */
package com.mimedex.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;

public class ProgressViewNew extends View {

    /**
     * Static, so every instance uses one Paint; the first constructor creates it, and each onDraw
     * replaces its shader with one for that view's size.
     */
    private static Paint mPaint;
    private final int[] colors={Color.WHITE,0xFFFF8800};
    private SweepGradient sweepGradient;
    public static final int[] SWEEP_GRADIENT_COLORS = new int[] {0xff00ff00, 0xff00ff00,0xff0000ff, 0xffff0000,0xffff0000};
    
	public ProgressViewNew(Context context) {
		super(context);
		if(mPaint == null){
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.GRAY);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(4);
		}
	}

	public ProgressViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(mPaint == null){
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.GRAY);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(4);
		}		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both sides use the width, so the box is square with a 5 px inset; for a width of 50, the
		// arc spans from 5 to 45, centred at 25, 25.
		RectF rect = new RectF(5,5,getWidth()-5,getWidth()-5);
		sweepGradient = new SweepGradient(getWidth()/2,getWidth()/2,colors,null);
		mPaint.setShader(sweepGradient);
		// The sweep is negative 330 degrees from 0, so the arc runs counterclockwise and leaves a
		// 30 degree gap.
		canvas.drawArc(rect, 0, -330, false, mPaint);	
	}
	
	
	/**
	 * Each instance has its own animation, whose end listener hides that instance. isRunning is
	 * shared by all instances.
	 */
	private RotateAnimation mAnimation;
	public static boolean isRunning = false;
	private final Handler mStopHandler = new Handler();
	public void startAnimator()
	{
		// This handler is private and holds only the deferred stop posted by stopAnimation, so
		// this clears just that stop.
		mStopHandler.removeCallbacksAndMessages(null);
		if(mAnimation == null)
    	{
    		mAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mAnimation.setDuration(1000);
            // A repeat count of 1 plays the rotation twice, so a start with no stop runs 2000 ms
            // before onAnimationEnd clears isRunning and hides the view.
            mAnimation.setRepeatCount(1);
            mAnimation.setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationStart(Animation arg0) {	}

				@Override
				public void onAnimationRepeat(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0) {
					isRunning = false;
					setVisibility(View.INVISIBLE);
				}
            	
            });
    	}
		startAnimation(mAnimation);
		// Set after starting, so the flag is true while the rotation runs.
		isRunning = true;
	}
	
	public void stopAnimation()
	{
		// When the flag is already false, no stop is posted.
		if(isRunning)
		{
			// The stop is deferred by 1000 ms; a new start cancels a stop still pending.
			mStopHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					clearAnimation();
					// A switch that did not start the ring has no animation of its own.
					if (mAnimation != null) {
						mAnimation.cancel();
					}
					isRunning = false;
					setVisibility(View.INVISIBLE);
				}
				
			}, 1000);
			
		}		
	}
	

}
