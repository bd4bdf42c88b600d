/*
 * Switch control made of an image with a small spinning ring drawn over it. A tap on the image
 * passes to the listener set by the caller and then starts the ring. Taps are ignored while any
 * ring is spinning. Callers swap the image to show state and call stopAnimation to end the spin.
 */
package com.mimedex.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galnetec.chinatimer.android.R;
import com.mimedex.params.ToolParams;

public class MySwitchButton extends RelativeLayout implements View.OnClickListener{
	
	private ProgressViewNew mProgressView;
	private ImageView mImageButton;

	public MySwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageButton = new ImageView(context);
        // 15 dp of padding on every side around the switch image.
        mImageButton.setPadding(ToolParams.dip2px(context, 15),ToolParams.dip2px(context, 15),ToolParams.dip2px(context, 15),ToolParams.dip2px(context, 15));
        mImageButton.setImageDrawable(getResources().getDrawable(R.drawable.switch_disabled_ico));
        
        mProgressView = new ProgressViewNew(context);
        mProgressView.setVisibility(View.INVISIBLE);
        
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // The image is added first and fills the layout, so the 50 dp ring, added second, is drawn
        // on top of it.
        addView(mImageButton,lp);
        
        lp = new LayoutParams(ToolParams.dip2px(context, 50),ToolParams.dip2px(context, 50));
        addView(mProgressView, lp);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        setClickable(true);
        // Taps are caught on the inner image, so onClick below receives them.
        mImageButton.setOnClickListener(this);

    }
	

	@Override
	public void onClick(View v) {
		// isRunning is static, so while any ring in the app is spinning, taps on every switch are
		// ignored.
		if(!ProgressViewNew.isRunning)
		{
			// The listener is called without a null check, so setOnClickListener must be called
			// before the first tap.
			listener.onClick(v);
			mProgressView.startAnimator();
		}
	}
	
	View.OnClickListener listener;
	@Override
	public void setOnClickListener(View.OnClickListener l)
	{
		listener = l;		
	}
	
	public void setImageDrawable(Drawable dr)
	{
		mImageButton.setImageDrawable(dr);
	}
	
	
	public void stopAnimation()
	{
		mProgressView.stopAnimation();
		}
	
}
