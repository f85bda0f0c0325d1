/*
 * A clickable button row showing a label and an image. Inflated from XML, it takes its label, a
 * top-margin choice and an optional drawable resource from attributes. Built in code, it takes a
 * label and an optional image URL, which populate hands to the shared Universal Image Loader
 * instance.
 */
package com.midavel.allstar.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midavel.allstar.android.MainApp;
import com.midavel.allstar.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class EventLinkButton extends LinearLayout {
	
	private String mText, mImageUrl;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public EventLinkButton(Context context, AttributeSet atts) {
		super(context, atts);
		setClickable(true);
		
		int resId = atts.getAttributeResourceValue(MainApp.XMLNS, "text", -1);
		if (resId != -1) {
			mText = context.getString(resId);
		} else {
			mText = atts.getAttributeValue(MainApp.XMLNS, "text");
		}
		if (mText == null) {
			throw new IllegalArgumentException("Attribute text is required.");
		}
		
		// hasTopMargin defaults to true when absent and selects event_link_button; false selects
		// the variant without the top margin. The layout must be inflated before the image and
		// text views are looked up below.
		boolean hasTopMargin = atts.getAttributeBooleanValue(MainApp.XMLNS, "hasTopMargin", true);
		if (hasTopMargin) {
			LayoutInflater.from(context).inflate(R.layout.event_link_button, this, true);
		} else {
			LayoutInflater.from(context).inflate(R.layout.event_link_button_no_top_margin, this, true);
		}
		
		resId = atts.getAttributeResourceValue(MainApp.XMLNS, "image", -1);
		if (resId != -1) {
			((ImageView) findViewById(R.id.image)).setImageResource(resId);
		}
		
		((TextView) findViewById(R.id.text)).setText(mText);
	}

	public EventLinkButton(Context context, String text, String imageUrl) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.event_link_button, this, true);
		
		setClickable(true);
		mText = text;
		mImageUrl = imageUrl;
		populate();
	}
	
	private void populate() {
		((TextView) findViewById(R.id.text)).setText(mText);
		// With no URL the image view keeps what the layout gives it; otherwise the image is cached
		// in memory and on disk and fades in over 250 ms.
		if (mImageUrl != null) {
			options = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(250))
			.build();
			mImageLoader.displayImage(mImageUrl, (ImageView)findViewById(R.id.image), options);
		}
	}
}
