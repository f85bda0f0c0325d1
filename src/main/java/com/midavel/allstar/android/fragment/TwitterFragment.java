/*
 * Shows a list of tweets fetched in the background and lets the user share a preset hashtag or
 * reload the list. refresh cancels any earlier GetTweets task, starts a new one and keeps it in
 * mGetTweets. The task reaches the fragment only through a weak reference, clears or keeps the
 * rows before the fetch, and hands the result list to TweetsAdapter on the main thread. The first
 * load runs from onViewCreated, onPause cancels the task, and onResume reloads quietly once that
 * task is done or cancelled. A failed fetch leaves the list empty, and tapping the empty view
 * reloads with a dialog.
 */
package com.midavel.allstar.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.model.NbaTweet;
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

public class TwitterFragment extends RoboSherlockFragment {
	@Inject
	public NbaAllstarApi api;

	/**
	 * Shared loader instance; each row's avatar goes through it with the options built in
	 * onCreate.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private ShareActionProvider mShareActionProvider;
	/**
	 * The task started by the latest refresh; onPause and onResume act on it, and the task's
	 * onCancelled compares itself against it.
	 */
	private GetTweets mGetTweets;
	private DisplayImageOptions options;

	@InjectView(R.id.list_view)
	public ListView listView;
	@InjectView(R.id.empty)
	public TextView empty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Options shared by every row: the default roster drawable shows while loading or when the
		// URL is empty, images are cached in memory and on disk, and they fade in over 250 ms.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.roster_default)
				.showImageForEmptyUri(R.drawable.roster_default).cacheInMemory()
				.cacheOnDisc().displayer(new FadeInBitmapDisplayer(250)).build();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.twitter_fragment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter starts with no data (count 0), so the empty view shows until a result
		// arrives; the task casts getAdapter() back to TweetsAdapter, so this must stay that type.
		listView.setAdapter(new TweetsAdapter(null));
		listView.setEmptyView(empty);
		// Tapping the empty view, shown after a failed or empty load, retries with a dialog and a
		// cleared list.
		empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh(true, true);
			}
		});
		refresh(true, true);
	}

	@Override
	public void onResume() {
		// The first load starts in onViewCreated, so a task that is still running is left to
		// finish and nothing restarts here.
		super.onResume();
		// A task cancelled in onPause reloads too, also before it reaches FINISHED. The reload
		// shows no dialog and keeps the current rows.
		if (mGetTweets != null
				&& (mGetTweets.getStatus().equals(AsyncTask.Status.FINISHED) || mGetTweets.isCancelled())) {
			refresh(false, false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mGetTweets != null) {
			// Cancelling stops delivery to onPostExecute; the task's onCancelled dismisses its
			// dialog instead.
			mGetTweets.cancel(true);
		}
	}

	/**
	 * Share text is a fixed hashtag followed by a space, so the user can type after it.
	 */
	private Intent getDefaultShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "#NBAAllStar ");
		return intent;
	}

	/**
	 * Each call cancels the task in mGetTweets and starts a new one, so onPause has only the
	 * latest one to cancel. removeItems clears the rows before fetching.
	 */
	public void refresh(boolean showProgressDialog, boolean removeItems) {
		if (mGetTweets != null) {
			mGetTweets.cancel(true);
		}
		// The task holds only a weak reference, so a pending fetch does not keep the fragment
		// alive; every callback checks get() before touching views.
		mGetTweets = new GetTweets(new WeakReference<TwitterFragment>(this),
				showProgressDialog, removeItems);

		mGetTweets.execute();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		inflater.inflate(R.menu.twitter_menu, menu);
		// The share item's provider gets the fixed hashtag intent each time the menu is created.
		mShareActionProvider = (ShareActionProvider) menu.findItem(R.id.share)
				.getActionProvider();
		Intent intent = getDefaultShareIntent();
		if (intent != null) {
			mShareActionProvider.setShareIntent(intent);
		}
		mShareActionProvider
				.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
					@Override
					public boolean onShareTargetSelected(
							ShareActionProvider shareActionProvider,
							Intent intent) {
						return false;
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			// The menu refresh shows the dialog but keeps the current rows until the new list
			// replaces them.
			refresh(true, false);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Binds NbaTweet rows into three layouts chosen by position, so the first and last rows can
	 * look different from the middle ones.
	 */
	private class TweetsAdapter extends BaseAdapter {
		private static final int ROW_TYPE_TOP = 0;
		private static final int ROW_TYPE_MID = 1;
		private static final int ROW_TYPE_BTM = 2;

		private ArrayList<NbaTweet> mTweets;

		/**
		 * Holder reused across getView calls; each call sets it from the row's tag or from a new
		 * holder before binding.
		 */
		private ViewHolder vh;

		private class ViewHolder {
			TextView username;
			TextView handle;
			TextView date;
			TextView text;
			TextView subtitle;
			ImageView image;
		}

		public TweetsAdapter(ArrayList<NbaTweet> tweets) {
			mTweets = tweets;
		}

		public void setData(ArrayList<NbaTweet> tweets) {
			mTweets = tweets;
			this.notifyDataSetChanged();
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/**
		 * Rows are display-only and never selectable, so taps and highlights do not apply.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 0 is tested before the last-row test, so a one-row list uses the top
			// layout; with 3 tweets the types are top, mid and btm.
			if (position == 0) {
				return ROW_TYPE_TOP;
			} else if (position == getCount() - 1) {
				return ROW_TYPE_BTM;
			} else {
				return ROW_TYPE_MID;
			}
		}

		@Override
		public int getCount() {
			return (mTweets == null ? 0 : mTweets.size());
		}

		@Override
		public NbaTweet getItem(int position) {
			return (mTweets == null ? null : mTweets.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With three view types declared, a recycled convertView comes from the same type as
			// this position, so only new views need inflating and a holder.
			if (convertView == null) {
				if (getItemViewType(position) == ROW_TYPE_TOP) {
					// Inflating against parent without attaching gives the row the list's layout
					// params.
					convertView = TwitterFragment.this
							.getSherlockActivity()
							.getLayoutInflater()
							.inflate(R.layout.twitter_list_item_top, parent,
									false);
				} else if (getItemViewType(position) == ROW_TYPE_BTM) {
					convertView = TwitterFragment.this
							.getSherlockActivity()
							.getLayoutInflater()
							.inflate(R.layout.twitter_list_item_btm, parent,
									false);
				} else if (getItemViewType(position) == ROW_TYPE_MID) {
					convertView = TwitterFragment.this
							.getSherlockActivity()
							.getLayoutInflater()
							.inflate(R.layout.twitter_list_item_mid, parent,
									false);
				} else {
					convertView = TwitterFragment.this
							.getSherlockActivity()
							.getLayoutInflater()
							.inflate(R.layout.twitter_list_item_mid, parent,
									false);
				}

				vh = new ViewHolder();
				vh.username = (TextView) convertView.findViewById(R.id.username);
				vh.handle = (TextView) convertView.findViewById(R.id.handle);
				vh.date = (TextView) convertView.findViewById(R.id.date);
				vh.text = (TextView) convertView.findViewById(R.id.text);
				vh.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				vh.image = (ImageView) convertView.findViewById(R.id.image);
				// The holder is stored as the tag so that recycled rows skip the findViewById
				// lookups.
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			NbaTweet tweet = getItem(position);

			vh.username.setText(tweet.author);
			vh.handle.setText("@" + tweet.screenName);
			// The date is shown relative to now; NbaUtils works it out from createdAt.
			vh.date.setText(NbaUtils.getSinceStringForTweetDate(
					TwitterFragment.this.getSherlockActivity(), tweet.createdAt));
			// Tweet text is parsed as HTML, so any tags in it become styled spans.
			vh.text.setText(Html.fromHtml(tweet.text));

			// Subtitle text and visibility are both set on every bind because a recycled view may
			// come from a retweet row; retweetedStatus is read only when retweeted is true.
			vh.subtitle
					.setText(tweet.retweeted ? String.format(
							getString(R.string.retweeted_by),
							tweet.retweetedStatus.user.name) : "");
			vh.subtitle.setVisibility(tweet.retweeted ? View.VISIBLE
					: View.GONE);
			mImageLoader.displayImage(tweet.profileImageUrl, vh.image, options);

			return convertView;
		}

	}

	/**
	 * Loads the tweet list off the main thread and applies it to the fragment's adapter on the
	 * main thread; each step checks the weak reference, so it still works once the fragment is
	 * gone.
	 */
	public static class GetTweets extends
			AsyncTask<Void, Void, Void> {
		private boolean mRemoveItems = true;
		private ArrayList<NbaTweet> mResponse;
		private WeakReference<TwitterFragment> mTwitterFragmentWeakReference;
		private CustomProgressDialog mProgressDialog;
		/**
		 * Set in doInBackground when a fetch fails and read in onPostExecute to choose the alert;
		 * mResponse is null in that case.
		 */
		private Exception mException = null;

		public GetTweets(
				WeakReference<TwitterFragment> fragmentRef,
				boolean showProgressDialog, boolean removeItems) {
			mTwitterFragmentWeakReference = fragmentRef;
			mRemoveItems = removeItems;

			// With a dialog, get() is dereferenced here without a check, so the fragment must be
			// present at construction, as it is when refresh passes this.
			if (showProgressDialog) {
				mProgressDialog = NbaUtils.getProgressDialog(fragmentRef.get()
						.getSherlockActivity());
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the dialog cancels the task, which then runs
								// onCancelled instead of onPostExecute.
								GetTweets.this.cancel(true);

							}
						});
			}
		}

		@Override
		protected void onPreExecute() {
			if (mTwitterFragmentWeakReference.get() != null) {
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
				// Clearing the rows notifies the list, which may show the empty view; hiding empty
				// afterwards keeps the retry text off screen while the fetch runs.
				if (mRemoveItems) {
					((TweetsAdapter) mTwitterFragmentWeakReference.get().listView
							.getAdapter()).setData(null);
				}
				mTwitterFragmentWeakReference.get().empty
						.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// If the fragment was collected before the fetch starts, the task ends with no data
			// and no exception.
			if (mTwitterFragmentWeakReference.get() == null) {
				return null;
			}
			try {
				mResponse = mTwitterFragmentWeakReference.get().api.getTweets();
				// processUrls runs here, off the main thread, and its result replaces the fetched
				// list.
				mResponse = NbaUtils.processUrls(mResponse);
			} catch (IOException e) {
				// Each handled failure stores null and the exception; onPostExecute then empties
				// the list, which brings back the retry view.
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
			} catch (NullPointerException e) {
				// A NullPointerException is handled the same way but matches no alert branch in
				// onPostExecute, so it leaves only the empty list.
				mResponse = null;
				mException = e;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onCancelled(Void results) {
			if (mProgressDialog != null) {
				// The dialog goes away whether the cancel came from onPause, a newer refresh or
				// the dialog itself.
				NbaUtils.dismissProgressDialog(mProgressDialog);
			}
			// Rows that this load was to keep stay, and a load that a newer one replaced leaves
			// the list to that one.
			if (mRemoveItems && mTwitterFragmentWeakReference.get() != null
					&& mTwitterFragmentWeakReference.get().mGetTweets == this) {
				((TweetsAdapter) mTwitterFragmentWeakReference.get().listView
						.getAdapter()).setData(mResponse);
			}
		}

		@Override
		protected void onPostExecute(Void response) {
			// The rows are replaced even when the result is null, so after a failure the list is
			// empty and the empty view offers a retry.
			if (mTwitterFragmentWeakReference.get() != null) {
				((TweetsAdapter) mTwitterFragmentWeakReference.get().listView
						.getAdapter()).setData(mResponse);

				if (mException != null) {
					// IO, HTTP and JSON failures all show the same network error alert, after
					// earlier croutons are cleared so that only one alert is on screen.
					if (mException instanceof IOException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(
								mTwitterFragmentWeakReference.get()
										.getSherlockActivity(),
								R.string.a_network_error_has_occurred,
								Style.ALERT).show();
					} else if (mException instanceof OakHttpException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(
								mTwitterFragmentWeakReference.get()
										.getSherlockActivity(),
								R.string.a_network_error_has_occurred,
								Style.ALERT).show();
					} else if (mException instanceof JsonSyntaxException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(
								mTwitterFragmentWeakReference.get()
										.getSherlockActivity(),
								R.string.a_network_error_has_occurred,
								Style.ALERT).show();
					}
				}
			}

			// The dialog is dismissed even when the fragment is gone, because the task holds its
			// own reference to it.
			if (mProgressDialog != null) {
				NbaUtils.dismissProgressDialog(mProgressDialog);
			}
		}
	}
}
