/*
 * Shows an error message with an optional icon, both hidden until set, and an optional errorColor
 * attribute colours the text and tints the icon. Each setter stores its value and calls refresh,
 * which decides visibility from the current error text and icon id.
 */
package com.callafen.bystep.src.commonviews.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callafen.bystep.src.commonviews.R;

public class ErrorView extends LinearLayout{

	TextView textViewError;
	ImageView imageViewError;
	
	private String error=null;
	private int icon=-1;
	
	/**
	 * null means no colour: the text keeps its layout colour and the icon stays untinted.
	 */
	Integer color=null;

	public ErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		try{
	
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ErrorView);
			// The hasValue check keeps color null when the attribute is absent, so the default of
			// 0 never tints anything.
			if(a.hasValue(R.styleable.ErrorView_errorColor)) color = a.getColor(R.styleable.ErrorView_errorColor,0);
			a.recycle();
		}catch (Exception e){
			e.printStackTrace();
		}
		
		
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		
		// Inflates view_error into this layout. The two child views are looked up from it and must
		// exist before refresh runs.
		inflate(context, R.layout.view_error, this);
		textViewError=(TextView) findViewById(R.id.textViewError);
		imageViewError=(ImageView) findViewById(R.id.imageViewError);
		
		if(textViewError!=null && color!=null){
			textViewError.setTextColor(color);
		}
		// Error is null and icon is -1 at this point, so both views start hidden.
		refresh();
	}

	public ErrorView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
		refresh();
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
		refresh();
	}
	
	void refresh(){
		Log.d("errorView","color: "+color);
		if(error!=null && error.length()!=0){
			textViewError.setVisibility(VISIBLE);
			textViewError.setText(error);
			if(color!=null){
				textViewError.setTextColor(color);
			}
		}
		
		else
			textViewError.setVisibility(GONE);
		
		
		// Any id of 0 or below, including the -1 default, hides the icon.
		if(icon<=0){
			imageViewError.setVisibility(GONE);
		}
		else{
			imageViewError.setImageDrawable(
					tintIcon(getContext().getResources().getDrawable(icon), color));
			
			imageViewError.setVisibility(VISIBLE);
		}
		
		
	}
	
	/**
	 * A null exception, or one without a message, leaves the current error unchanged.
	 */
	public void setErrorFromException(Exception e){
		if(e!=null && e.getMessage()!=null){
			setError(e.getMessage());
		}
		
		
	}

	/**
	 * Runs refresh twice, once for each setter.
	 */
	public void setErrorWithIcon(String error,int resId){
		setError(error);
		setIcon(resId);
	}

	public TextView getTextViewError() {
		return textViewError;
	}

	public void setTextViewError(TextView textViewError) {
		this.textViewError = textViewError;
	}

	public ImageView getImageViewError() {
		return imageViewError;
	}

	public void setImageViewError(ImageView imageViewError) {
		this.imageViewError = imageViewError;
	}
	
	/**
	 * Wraps and tints the drawable only when a colour is given. Otherwise it returns the drawable
	 * unchanged.
	 */
	Drawable tintIcon(Drawable icon,Integer color){
		Log.d("ErrorView", "tintIcon color: "+color);
		if(color!=null){
			icon=DrawableCompat.wrap(icon);
			DrawableCompat.setTint(icon, color);
		}
		return icon;
	}
}
