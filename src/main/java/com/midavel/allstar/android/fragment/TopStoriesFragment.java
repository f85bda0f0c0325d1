/*
 * Loads top stories from the injected api on a background task and lists them, adding one ad row
 * at position 2 when there are more than two stories. Tapping a story opens a screen chosen by its
 * type. refresh cancels any running GetTopStories and starts a new one. The task reaches the
 * fragment only through a weak reference, can show a progress dialog and clear the rows before
 * loading, and then gives the response, or null plus an alert on error, to the adapter. onPause
 * cancels the task and onResume reloads, while the empty view doubles as a tap-to-retry control.
 */
package com.midavel.allstar.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.activity.EventDetailActivity;
import com.midavel.allstar.android.activity.PhotosGalleryActivity;
import com.midavel.allstar.android.activity.TopStoryDetailActivity;
import com.midavel.allstar.android.model.TopStory;
import com.midavel.allstar.android.util.NbaUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import oak.http.exception.OakHttpException;
import oak.widget.CustomProgressDialog;

import roboguice.inject.InjectView;

public class TopStoriesFragment extends RoboSherlockFragment {
	@Inject NbaAllstarApi api;
	@InjectView(R.id.empty) public TextView empty;
	@InjectView(R.id.list_view) ListView listView;

	private DisplayImageOptions options;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * The one current load; refresh replaces it, onPause cancels it, and onCancelled compares
	 * against it to learn whether it was superseded.
	 */
	private GetTopStories mGetTopStories;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		options = new DisplayImageOptions.Builder()
	    	.showStubImage(R.drawable.img_loading)
	    	.showImageForEmptyUri(R.drawable.img_loading)
	    	.cacheInMemory()
	    	.cacheOnDisc()
	    	.displayer(new FadeInBitmapDisplayer(250))
	    	.build();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.top_stories_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		listView.setAdapter(new TopStoriesAdapter(null));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TopStory ts = (TopStory) parent.getAdapter().getItem(position);
				
				if (ts == null) {
					/*
					 * Something went wrong, let the user know
					 */
					Toast.makeText(getSherlockActivity(), "A network error has occurred. Please refresh the items and try again.", Toast.LENGTH_SHORT).show();
				} else {
					// Each typed branch reads only the nested object for that type (event,
					// externalLink, photo or video); a type that matches no branch does nothing.
					if (ts.type == null) {
						/*
						 * Regular top story that is NOT linked to a specific segment
						 * Open TopStoryDetailActivity to view full story
						 */
						Intent i = new Intent(getSherlockActivity(), TopStoryDetailActivity.class);
						// The detail screen gets the whole story serialized as JSON rather than an
						// id, so it needs no second request.
						i.putExtra(TopStoryDetailActivity.EXTRA_TOP_STORY_JSON, new Gson().toJson(ts));
						startActivity(i);						
					} else if (ts.type.equals(TopStory.TYPE_EVENT)) {
						/*
						 * Take user to specific Event detail 
						 */
						Intent i = new Intent(getSherlockActivity(), EventDetailActivity.class);
						i.putExtra(EventDetailActivity.EXTRA_ID, ts.event.id);
						startActivity(i);
					} else if (ts.type.equals(TopStory.TYPE_EXTERNAL_LINK)) {
						/*
						 * External link, take the user to a webview to view detail
						 */
						startActivity(NbaUtils.getInternalWebViewIntent(getSherlockActivity(), ts.externalLink.title, ts.externalLink.hyperlink));
					} else if (ts.type.equals(TopStory.TYPE_PHOTO)) {
						/*
						 * View a photo from this story
						 */
						Intent i = new Intent(getSherlockActivity(), PhotosGalleryActivity.class);
						// The gallery takes a list of full-size URLs; here it holds the story's
						// one photo.
						ArrayList<String> fulls = new ArrayList<String>();
						fulls.add(ts.photo.photoUrl);
						i.putStringArrayListExtra(PhotosGalleryActivity.EXTRA_FULL_URLS, fulls);
						i.putExtra(PhotosGalleryActivity.EXTRA_ACTION_BAR_TITLE, getString(R.string.photos));
						startActivity(i);
					} else if (ts.type.equals(TopStory.TYPE_VIDEO)) {
						/*
						 * Play back the video
						 */
	                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ts.video.videoUrl));
	                    intent.setDataAndType(Uri.parse(ts.video.videoUrl), "video/*");
	                    startActivity(intent);
					}
				}
			}
		});
		
		// The empty view appears whenever the adapter reports zero rows, which covers both no
		// stories and a failed load.
		listView.setEmptyView(empty);
		empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh(true, false);
			}
		});
		
		// The first load shows the dialog and starts from an empty list.
		refresh(true, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A refresh on resume happens once the previous task has finished, or was cancelled in
		// onPause, even if it has not yet reached FINISHED. This refresh keeps the current rows and
		// shows no dialog.
		if (mGetTopStories != null && (mGetTopStories.getStatus().equals(AsyncTask.Status.FINISHED) || mGetTopStories.isCancelled())) {
			refresh(false, false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mGetTopStories != null) {
			// A cancelled task ends in onCancelled, which dismisses its dialog; onResume then sees
			// isCancelled and reloads.
			mGetTopStories.cancel(true);
		}
	}
	
	/**
	 * Each call cancels the task mGetTopStories held before replacing it, so an older load cannot
	 * overwrite a newer one, and onPause has only the newest task to cancel.
	 */
	public void refresh(boolean showProgressDialog, boolean removeItems) {
		if (mGetTopStories != null) {
			mGetTopStories.cancel(true);
		}
		mGetTopStories = new GetTopStories(new WeakReference<TopStoriesFragment>(this), showProgressDialog, removeItems);
		// From Honeycomb on, execute() runs tasks one at a time on a single thread, so the thread
		// pool lets this load run beside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mGetTopStories.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mGetTopStories.execute();
		}
	}
	
	// region ActionBar Menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.refresh_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
			case R.id.refresh: {
				// A manual refresh shows the dialog but keeps the current rows until the new
				// response arrives.
				refresh(true, false);
				break;
			}
			
			default: {
				handled = super.onOptionsItemSelected(item);
			}
		}
		
		return handled;
	}
	// endregion
	
	private class TopStoriesAdapter extends BaseAdapter {
		private static final int ROW_TYPE_NORMAL = 0;
		private static final int ROW_TYPE_AD = 1;
		/**
		 * Row index of the ad; it is inserted only when there are more stories than this index.
		 */
		private static final int INSERT_AD_AT = 2;
		
		private ViewHolder vh;

		private TopStory.Response mTopStories;
		
		public TopStoriesAdapter(TopStory.Response tsr) {
			mTopStories = tsr;
		}
		
		public void setData(TopStory.Response tsr) {
			mTopStories = tsr;
			notifyDataSetChanged();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// The ad row is not a story, so tapping it opens nothing.
			return getItemViewType(position) != ROW_TYPE_AD;
		}
		
		/**
		 * With 3 stories getCount is 4 and position 2 is the ad; with 2 stories there are 2 rows
		 * and no ad.
		 */
		public int getItemViewType(int position) {
			if (getCount() > INSERT_AD_AT) {
				if (position == INSERT_AD_AT) {
					return ROW_TYPE_AD;
				} else {
					return ROW_TYPE_NORMAL;
				}
			} else {
				return ROW_TYPE_NORMAL;
			}
		}
		
		@Override
		public int getCount() {
			// Adds one row for the ad once the ad position lies inside the story list, so 5
			// stories give 6 rows.
			if (mTopStories != null && mTopStories.objects.size() > INSERT_AD_AT) {
				return mTopStories == null ? 0 : mTopStories.objects.size() + 1;
			} else {
				return mTopStories == null ? 0 : mTopStories.objects.size();
			}
		}

		@Override
		public TopStory getItem(int position) {
			TopStory story;
			
			// The ad row has no story, and rows after it shift back by one to reach theirs.
			if (getItemViewType(position) == ROW_TYPE_AD) {
				story = null;
			} else if (position > INSERT_AD_AT) {
				story = mTopStories == null ? null : mTopStories.objects.get(position - 1);
			} else {
				story = mTopStories == null ? null : mTopStories.objects.get(position);
			}
			
			return story;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if (getItemViewType(position) == ROW_TYPE_AD) {
					// Ad rows get no new holder; only story rows fill the holder's views.
					convertView = getSherlockActivity().getLayoutInflater().inflate(R.layout.ad_unit, null);
				} else {
					convertView = getSherlockActivity().getLayoutInflater().inflate(R.layout.full_photo_list_item, null);
					
					vh = new ViewHolder();
			        vh.title = (TextView) convertView.findViewById(R.id.title);
			        vh.description = (TextView) convertView.findViewById(R.id.description);
			        vh.time = (TextView) convertView.findViewById(R.id.time);
			        vh.image = (ImageView) convertView.findViewById(R.id.image);
				}
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// The ad layout is shown as inflated; only story rows are bound to data.
			if (getItemViewType(position) != ROW_TYPE_AD) {
				TopStory ts = getItem(position);

		        vh.title.setText(ts.title);
		        vh.description.setText(ts.info);
		        // The time text is derived from the story's created value relative to now.
		        vh.time.setText(NbaUtils.getSinceStringForDate(getSherlockActivity(), ts.created));
		        mImageLoader.displayImage(ts.heroImage, vh.image, options);
			}
			
			return convertView;
		}
		
		private class ViewHolder {
	        TextView title;
	        TextView description;
	        TextView time;
	        ImageView image;
		}
	}
	
	private static class GetTopStories extends AsyncTask<Void, Void, Void> {
		/**
		 * A weak reference, so a running task does not keep a closed fragment alive; each callback
		 * checks get() before touching it.
		 */
		private WeakReference<TopStoriesFragment> mTopStoriesFragmentWeakReference;
		
		private TopStory.Response mResponse;
		private boolean mRemoveItems = true;
		private CustomProgressDialog mProgressDialog;
		private Exception mException = null;
		
		public GetTopStories(WeakReference<TopStoriesFragment> wr, boolean showProgress, boolean removeItems) {
			mTopStoriesFragmentWeakReference = wr;
			mRemoveItems = removeItems;

			// The dialog is built here from the fragment's activity, so the fragment must still
			// exist when the task is constructed; cancelling the dialog cancels the load.
			if (showProgress) {
				mProgressDialog = NbaUtils.getProgressDialog(wr.get().getSherlockActivity());
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
			}
		}

		@Override
		protected void onPreExecute() {
			if (mTopStoriesFragmentWeakReference.get() != null) {
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
				
				// Clearing first makes the list show only the new response; the empty view is
				// hidden so the retry prompt does not flash during loading.
				if (mRemoveItems) {
					((TopStoriesAdapter)mTopStoriesFragmentWeakReference.get().listView.getAdapter()).setData(null);
				}
				
				mTopStoriesFragmentWeakReference.get().empty.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (mTopStoriesFragmentWeakReference.get() == null) {
				return null;
			}
			try {
				// On any of the three caught errors, the response stays null and the exception is
				// kept for onPostExecute to report.
				mResponse = mTopStoriesFragmentWeakReference.get().api.getTopStories();
			} catch (IOException e) {
				mResponse = null;
				mException = e;
				e.printStackTrace();
			} catch (OakHttpException e) {
				mResponse = null;
				mException = e;
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				mResponse = null;
				mException = e;
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		public void onCancelled(Void result) {
			if (mProgressDialog != null) {
				NbaUtils.dismissProgressDialog(mProgressDialog);
			}
			// A load that a newer one replaced leaves the list to that one.
			if (mTopStoriesFragmentWeakReference.get() != null && mTopStoriesFragmentWeakReference.get().mGetTopStories == this) {
				((TopStoriesAdapter)mTopStoriesFragmentWeakReference.get().listView.getAdapter()).setData(null);
			}			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (mTopStoriesFragmentWeakReference.get() != null) {
				((TopStoriesAdapter)mTopStoriesFragmentWeakReference.get().listView.getAdapter()).setData(mResponse);
				
				if (mException != null) {
					// Every caught error kind shows the same network alert; cancelAllCroutons
					// first stops earlier alerts from queuing behind it.
					if (mException instanceof IOException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mTopStoriesFragmentWeakReference.get().getSherlockActivity(), R.string.a_network_error_has_occurred, Style.ALERT).show();
					} else if (mException instanceof OakHttpException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mTopStoriesFragmentWeakReference.get().getSherlockActivity(), R.string.a_network_error_has_occurred, Style.ALERT).show();
					} else if (mException instanceof JsonSyntaxException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mTopStoriesFragmentWeakReference.get().getSherlockActivity(), R.string.a_network_error_has_occurred, Style.ALERT).show();
					}
				}
			}
			
			// The dialog is dismissed even when the fragment is already gone, so it is not left on
			// screen.
			if (mProgressDialog != null) {
				NbaUtils.dismissProgressDialog(mProgressDialog);
			}
		}
	}
}
