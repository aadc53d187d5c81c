/*
 * Shows a vertical list of contact rows, each an icon and a text, built either from paired string
 * and icon array resources or from a list passed to setItems. init resolves the text and tint
 * colour from the theme, reads the attributes, sets up the layout and builds the rows.
 * populateContactView rebuilds all rows whenever the items or the colour change. Tapping a row
 * opens a dialer, a mail composer or a browser, depending on which of three known icons the row
 * carries.
 */
package com.callafen.bystep.src.commonviews.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callafen.bystep.src.commonviews.R;
import com.callafen.bystep.src.commonviews.model.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class ContactView  extends LinearLayout{

	private List<ContactItem> items=null;
	/**
	 * Used as both the row text colour and the icon tint.
	 */
	private int colorPrimary=-1;

	private LayoutInflater inflater;
	/**
	 * Read from contactCenterItems and applied once in init as horizontal centre gravity.
	 */
	private boolean centerItems;
	
	public ContactView(Context context) {
		super(context);
		init(context, null);
	}

	public ContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ContactView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@TargetApi(21)
	public ContactView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}


	void init(Context context,AttributeSet attributeSet){
		try {
			TypedValue typedValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
			colorPrimary = typedValue.data;


		}catch (Exception e){
			e.printStackTrace();
		}

		try {
			if (attributeSet != null){


				TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ContactView);
				if(a.hasValue(R.styleable.ContactView_contactIcons) || a.hasValue(R.styleable.ContactView_contactItems)){

					// Both array resources must be set. Names and icons are paired by index.
					int resName=a.getResourceId(R.styleable.ContactView_contactItems,-1);
					int resIcon=a.getResourceId(R.styleable.ContactView_contactIcons,-1);

					if(resName!=-1 && resIcon!=-1 ){
						String names[]=context.getResources().getStringArray(resName);
						
						TypedArray tArray=getResources().obtainTypedArray(resIcon);
						
						if(names!=null && names.length!=0){
							
							items=new ArrayList<ContactItem>();
							ContactItem item;
							   for (int i=0;i<names.length;i++) {
								   try{
									   // A failing entry is dropped on its own, so the remaining
									   // names still become items.
									   item = new ContactItem(tArray.getResourceId(i, 0), names[i]);
									   items.add(item);
								   }
								   catch(Exception e){
									   
								   }
					               
					            }
						   tArray.recycle();

						}
						else{
							// An empty names array is treated as a failure and is only logged by
							// the outer catch.
							throw new Exception();
						}
					}
				}
				
				if(a.hasValue(R.styleable.ContactView_contactCenterItems)){
					centerItems=a.getBoolean(R.styleable.ContactView_contactCenterItems, false);
				}
				
			
				a.recycle();
			}
			else{
				throw new Exception();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// Black replaces colorPrimary only when it still holds -1 after the theme lookup.
		if(colorPrimary == -1) {

			colorPrimary = context.getResources().getColor(android.R.color.black);

		}
		setOrientation(VERTICAL);
		// Dividers come from contactview_divider and are drawn only between rows, not before the
		// first row or after the last.
		setShowDividers(SHOW_DIVIDER_MIDDLE);
		setDividerDrawable(getResources().getDrawable(R.drawable.contactview_divider));
		if(centerItems){
			
			setGravity(Gravity.CENTER_HORIZONTAL);
		}

		// The inflater must be set before populateContactView runs, because it inflates each row
		// with it.
		inflater =LayoutInflater.from(context);
		if (items != null) populateContactView();
	}

	void populateContactView(){
		// Clears the old rows, so repeated calls from the setters rebuild the list instead of
		// appending to it, and an empty list leaves no rows.
		removeAllViews();
		if (items != null && items.size() != 0){

			for (final ContactItem contactItem: items){

				// Rows are created only for items with a non-zero icon and non-empty text. Other
				// items are left out silently.
				if (contactItem != null && contactItem.getIconResource() != 0 && contactItem.getText() != null && contactItem.getText().length() != 0){

					View view = inflater.inflate(R.layout.contact_view, this, false);
					TextView textView = (TextView) view.findViewById(R.id.textView);
					ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
					textView.setTextColor(colorPrimary);
					textView.setText(contactItem.getText());
					Drawable drawable = tint(contactItem.getIconResource());
					if (drawable != null) imageView.setImageDrawable(drawable);
					



					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try{

								Intent intent = null;

								// The action is chosen by the icon resource. The phone icon dials
								// tel: plus the text, the email icon opens a mailto address, and
								// the web icon opens the text as a URL. Any other icon makes a tap
								// do nothing.
								if (contactItem.getIconResource() == R.drawable.contactview_phone){

									intent = new Intent(Intent.ACTION_DIAL);
									intent.setData(Uri.parse("tel:" + contactItem
											.getText()));

								}else
								if (contactItem.getIconResource() == R.drawable.contactview_email){

									intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
											"mailto", contactItem.getText(), null));

								}else
								if (contactItem.getIconResource() == R.drawable.contactview_web){


									intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(contactItem
															.getText().startsWith("http://")
													|| contactItem.getText().startsWith("https://") ? contactItem
													.getText() : "http://" + contactItem
													.getText()));

								}

								// Failures such as no activity being able to handle the intent are
								// caught and logged.
								if (intent != null) getContext().startActivity(intent);



							}catch (Exception e){
								e.printStackTrace();
							}

						}
					});




					addView(view);

				}
			}
		}
	}

	public int getColorPrimary() {
		return colorPrimary;
	}

	/**
	 * Returns the drawable wrapped and tinted with colorPrimary. It returns null if loading or
	 * tinting fails, in which case the row keeps the image from its layout.
	 */
	private Drawable tint(int resource){

		Drawable wrapDrawable=null;
		try{
			Drawable drawable=getResources().getDrawable(resource);
			wrapDrawable = DrawableCompat.wrap(drawable);
			DrawableCompat.setTint(wrapDrawable, colorPrimary);
		}catch (Exception e){
			e.printStackTrace();
			wrapDrawable=null;
		}

		return wrapDrawable;

	}

	/**
	 * Rebuilds the rows so the text colour and icon tint follow the new value. With no items,
	 * nothing is rebuilt.
	 */
	public void setColorPrimary(int colorPrimary) {
		this.colorPrimary = colorPrimary;
		if (items != null) populateContactView();
	}


	public List<ContactItem> getItems() {
		return items;
	}

	/**
	 * Passing null stores null but leaves the current rows in place. A non-null list replaces all
	 * rows.
	 */
	public void setItems(List<ContactItem> items) {
		this.items = items;
		if (items != null) populateContactView();
	}



}
