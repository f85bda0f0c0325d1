/*
 * A clickable, vertically centred row whose label comes from an XML attribute or a constructor
 * argument. Both paths inflate event_detail_item into this view and write the label into its text
 * child, which setIsLastItem restyles afterwards.
 */
package com.midavel.allstar.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midavel.allstar.android.MainApp;
import com.midavel.allstar.android.R;

public class EventDetailItem extends RelativeLayout {
	
	private String mText;
	private View.OnClickListener mOnClickListener;
	
	public EventDetailItem(Context context, AttributeSet atts) {
		super(context, atts);
		setClickable(true);
		setGravity(Gravity.CENTER_VERTICAL);
		
		LayoutInflater.from(context).inflate(R.layout.event_detail_item, this, true);
		// The attribute may reference a string resource or hold a literal; -1 means no resource,
		// so the raw value is read instead, and a missing attribute ends as null and throws.
		int resId = atts.getAttributeResourceValue(MainApp.XMLNS, "itemText", -1);
		if (resId != -1) {
			mText = context.getString(resId);
		} else {
			mText = atts.getAttributeValue(MainApp.XMLNS, "itemText");
		}
		if (mText == null) {
			throw new IllegalArgumentException("Attribute itemText is required.");
		}
		((TextView) findViewById(R.id.text)).setText(mText);
	}

	public EventDetailItem(Context context, String text) {
		super(context);
		setClickable(true);
		setGravity(Gravity.CENTER_VERTICAL);
		
		LayoutInflater.from(context).inflate(R.layout.event_detail_item, this, true);
		
		mText = text;
		((TextView) findViewById(R.id.text)).setText(mText);
	}

	public void setIsLastItem() {
		findViewById(R.id.text).setBackgroundResource(R.drawable.list_black_btm_selector);
		// 10dp of left padding is converted to pixels for this screen, e.g. 20px at density 2.0;
		// the other three paddings are reset to 0.
		findViewById(R.id.text).setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()), 0, 0, 0);
	}
}
