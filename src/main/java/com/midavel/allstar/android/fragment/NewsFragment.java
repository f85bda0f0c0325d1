/*
 * Shows a list of news stories fetched through the injected API, with one ad row placed among
 * them, and opens a story's detail screen when a row is tapped. Loading runs in the static GetNews
 * task, which reaches the fragment only through a weak reference and writes its result into the
 * list's NewsAdapter on the UI thread. The fragment keeps the latest task in mGetNews. refresh
 * cancels that task before starting a new one, onPause cancels it, and onResume reloads after it
 * has finished or been cancelled. The task's callbacks touch listView and empty directly, so loads
 * start only after the views are injected in onViewCreated.
 */
package com.midavel.allstar.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.activity.TopStoryDetailActivity;
import com.midavel.allstar.android.model.News;
import com.midavel.allstar.android.util.NbaUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.ref.WeakReference;

import oak.http.exception.OakHttpException;
import oak.widget.CustomProgressDialog;

import roboguice.inject.InjectView;

public class NewsFragment extends RoboSherlockFragment {

    /**
     * Read by GetNews on its worker thread through the fragment reference to fetch the stories.
     */
    @Inject
    NbaAllstarApi api;
    @InjectView(R.id.empty)
    public TextView empty;
    @InjectView(R.id.list_view)
    ListView listView;

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Built once in onCreate and passed to the image loader for every story row.
     */
    private DisplayImageOptions options;
    /**
     * The latest load task. onCancelled compares itself against this field to tell whether a newer
     * load has replaced it.
     */
    private GetNews mGetNews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Shows the loading drawable until the bitmap arrives, and also when a story has no image
        // URI. Bitmaps are cached in memory and on disc, then faded in over 250 ms.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.img_loading)
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new FadeInBitmapDisplayer(250))
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.news_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts with no data and so reports zero rows until the first load delivers a
        // response.
        listView.setAdapter(new NewsAdapter(null));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter maps the row to its story, skipping the ad row. The ad row is
                // disabled, so this listener never receives it.
                final News n = (News) parent.getAdapter().getItem(position);
                Intent i = new Intent(getSherlockActivity(), TopStoryDetailActivity.class);
                // The story travels to the detail screen as a JSON string under EXTRA_NEWS_JSON,
                // since the News object itself is not put in the Intent.
                i.putExtra(TopStoryDetailActivity.EXTRA_NEWS_JSON, new Gson().toJson(n));
                NewsFragment.this.startActivity(i);
            }
        });
        // The list shows this view whenever the adapter reports zero rows. Tapping it retries the
        // load with a dialog.
        listView.setEmptyView(empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(true, false);
            }
        });
        // The first load shows the dialog and clears any rows.
        refresh(true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a task that has reached FINISHED, or was cancelled in onPause, triggers a reload
        // here. That reload is quiet: no dialog, and the current rows stay until new data arrives.
        // A pending or running task is left alone.
        if (mGetNews != null && (mGetNews.getStatus().equals(AsyncTask.Status.FINISHED) || mGetNews.isCancelled())) {
                refresh(false, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGetNews != null) {
            mGetNews.cancel(true);
        }
    }

    /**
     * showProgressDialog puts up a cancellable dialog for the load, and removeItems empties the
     * list before fetching starts.
     */
    public void refresh(boolean showProgressDialog, boolean removeItems) {
        // A load still running is cancelled, so it cannot overwrite this one's result.
        if (mGetNews != null) {
            mGetNews.cancel(true);
        }
        mGetNews = new GetNews(new WeakReference<>(this), showProgressDialog, removeItems);
        // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool lets
        // this load run beside other tasks. executeOnExecutor does not exist on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mGetNews.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mGetNews.execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // A menu refresh shows the dialog but keeps the current rows until new data arrives.
        switch (item.getItemId()) {
            case R.id.refresh:
                refresh(true, false);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Static, so the task holds no hidden reference to the fragment. Every access goes through the
     * weak reference, letting the fragment be collected while a request is in flight.
     */
    private static class GetNews extends AsyncTask<Void, Void, Void> {

        /**
         * Written on the worker thread and read in onPostExecute. It stays null when the request
         * fails or never runs.
         */
        private News.Response mResponse;
        private WeakReference<NewsFragment> mNewsFragmentWeakReference;
        private boolean mRemoveItems = true;
        private CustomProgressDialog mProgressDialog;
        /**
         * Only IOException, OakHttpException and JsonSyntaxException are caught and kept here for
         * onPostExecute.
         */
        private Exception mException = null;

        /**
         * When showProgress is true the fragment must still be alive, because wr.get() is used
         * without a null check to get the activity for the dialog. Cancelling the dialog, for
         * example with the back key, cancels the task, which then ends in onCancelled instead of
         * onPostExecute.
         */
        public GetNews(final WeakReference<NewsFragment> wr, boolean showProgress, boolean removeItems) {
            mNewsFragmentWeakReference = wr;
            mRemoveItems = removeItems;
            if (showProgress) {
                mProgressDialog = NbaUtils.getProgressDialog(wr.get().getSherlockActivity());
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        GetNews.this.cancel(true);
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            // Every UI callback first checks the weak reference, since the fragment may have been
            // collected while the task waited.
            if (mNewsFragmentWeakReference.get() != null) {
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
                // Setting null data makes the adapter report zero rows.
                if (mRemoveItems) {
                    ((NewsAdapter) mNewsFragmentWeakReference.get().listView.getAdapter()).setData(null);
                }
                // Hides the empty view so it does not show while the load is running.
                mNewsFragmentWeakReference.get().empty.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With the fragment gone there is no API to call, and mResponse stays null.
            if (mNewsFragmentWeakReference.get() == null) {
                return null;
            }
            try {
                // A blocking network call, which is why it runs in doInBackground and not on the
                // UI thread.
                mResponse = mNewsFragmentWeakReference.get().api.getNews();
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
            // After cancel(), the list is cleared even when this load was started without removing
            // items, unless a newer load replaced this one.
            if (mProgressDialog != null) {
                NbaUtils.dismissProgressDialog(mProgressDialog);
            }
            // A task cancelled by refresh is no longer mGetNews, so it cannot wipe the list that
            // the newer load manages.
            if (mNewsFragmentWeakReference.get() != null && mNewsFragmentWeakReference.get().mGetNews == this) {
                ((NewsAdapter) mNewsFragmentWeakReference.get().listView.getAdapter()).setData(null);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mNewsFragmentWeakReference.get() != null) {
                ((NewsAdapter) mNewsFragmentWeakReference.get().listView.getAdapter()).setData(mResponse);
                // All three failure kinds show the same network error alert. Clearing pending
                // croutons first keeps repeated failures from queuing several alerts.
                if (mException != null) {
                    if (mException instanceof IOException) {
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(mNewsFragmentWeakReference.get().getSherlockActivity(), R.string.a_network_error_has_occurred, Style.ALERT).show();
                    } else if (mException instanceof OakHttpException) {
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(mNewsFragmentWeakReference.get().getSherlockActivity(), R.string.a_network_error_has_occurred, Style.ALERT).show();
                    } else if (mException instanceof JsonSyntaxException) {
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(mNewsFragmentWeakReference.get().getSherlockActivity(), R.string.a_network_error_has_occurred, Style.ALERT).show();
                    }
                }
            }
            // The dialog is dismissed even when the fragment is gone, so it is not left on screen.
            if (mProgressDialog != null) {
                NbaUtils.dismissProgressDialog(mProgressDialog);
            }
        }
    }

    /**
     * An inner, non-static class because rows are built with the fragment's activity, mImageLoader
     * and options.
     */
    private class NewsAdapter extends BaseAdapter {

        private static final int INSERT_AD_AT = 2;
        private static final int ROW_TYPE_NORMAL = 0;
        private static final int ROW_TYPE_AD = 1;
        /**
         * Null means no data, and every method then treats the list as empty.
         */
        private News.Response mNews;
        /**
         * One holder field, reused across getView calls and reloaded from each row's tag.
         */
        private ViewHolder vh;

        public NewsAdapter(News.Response nr) {
            mNews = nr;
        }

        public void setData(News.Response nr) {
            mNews = nr;
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let ListView recycle ad rows and story rows separately, so a
            // convertView always matches the type of its position.
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // The ad row is not a story, so tapping it opens nothing.
            return getItemViewType(position) != ROW_TYPE_AD;
        }

        @Override
        public int getItemViewType(int position) {
            // The count check keeps a list of two or fewer rows free of ads.
            return getCount() > INSERT_AD_AT && position == INSERT_AD_AT ? ROW_TYPE_AD : ROW_TYPE_NORMAL;
        }

        // With more than two items an extra ad row is inserted at INSERT_AD_AT
        @Override
        public int getCount() {
            // For example, 5 stories give 6 rows with the ad at row 2, while 2 stories give just 2
            // rows.
            if (mNews != null && mNews.objects.size() > INSERT_AD_AT) {
                return mNews != null ? mNews.objects.size() + 1 : 0;
            } else return mNews != null ? mNews.objects.size() : 0;
        }

        @Override
        public News getItem(int position) {
            // The ad row has no story. Positions after it map back by one, and those before it
            // directly.
            if (getItemViewType(position) == ROW_TYPE_AD) {
                return null;
            } else if (position > INSERT_AD_AT) {
                // With 5 stories, row 4 returns story 3, and row 1 returns story 1.
                return mNews != null ? mNews.objects.get(position - 1) : null;
            } else return mNews != null ? mNews.objects.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change after a reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new story row looks up its four child views once and keeps them in a holder, while
            // an ad row is only inflated.
            if (convertView == null) {
                if (getItemViewType(position) == ROW_TYPE_AD) {
                    convertView = getSherlockActivity().getLayoutInflater().inflate(R.layout.ad_unit, null);
                } else {
                    convertView = getSherlockActivity().getLayoutInflater().inflate(R.layout.full_photo_list_item, null);
                    vh = new ViewHolder();
                    vh.title = (TextView) convertView.findViewById(R.id.title);
                    vh.description = (TextView) convertView.findViewById(R.id.description);
                    vh.time = (TextView) convertView.findViewById(R.id.time);
                    vh.image = (ImageView) convertView.findViewById(R.id.image);
                }
                // The tag lets a recycled row reuse its holder without calling findViewById again.
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            if (getItemViewType(position) != ROW_TYPE_AD) {
                final News n = getItem(position);
                vh.title.setText(n.title);
                vh.description.setText(n.info);
                // The creation time is shown as a relative since-string, not as a date.
                vh.time.setText(NbaUtils.getSinceStringForDate(getSherlockActivity(), n.created));
                // The image is loaded asynchronously from heroImage, using the shared display
                // options.
                mImageLoader.displayImage(n.heroImage, vh.image, options);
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
}
