/*
 * Builds a full-screen loading overlay from the "hug" layout, attaches it over the activity's
 * content and plays a frame animation while it is shown. The constructor has to run first. It
 * inflates the view, makes bgView report touches to this listener, starts the overlay hidden and
 * takes the AnimationDrawable from the image's background. After that, show and hide switch
 * visibility and post the animation start or stop onto the image view's queue.
 */
package com.peltevan.mtsdk;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Hug implements View.OnTouchListener {

	private View hug;
	private View bgView;
	ImageView	imageView;
	final AnimationDrawable animationDrawable;

	public Hug(Activity activity) {
		Resources res = activity.getResources();
		// The layout, ids and drawable are looked up by name in the host package at runtime. The
		// layout is inflated without a parent, so its size comes from the params passed to
		// addContentView below.
		hug = activity.getLayoutInflater().inflate(
				res.getIdentifier("hug", "layout", activity.getPackageName()),
				null);
		bgView = hug.findViewById(res.getIdentifier("bgView", "id", activity.getPackageName()));
		bgView.setOnTouchListener(this);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		activity.addContentView(hug, mLayoutParams);
		// The overlay starts GONE, so it appears only when show is called.
		hug.setVisibility(View.GONE);
		imageView = (ImageView)hug.findViewById(res.getIdentifier("loading_animation", "id", activity.getPackageName()));
		
	     if(imageView == null)Log.i("test","imageView is null");
	     imageView.setBackgroundResource(res.getIdentifier("hug", "drawable", activity.getPackageName()));  
         // The cast works only if the "hug" drawable is an animation list; any other drawable type
         // throws here.
         animationDrawable = (AnimationDrawable) imageView.getBackground();
	}

	public void show(){
		hug.setVisibility(View.VISIBLE);
         // The start is posted to the view's queue, so it runs after the visibility change has
         // been handled, not inside this call.
         imageView.post(new Runnable(){  
             @Override  
             public void run() {  
            	 animationDrawable.start();  
             }  
         }); 
	}

	public void hide(){
		hug.setVisibility(View.GONE);
		imageView.post(new Runnable(){  
            @Override  
            public void run() {  
            	animationDrawable.stop();  
            }  
        }); 
	}

	// Swallows all touches so the views below the overlay are blocked
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return true;
	}

}
