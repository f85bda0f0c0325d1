/*
 * Shows the videos of one feed, inserts an ad row after the third video and opens a tapped video
 * in an external player. The feed URL comes from the fragment arguments and is passed to each
 * GetVideos task. That task fetches the feed off the main thread and hands the response to
 * VideosAdapter through a weak reference to the fragment. onResume starts the first load, onPause
 * cancels the current task, and refresh replaces any earlier task with a new one kept in
 * mGetVideos. A failed fetch leaves the list empty, and tapping the empty view reloads.
 */
package com.midavel.allstar.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.model.NbaVideo;
import com.midavel.allstar.android.util.NbaUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.ref.WeakReference;

import javax.xml.parsers.ParserConfigurationException;

import oak.http.exception.OakHttpException;
import oak.widget.CustomProgressDialog;

import org.xml.sax.SAXException;

import roboguice.inject.InjectView;

public class VideoFeedFragment extends RoboSherlockFragment {
	/**
	 * Argument key for the feed URL that every load requests.
	 */
	public static final String EXTRA_FEED_URL = "VideoFeedFragment_ExtraFeedId";

	@Inject
	public NbaAllstarApi api;

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Keeps this initial value when the arguments lack EXTRA_FEED_URL.
	 */
	private String mFeedUrl = "";
	
	private DisplayImageOptions options;
	private GetVideos mGetVideos;

	@InjectView(R.id.list_view)
	public ListView listView;
	@InjectView(R.id.empty)
	public TextView empty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey(EXTRA_FEED_URL)) {
				mFeedUrl = args.getString(EXTRA_FEED_URL);
			}
		}
		
		// Thumbnails show the loading drawable until they load or when the URL is empty; they are
		// cached in memory and on disk and fade in over 250 ms.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.img_loading)
		.showImageForEmptyUri(R.drawable.img_loading).cacheInMemory()
		.cacheOnDisc().displayer(new FadeInBitmapDisplayer(250)).build();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.video_feed_fragment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts with no data; the tasks cast getAdapter() back to VideosAdapter, so it must stay
		// that type, and the first load waits for onResume.
		listView.setAdapter(new VideosAdapter(null));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View itemView,
					int position, long id) {
				// getItem already maps positions after the ad row to the right video; the ad row
				// is disabled, so it is not clickable.
				NbaVideo video = (NbaVideo) adapter.getAdapter()
						.getItem(position);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(video.mediaContentUrl));
				// setDataAndType replaces the URI from the constructor and adds the video MIME
				// type, so video players are offered.
				intent.setDataAndType(Uri.parse(video.mediaContentUrl),
						"video/*");
				startActivity(intent);
			}
		});
		listView.setEmptyView(empty);
		// Tapping the empty view, shown after a failed or empty load, retries with a dialog and a
		// cleared list.
		empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh(true, true);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first load starts here, not in onViewCreated. A null task means no load has happened
		// yet, so it does a full load with the dialog. A finished or cancelled task gets a quiet
		// reload, even while a cancelled one is still winding down. A task still running is left
		// alone.
		if (mGetVideos != null
				&& (mGetVideos.getStatus().equals(AsyncTask.Status.FINISHED) || mGetVideos.isCancelled())) {
			refresh(false, false);
		} else if (mGetVideos == null) {
			refresh(true, true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mGetVideos != null) {
			// Cancelling stops delivery to onPostExecute; onCancelled dismisses the dialog and,
			// for the current task, empties the list.
			mGetVideos.cancel(true);
		}
	}

	public void refresh(boolean showProgressDialog, boolean removeItems) {
		// A load still running is cancelled, so it cannot overwrite this one's result.
		if (mGetVideos != null) {
			mGetVideos.cancel(true);
		}
		mGetVideos = new GetVideos(mFeedUrl, new WeakReference<VideoFeedFragment>(this),
				showProgressDialog, removeItems);

		// From Honeycomb on, execute() runs tasks one after another on a serial executor; the
		// thread pool lets this fetch run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mGetVideos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mGetVideos.execute();
		}

	}

	/**
	 * Maps the video list to rows with top, middle and bottom layouts, plus one ad row at position
	 * 3 when there are more than three videos; each position after the ad is one ahead of its
	 * video index.
	 */
	private class VideosAdapter extends BaseAdapter {
		private static final int ROW_TYPE_TOP = 0;
		private static final int ROW_TYPE_MID = 1;
		private static final int ROW_TYPE_BTM = 2;
		private static final int ROW_TYPE_AD = 3;
		/**
		 * List position of the ad row, and also the count the video list must exceed to get one.
		 */
		private static final int INSERT_AD_AT = 3;

		private NbaVideo.Response mVideos;

		/**
		 * Reused across getView calls; each call fills it from the row's tag or from a new holder
		 * before use.
		 */
		private ViewHolder vh;
		
		
		private class ViewHolder {
			TextView title;
			TextView text;
			ImageView image;
		}
		
		public VideosAdapter(NbaVideo.Response response) {
			mVideos = response;
		}

		public void setData(NbaVideo.Response response) {
			mVideos = response;
			this.notifyDataSetChanged();
		}

		/**
		 * Four types, so recycled ad views are reused only at the ad position and video rows never
		 * receive the ad layout.
		 */
		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public boolean isEnabled(int position) {
			// The ad row is not a video, so tapping it plays nothing.
			return getItemViewType(position) != ROW_TYPE_AD;
		}

		@Override
		public int getItemViewType(int position) {
			// The ad test comes first, so position 3 is the ad even when it is also the last row;
			// with 4 videos the count is 5 and the types are top, mid, mid, ad, btm.
			if (getCount() > INSERT_AD_AT
					&& position == INSERT_AD_AT) {
				return ROW_TYPE_AD;
			} else {
				if (position == 0) {
					return ROW_TYPE_TOP;
				} else if (position == getCount() - 1) { 
					return ROW_TYPE_BTM;
				} else {
					return ROW_TYPE_MID;
				}
			}
		}

		@Override
		public int getCount() {
			int retVal = 0;
			// Only lists of four or more videos get the extra ad row: 3 videos give a count of 3,
			// and 4 give 5.
			if(mVideos != null && mVideos.items.size() > INSERT_AD_AT){
				retVal = mVideos != null ? mVideos.items.size() + 1 : 0;
			} else {
				retVal = mVideos != null ? mVideos.items.size() : 0;
			}
			
			return retVal;
		}

		@Override
		public NbaVideo getItem(int position) {
			NbaVideo retVal = null;
			// the ad row has no video, and rows after it are shifted by one
			if(getItemViewType(position) == ROW_TYPE_AD){
				retVal = null;
			} else if(position > INSERT_AD_AT){
				retVal = mVideos != null ? mVideos.items.get(position-1) : null;
			} else {
				retVal = mVideos != null ? mVideos.items.get(position) : null;
			}

			return retVal;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With four view types declared, a recycled convertView matches this position's
			// layout, so only new views need inflating and a holder.
			if (convertView == null) {
				if (getItemViewType(position) == ROW_TYPE_TOP) {
					convertView = VideoFeedFragment.this.getSherlockActivity()
							.getLayoutInflater()
							.inflate(R.layout.videos_list_item_top, null);
				} else if (getItemViewType(position) == ROW_TYPE_BTM) {
					convertView = VideoFeedFragment.this.getSherlockActivity()
							.getLayoutInflater()
							.inflate(R.layout.videos_list_item_btm, null);
				} else if (getItemViewType(position) == ROW_TYPE_MID) {
					convertView = VideoFeedFragment.this.getSherlockActivity()
							.getLayoutInflater()
							.inflate(R.layout.videos_list_item_mid, null);
				} else if (getItemViewType(position) == ROW_TYPE_AD) {
					convertView = VideoFeedFragment.this.getSherlockActivity()
							.getLayoutInflater()
							.inflate(R.layout.ad_unit, null);
				} else {
					convertView = VideoFeedFragment.this.getSherlockActivity()
							.getLayoutInflater()
							.inflate(R.layout.videos_list_item_mid, null);
				}
				
				vh = new ViewHolder();
				
				// The ad layout has none of these views, so its holder stays empty and the bind
				// below skips it.
				if(getItemViewType(position) != ROW_TYPE_AD){
					vh.title = (TextView)convertView.findViewById(R.id.title);
					vh.text = (TextView)convertView.findViewById(R.id.text);
					vh.image = (ImageView)convertView.findViewById(R.id.image);
				}
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			if(getItemViewType(position) != ROW_TYPE_AD){
				NbaVideo video = getItem(position);
				
				vh.title.setText(video.title);
				// mediaContentDuration is parsed as an int, formatted by NbaUtils and shown in
				// bold before the description.
				vh.text.setText(Html.fromHtml("<b>"
						+ NbaUtils.getStringForRuntime(Integer
								.parseInt(video.mediaContentDuration))
						+ "</b> - " + video.description));
				mImageLoader.displayImage(video.mediaThumbnailUrl, vh.image, options);
			}
			
			return convertView;
		}
	}

	/**
	 * Fetches the feed off the main thread and applies the response to the fragment's adapter on
	 * the main thread, reaching the fragment only through the weak reference.
	 */
	private static class GetVideos extends
			AsyncTask<Void, Void, Void> {
		private boolean mRemoveItems = true;
		private String mFeedUrl = "";
		private NbaVideo.Response mResponse;
		private WeakReference<VideoFeedFragment> mVideosFragmentWeakReference;
		private CustomProgressDialog mProgressDialog;
		/**
		 * Set when a fetch fails and read in onPostExecute to choose the alert; mResponse is null
		 * in that case.
		 */
		private Exception mException = null;

		public GetVideos(String feedUrl,
				WeakReference<VideoFeedFragment> fragmentRef,
				boolean showProgressDialog, boolean removeItems) {
			mRemoveItems = removeItems;
			mFeedUrl = feedUrl;
			mVideosFragmentWeakReference = fragmentRef;

			if (showProgressDialog) {
				// With a dialog, get() is dereferenced here without a check, so the task must be
				// built while the fragment is present, as refresh does.
				mProgressDialog = NbaUtils.getProgressDialog(fragmentRef.get()
						.getSherlockActivity());
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the dialog cancels the task, so onCancelled runs
								// instead of onPostExecute.
								GetVideos.this.cancel(true);

							}
						});
			}
		}

		@Override
		protected void onPreExecute() {
			if (mVideosFragmentWeakReference.get() != null) {
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
				// Clearing the rows notifies the list, which may show the empty view; hiding it
				// afterwards keeps the retry text away during the fetch. A quiet reload leaves
				// both as they are.
				if (mRemoveItems) {
					((VideosAdapter) mVideosFragmentWeakReference.get().listView
							.getAdapter()).setData(null);
					mVideosFragmentWeakReference.get().empty
							.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// If the fragment was collected before the fetch starts, the task ends with no
			// response and no exception.
			if (mVideosFragmentWeakReference.get() == null) {
				return null;
			}
			try {
				mResponse = mVideosFragmentWeakReference.get().api
						.getVideos(mFeedUrl);
			} catch (IOException e) {
				// Network, HTTP status and XML parsing failures each store a null response and the
				// exception.
				mResponse = null;
				mException = e;
				e.printStackTrace();
			} catch (OakHttpException e) {
				mResponse = null;
				mException = e;
				e.printStackTrace();
			} catch (SAXException e) {
				mResponse = null;
				mException = e;
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				mResponse = null;
				mException = e;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onCancelled(Void results) {
			if (mProgressDialog != null) {
				NbaUtils.dismissProgressDialog(mProgressDialog);
			}
			// A load that a newer one replaced leaves the list to that one.
			if (mVideosFragmentWeakReference.get() != null && mVideosFragmentWeakReference.get().mGetVideos == this) {
				((VideosAdapter) mVideosFragmentWeakReference.get().listView
						.getAdapter()).setData(null);
			}
		}

		@Override
		protected void onPostExecute(Void response) {
			// Here the dialog is dismissed before the rows are set, whether or not the fragment is
			// still present.
			if (mProgressDialog != null) {
				NbaUtils.dismissProgressDialog(mProgressDialog);
			}
			// The rows are replaced even by a null response, so a failed fetch empties the list
			// and shows the retry view.
			if (mVideosFragmentWeakReference.get() != null) {
				((VideosAdapter) mVideosFragmentWeakReference.get().listView
						.getAdapter()).setData(mResponse);

				if (mException != null) {
					// IO and HTTP failures show a network error crouton after earlier ones are
					// cleared; a SAXException or ParserConfigurationException matches no branch,
					// so it empties the list without an alert.
					if (mException instanceof IOException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(
								mVideosFragmentWeakReference.get()
										.getSherlockActivity(),
								R.string.a_network_error_has_occurred,
								Style.ALERT).show();
					} else if (mException instanceof OakHttpException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(
								mVideosFragmentWeakReference.get()
										.getSherlockActivity(),
								R.string.a_network_error_has_occurred,
								Style.ALERT).show();
					} else if (mException instanceof JsonSyntaxException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(
								mVideosFragmentWeakReference.get()
										.getSherlockActivity(),
								R.string.a_network_error_has_occurred,
								Style.ALERT).show();
					}
				}
			}
		}
	}
}
