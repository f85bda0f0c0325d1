/*
 * A sliding menu entry with a label, optional icon and a selection indicator. The attribute
 * constructor inflates sliding_menu_item and fills everything from XML; the id constructor only
 * sets the view id and inflates nothing, so the label setters check that the text view exists
 * before writing to it.
 */
package com.midavel.allstar.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midavel.allstar.android.MainApp;
import com.midavel.allstar.android.R;

public class SlidingMenuItem extends RelativeLayout {
	
	private String mText;
	private OnClickListener mOnClickListener;
	private View mSelectedIndicator;

	public SlidingMenuItem(Context context, AttributeSet atts) {
		super(context, atts);
		setClickable(true);
		setGravity(Gravity.CENTER_VERTICAL);
		
		LayoutInflater.from(context).inflate(R.layout.sliding_menu_item, this, true);
		int resId = atts.getAttributeResourceValue(MainApp.XMLNS, "itemText", -1);
		if (resId != -1) {
			mText = context.getString(resId);
		} else {
			mText = atts.getAttributeValue(MainApp.XMLNS, "itemText");
		}
		if (mText == null) {
			throw new IllegalArgumentException("Attribute itemText is required.");
		}
		((TextView) findViewById(R.id.TV_name)).setText(mText);
		mSelectedIndicator = findViewById(R.id.VW_selector);
		
		// itemIcon is optional; without a drawable resource the icon view keeps its layout
		// default.
		resId = atts.getAttributeResourceValue(MainApp.XMLNS, "itemIcon", -1);
		if (resId != -1) {
			((ImageView) findViewById(R.id.IV_icon)).setImageDrawable(getResources().getDrawable(resId));
		}
	}

	public SlidingMenuItem(Context context, int id) {
		super(context);
		setId(id);
	}

	public String getText() {
		return mText;
	}
	
	/**
	 * mText is updated even when no label view exists, so getText returns the last value set
	 * either way.
	 */
	public void setText(int resId) {
		mText = getContext().getString(resId);
		if (findViewById(R.id.TV_name) != null) {
			((TextView) findViewById(R.id.TV_name)).setText(resId);
		}
	}

	public void setText(String text) {
		mText = text;
		if (findViewById(R.id.TV_name) != null) {
			((TextView) findViewById(R.id.TV_name)).setText(text);
		}
	}
	
	/**
	 * Marks the indicator view as selected so its drawable state can change; mSelectedIndicator is
	 * assigned only by the attribute constructor.
	 */
	public void setIndicateSelected(boolean show) {
		mSelectedIndicator.setSelected(show);
	}
}
