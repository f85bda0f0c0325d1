/*
 * A header-and-body text block in one of three layouts chosen by a type string: short, normal with
 * an expandable panel, or broadcast info with a remote image. Both constructors fill the four
 * fields, inflate the layout for the type, then call populate, which renders the body as HTML,
 * sets the header and wires the type-specific parts. The code constructor can also cap the body's
 * line count.
 */
package com.midavel.allstar.android.widget;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midavel.allstar.android.MainApp;
import com.midavel.allstar.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class EventTextField extends LinearLayout {
	
	public static final String TYPE_NORMAL = "normal";
	public static final String TYPE_BROADCAST_INFO = "broadcast_infos";
	public static final String TYPE_SHORT = "short";
	
	/**
	 * options is built once per instance: loaded images are cached in memory and on disk and fade
	 * in over 250 ms.
	 */
	private String mHeader, mText, mType, mImageUrl;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(250))
			.build();
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	public EventTextField(Context context, AttributeSet atts) {
		super(context, atts);
		
		int resId = atts.getAttributeResourceValue(MainApp.XMLNS, "text", -1);
		if (resId != -1) {
			mText = context.getString(resId);
		} else {
			mText = atts.getAttributeValue(MainApp.XMLNS, "text");
		}
		if (mText == null) {
			throw new IllegalArgumentException("Attribute text is required.");
		}
		
		resId = atts.getAttributeResourceValue(MainApp.XMLNS, "header", -1);
		if (resId != -1) {
			mHeader = context.getString(resId);
		} else {
			mHeader = atts.getAttributeValue(MainApp.XMLNS, "header");
		}
		if (mHeader == null) {
			throw new IllegalArgumentException("Attribute header is required.");
		}
		
		// imageUrl is optional and stays null when absent, unlike text and header; type defaults
		// to normal just below.
		resId = atts.getAttributeResourceValue(MainApp.XMLNS, "imageUrl", -1);
		if (resId != -1) {
			mImageUrl = context.getString(resId);
		} else {
			mImageUrl = atts.getAttributeValue(MainApp.XMLNS, "imageUrl");
		}
		
		mType = atts.getAttributeValue(MainApp.XMLNS, "type");
		if (mType == null) {
			mType = TYPE_NORMAL;
		}
		
		// Any type other than short or normal, including an unrecognised string, gets the
		// broadcast info layout.
		if (mType.equals(TYPE_SHORT)) {
			LayoutInflater.from(context).inflate(R.layout.event_text_field_short, this, true);
		} else if (mType.equals(TYPE_NORMAL)) {
			LayoutInflater.from(context).inflate(R.layout.event_text_field, this, true);
		} else {
			LayoutInflater.from(context).inflate(R.layout.event_text_field_broadcast_info, this, true);
		}
		populate();
	}

	public EventTextField(Context context, String header, String text, String imageUrl, String type, int maxLines) {
		super(context);
		
		mText = text;
		mHeader = header;
		mImageUrl = imageUrl;
		mType = type;
		
		if (mType.equals(TYPE_SHORT)) {
			LayoutInflater.from(context).inflate(R.layout.event_text_field_short, this, true);
		} else if (mType.equals(TYPE_NORMAL)) {
			LayoutInflater.from(context).inflate(R.layout.event_text_field, this, true);
		} else {
			LayoutInflater.from(context).inflate(R.layout.event_text_field_broadcast_info, this, true);
		}
		
		// maxLines of -1 leaves the layout's limit untouched. Otherwise the body is capped,
		// ellipsized at the end only above API 15, and link detection is turned off by clearing
		// the autolink mask.
		if (maxLines != -1) {
			((TextView) findViewById(R.id.text)).setMaxLines(maxLines);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				((TextView) findViewById(R.id.text)).setEllipsize(TextUtils.TruncateAt.END);
			}
			((TextView) findViewById(R.id.text)).setAutoLinkMask(0);
		}
		populate();
	}
	
	private void populate() {
		((TextView) findViewById(R.id.text)).setText(Html.fromHtml(mText));
		((TextView) findViewById(R.id.header)).setText(mHeader);
		// Only the normal layout has an expandable panel; its listener keeps the more_info button
		// label in step, showing less_info while expanded and more_info while collapsed.
		if (mType.equals(TYPE_NORMAL)) {
			((ExpandablePanel)findViewById(R.id.expandable_panel)).setOnExpandListener(new ExpandablePanel.OnExpandListener() {
				
				@Override
				public void onExpand(View handle, View content) {
					((Button)findViewById(R.id.more_info)).setText(getResources().getString(R.string.less_info));
				}
				
				@Override
				public void onCollapse(View handle, View content) {
					((Button)findViewById(R.id.more_info)).setText(getResources().getString(R.string.more_info));
				}
			});
		}
		// The image loads only for the broadcast info type with a non-null URL; the other layouts
		// ignore the URL.
		if (mImageUrl != null && mType.equals(TYPE_BROADCAST_INFO)) {
			mImageLoader.displayImage(mImageUrl, (ImageView)findViewById(R.id.image), options);
		}
	}

}
