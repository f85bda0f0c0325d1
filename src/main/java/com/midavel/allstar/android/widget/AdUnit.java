/*
 * A LinearLayout whose content is the ad_unit_outside_bounds layout; both constructors inflate it
 * with this view as the attached root, so code and XML creation produce the same children.
 */
package com.midavel.allstar.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.midavel.allstar.android.R;

public class AdUnit extends LinearLayout {
	
	public AdUnit(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.ad_unit_outside_bounds, this, true);
	}
	
	public AdUnit(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ad_unit_outside_bounds, this, true);
	}

}
