/*
 * Keeps a handle and a content view, found by ids read from custom XML attributes under
 * MainApp.XMLNS, and lets the handle switch the content between a fixed collapsed height and
 * WRAP_CONTENT. mExpanded holds the state; on each tap the height is set first, then the optional
 * listener hears onExpand or onCollapse.
 */
package com.midavel.allstar.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.midavel.allstar.android.MainApp;

/**
 * Holds a handle and a content view, named by the handle and content attributes. The content
 * starts collapsed to a short height; each tap on the handle expands or collapses it and tells
 * the listener.
 */
public class ExpandablePanel extends LinearLayout {

	public interface OnExpandListener {
		void onExpand(View handle, View content);

		void onCollapse(View handle, View content);
	}

	private static final int COLLAPSED_HEIGHT_DP = 60;

	private final int mHandleId, mContentId, mCollapsedHeight;
	private View mHandle, mContent;
	private boolean mExpanded = false;
	private OnExpandListener mListener;

	public ExpandablePanel(Context context, AttributeSet atts) {
		super(context, atts);
		// -1 is the default returned when the attribute is absent, which makes the check below
		// throw.
		mHandleId = atts.getAttributeResourceValue(MainApp.XMLNS, "handle", -1);
		mContentId = atts.getAttributeResourceValue(MainApp.XMLNS, "content", -1);
		if (mHandleId == -1 || mContentId == -1) {
			throw new IllegalArgumentException("Attributes handle and content are required.");
		}
		// 60 dp in pixels; at a display density of 2.0 this is 120 px.
		mCollapsedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, COLLAPSED_HEIGHT_DP, getResources().getDisplayMetrics());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only once inflation finishes, so the lookups can't be done in the
		// constructor; if either id names no descendant, setContentHeight fails on a null view.
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		setContentHeight(mCollapsedHeight);
		mHandle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mExpanded = !mExpanded;
				setContentHeight(mExpanded ? ViewGroup.LayoutParams.WRAP_CONTENT : mCollapsedHeight);
				if (mListener != null) {
					if (mExpanded) {
						mListener.onExpand(mHandle, mContent);
					} else {
						mListener.onCollapse(mHandle, mContent);
					}
				}
			}
		});
	}

	public void setOnExpandListener(OnExpandListener listener) {
		mListener = listener;
	}

	/**
	 * Changes the existing LayoutParams and sets them back so the content view lays itself out
	 * again at the new height.
	 */
	private void setContentHeight(int height) {
		ViewGroup.LayoutParams params = mContent.getLayoutParams();
		params.height = height;
		mContent.setLayoutParams(params);
	}
}
