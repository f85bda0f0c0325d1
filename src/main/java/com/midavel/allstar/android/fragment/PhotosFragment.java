/*
 * Shows a list of photos with one ad row among them and opens a gallery of all photo URLs at the
 * tapped photo. The photos come either from a JSON array in the fragment arguments, in which case
 * no network load is made, or from the injected API through the static GetPhotos task. That task
 * reaches the fragment only through a weak reference and writes its result into PhotosAdapter on
 * the UI thread. mGetPhotos tracks the latest task: refresh cancels it before starting another,
 * onPause cancels it, and onResume decides whether to reload.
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
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.activity.PhotosGalleryActivity;
import com.midavel.allstar.android.model.Photo;
import com.midavel.allstar.android.util.NbaUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import oak.http.exception.OakHttpException;
import oak.widget.CustomProgressDialog;

import roboguice.inject.InjectView;

public class PhotosFragment extends RoboSherlockFragment {

    /**
     * Argument key whose value is a JSON array of Photo objects. When it is present, the fragment
     * shows those photos and never fetches.
     */
    public static final String EXTRA_PHOTOS_JSON = "PhotosFragment_ExtraPhotosJson";
    @Inject
    NbaAllstarApi api;
    @InjectView(R.id.empty)
    public TextView empty;
    @InjectView(R.id.list_view)
    ListView listView;

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private GetPhotos mGetPhotos;
    /**
     * Non-null only when photos were supplied in the arguments. The retry, first-load and resume
     * paths all check it before loading.
     */
    private Photo.Response mPhotoResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null && args.containsKey(EXTRA_PHOTOS_JSON)) {
            // The TypeToken keeps the full ArrayList<Photo> type, which erasure would otherwise
            // lose, so that Gson builds Photo elements.
            Type type = new TypeToken<ArrayList<Photo>>() {
            }.getType();
            ArrayList<Photo> photos = new Gson().fromJson(args.getString(EXTRA_PHOTOS_JSON), type);
            // Wrapped in a Response so the adapter gets the same shape as a result from the API.
            mPhotoResponse = new Photo.Response();
            mPhotoResponse.objects = photos;
        }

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
        return inflater.inflate(R.layout.photos_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(new PhotosAdapter(null));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each photo's URL is collected in adapter order, so a gallery index is the same
                // as a photo index.
                Photo.Response pr = ((PhotosAdapter)parent.getAdapter()).getData();
                Intent photos = new Intent(getSherlockActivity(), PhotosGalleryActivity.class);
                ArrayList<String> fulls = new ArrayList<String>();
                for (Photo p : pr.objects) {
                    fulls.add(p.photoUrl);
                }
                // For example, a tap on row 4 opens the gallery at photo 3, and a tap on row 1 at
                // photo 1.
                photos.putStringArrayListExtra(PhotosGalleryActivity.EXTRA_FULL_URLS, fulls);
                // Rows after the ad row are shifted by one against the photo list
                photos.putExtra(PhotosGalleryActivity.EXTRA_START_POSITION, position > PhotosAdapter.INSERT_AD_AT ? position - 1 : position);
                photos.putExtra(PhotosGalleryActivity.EXTRA_ACTION_BAR_TITLE, getString(R.string.photos));
                startActivity(photos);
            }
        });
        listView.setEmptyView(empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Supplied photos are never replaced, so the retry tap only loads when none were
                // passed in.
                if (mPhotoResponse == null) {
                    refresh(true, false);
                }
            }
        });
        // Supplied photos go straight into the adapter. Otherwise the first load shows the dialog
        // and clears the list.
        if (mPhotoResponse == null) {
            refresh(true, true);
        } else {
            ((PhotosAdapter) listView.getAdapter()).setData(mPhotoResponse);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With supplied photos nothing happens here. Otherwise a FINISHED task, or one cancelled
        // in onPause, triggers a quiet reload without dialog or clearing, a running one is left
        // alone, and with no task yet a full load starts.
        if (mPhotoResponse == null) {
            if (mGetPhotos != null && (mGetPhotos.getStatus().equals(AsyncTask.Status.FINISHED) || mGetPhotos.isCancelled())) {
                refresh(false, false);
            } else if (mGetPhotos == null) {
                refresh(true, true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGetPhotos != null) {
            mGetPhotos.cancel(true);
        }
    }

    /**
     * showProgress puts up a cancellable dialog for the load, and removeItems empties the list
     * before fetching starts.
     */
    public void refresh(boolean showProgress, boolean removeItems) {
        // A load still running is cancelled, so it cannot overwrite this one's result.
        if (mGetPhotos != null) {
            mGetPhotos.cancel(true);
        }
        mGetPhotos = new GetPhotos(new WeakReference<>(this), showProgress, removeItems);
        // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool lets
        // this load run beside others. executeOnExecutor does not exist on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mGetPhotos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mGetPhotos.execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.refresh_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // A menu refresh shows the dialog but keeps the current rows until new data
                // arrives.
                refresh(true, false);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Static, so the task holds no hidden reference to the fragment and reaches it only through
     * the weak reference.
     */
    private static class GetPhotos extends AsyncTask<Void, Void, Void> {

        /**
         * Written on the worker thread and read in onPostExecute. It stays null on failure or when
         * the fragment is gone.
         */
        private Photo.Response mResponse;
        private WeakReference<PhotosFragment> mPhotosFragmentWeakReference;
        private boolean mRemoveItems;
        private CustomProgressDialog mProgressDialog;
        /**
         * Only IOException, OakHttpException and JsonSyntaxException are caught and kept here.
         */
        private Exception mException = null;

        /**
         * With showProgress true the fragment must still be alive, since wr.get() is used
         * unchecked for the dialog's activity. Cancelling the dialog cancels the task, so it ends
         * in onCancelled.
         */
        public GetPhotos(final WeakReference<PhotosFragment> wr, boolean showProgress, boolean removeItems) {
            mPhotosFragmentWeakReference = wr;
            mRemoveItems = removeItems;
            if (showProgress) {
                mProgressDialog = NbaUtils.getProgressDialog(wr.get().getSherlockActivity());
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        GetPhotos.this.cancel(true);
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            // Every UI callback checks the weak reference first, because the fragment may have
            // been collected.
            if (mPhotosFragmentWeakReference.get() != null) {
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
                // Null data makes the adapter report zero rows.
                if (mRemoveItems) {
                    ((PhotosAdapter) mPhotosFragmentWeakReference.get().listView.getAdapter()).setData(null);
                }
                // Hides the empty view while the load runs.
                mPhotosFragmentWeakReference.get().empty.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With no fragment there is no API to call, and mResponse stays null.
            if (mPhotosFragmentWeakReference.get() == null) {
                return null;
            }
            try {
                // A blocking network call, which is why it runs on the worker thread.
                mResponse = mPhotosFragmentWeakReference.get().api.getPhotos();
            } catch (IOException e) {
                // A null response makes onPostExecute empty the list.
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
            // A task already replaced by a newer refresh leaves the list alone.
            if (mPhotosFragmentWeakReference.get() != null && mPhotosFragmentWeakReference.get().mGetPhotos == this) {
                ((PhotosAdapter) mPhotosFragmentWeakReference.get().listView.getAdapter()).setData(null);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // Here the dialog is dismissed before the list is updated.
            if (mProgressDialog != null) {
                NbaUtils.dismissProgressDialog(mProgressDialog);
            }
            if (mPhotosFragmentWeakReference.get() != null) {
                ((PhotosAdapter) mPhotosFragmentWeakReference.get().listView.getAdapter()).setData(mResponse);
                // All three failure kinds show the same network error alert. Earlier croutons are
                // cancelled first so alerts do not pile up.
                if (mException != null) {
                    if (mException instanceof IOException) {
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(mPhotosFragmentWeakReference.get().getSherlockActivity(), R.string.a_network_error_has_occurred, Style.ALERT).show();
                    } else if (mException instanceof OakHttpException) {
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(mPhotosFragmentWeakReference.get().getSherlockActivity(), R.string.a_network_error_has_occurred, Style.ALERT).show();
                    } else if (mException instanceof JsonSyntaxException) {
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(mPhotosFragmentWeakReference.get().getSherlockActivity(), R.string.a_network_error_has_occurred, Style.ALERT).show();
                    }
                }
            }
        }
    }

    /**
     * An inner, non-static class because rows use the fragment's activity, mImageLoader and
     * options.
     */
    private class PhotosAdapter extends BaseAdapter {

        private static final int INSERT_AD_AT = 2;
        private static final int ROW_TYPE_NORMAL = 0;
        private static final int ROW_TYPE_AD = 1;
        /**
         * Null means no data, and the count is then zero.
         */
        private Photo.Response mPhotos;
        /**
         * One holder field, reused across getView calls and reloaded from each row's tag.
         */
        private ViewHolder vh;

        public PhotosAdapter(Photo.Response pr) {
            mPhotos = pr;
        }

        public void setData(Photo.Response pr) {
            mPhotos = pr;
            notifyDataSetChanged();
        }

        /**
         * The click handler reads the current photos here to build the gallery's URL list.
         */
        public Photo.Response getData() {
            return mPhotos;
        }

        @Override
        public int getViewTypeCount() {
            // Separate view types keep recycled ad rows and photo rows apart, so a convertView
            // always matches the type of its position.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The count check keeps two or fewer rows free of ads.
            return getCount() > INSERT_AD_AT && position == INSERT_AD_AT ? ROW_TYPE_AD : ROW_TYPE_NORMAL;
        }

        // With more than two items an extra ad row is inserted at INSERT_AD_AT
        @Override
        public int getCount() {
            // For example, 4 photos give 5 rows with the ad at row 2, while 2 photos give 2 rows.
            if (mPhotos != null && mPhotos.objects.size() > INSERT_AD_AT) {
                return mPhotos != null ? mPhotos.objects.size() + 1 : 0;
            } else return mPhotos != null ? mPhotos.objects.size() : 0;
        }

        @Override
        public Photo getItem(int position) {
            // With 4 photos, rows 3 and 4 return photos 2 and 3, and rows 0 and 1 return photos 0
            // and 1.
            if (position > INSERT_AD_AT) {
                return mPhotos != null ? mPhotos.objects.get(position - 1) : null;
            } else return mPhotos != null ? mPhotos.objects.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new photo row looks up its four child views once into a holder, while an ad row is
            // only inflated.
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
                // The tag lets a recycled row reuse its holder without looking up its views again.
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            if (getItemViewType(position) != ROW_TYPE_AD) {
                final Photo p = getItem(position);
                vh.title.setText(p.title);
                vh.description.setText(p.description);
                // The creation time is shown as a relative since-string.
                vh.time.setText(NbaUtils.getSinceStringForDate(getSherlockActivity(), p.created));
                // The photo loads asynchronously from photoUrl with the shared options, the same
                // URL the gallery receives.
                mImageLoader.displayImage(p.photoUrl, vh.image, options);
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
