/*
 * Computes one uniform scale factor that fits a design size inside the device display without
 * changing its aspect ratio, and applies it to views sized from bitmaps.
 */
package com.lorneto.canak101okey.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

@SuppressLint("NewApi")
public class ScreenScaler {
	public float scale;
	
	float displayWidth;
	float displayHeight;
	float displayRatio;
	float ratio;
	Display display;
	Activity activity;
	boolean isWide;
	float density;
	
	public ScreenScaler(Activity activity, float designWidth, float designHeight) {
		this.ratio = designWidth / designHeight;
		this.activity = activity;
		this.density	= activity.getResources().getDisplayMetrics().density;
		this.display = activity.getWindowManager().getDefaultDisplay();
		Point pt = new Point();
		
		if(Build.VERSION.SDK_INT>=13){
			display.getSize(pt);
			this.displayWidth = pt.x;
			this.displayHeight = pt.y;
		}else{
			this.displayWidth = display.getWidth();
			this.displayHeight = display.getHeight();
		}
		
		this.displayRatio = displayWidth / displayHeight;
		
		// If the design is wider in proportion than the display, the width limits the fit. For
		// example, a 1280×720 design (1.78) on a 1920×1200 display (1.6) gives scale 1920/1280 =
		// 1.5 and a height of 1080, which fits within 1200. Otherwise the height limits the fit.
		if(ratio > displayRatio){
			isWide = true;
		}else{
			isWide = false;
		}
		
		if(isWide){
			scale = displayWidth/designWidth;
		}else{
			scale = displayHeight/designHeight;
		}
	}

    /**
     * Sets the width and height to the bitmap's size times scale, rounded, so a 200×100 bitmap at
     * scale 1.5 becomes 300×150. The layout params are changed in place, so the view must already
     * have them.
     */
    public void scaleView(ImageView view, Bitmap bitmap){
        view.getLayoutParams().width = Math.round(bitmap.getWidth() * scale);
        view.getLayoutParams().height = Math.round(bitmap.getHeight() * scale);
    }
    public void scaleEditText(EditText view, Bitmap bitmap){
        view.getLayoutParams().width = Math.round(bitmap.getWidth() * scale);
        view.getLayoutParams().height = Math.round(bitmap.getHeight() * scale);
    }
    public void scaleLayout(FrameLayout view, Bitmap bitmap){
        view.getLayoutParams().width = Math.round(bitmap.getWidth() * scale);
        view.getLayoutParams().height = Math.round(bitmap.getHeight() * scale);
    }
}
