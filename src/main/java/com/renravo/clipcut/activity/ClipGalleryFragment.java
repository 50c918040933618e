/*
 * Shows a grid of MediaStore images or videos for the user to pick one, fed by a LoaderManager
 * cursor loader. onCreate picks the media type and any preselected items from saved state or from
 * the fragment arguments. onStart asks for photos or videos, onCreateLoader turns the request
 * bundle into a MediaCursorLoader, and onLoadFinished hands the cursor to bindData, which fills
 * the MediaCursorAdapter. A tap builds a one-item list for the host activity and then notifies the
 * TransferListener. mSavedInstanceState is shared across view teardown and state saving, so the
 * grid's scroll position survives into the next bind.
 */
package com.renravo.clipcut.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.renravo.clipcut.utils.AppConfigHelper;
import com.renravo.clipcut.utils.MediaCursorLoader;
import com.renravo.clipcut.widgets.adapters.MediaCursorAdapter;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.c_2;

public class ClipGalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    private static final String BUNDLE_SELECT_FOLDER = "bundle_select_folder";
    private static final String KEY_GRID_STATE = "grid_state";
    private static final String KEY_MEDIA_SELECTED_LIST = "media_selected_list";
    private static final String KEY_MEDIA_TYPE = "media_type";
    /**
     * These three extras carry the projection, the content uri as a string and the optional where
     * clause from requestMedia to onCreateLoader.
     */
    private static final String LOADER_EXTRA_PROJECT = "loader_extra_project";
    private static final String LOADER_EXTRA_URI = "loader_extra_uri";
    private static final String LOADER_EXTRA_WHERE = "loader_extra_loader_where";
    // Counter used to give each fragment instance its own loader id
    private static int NewNumber = 0;
    private Context mContext;
    private GridView mGridView;
    private MediaCursorAdapter mMediaAdapter;
    private MediaOptions mMediaOptions;
    private List<MediaItem> mMediaSelectedList;
    private c_2 mMediaSelectedListener;
    private int mMediaType;
    private int mNumColumns;
    private int mPhotoSize;
    private int mPhotoSpacing;
    private String selectFolder;

    /**
     * Stays true until the first onStart, so the first load calls initLoader and each later start
     * calls restartLoader to query again.
     */
    private boolean isCreate = true;
    /**
     * Stays 0 until onCreate takes the next counter value, so the first instance gets 1.
     */
    private int loaderID = 0;

    /**
     * Set only by newInstance and kept in neither the arguments nor the saved state, so a fragment
     * rebuilt by the framework has it null; onItemClick checks for that.
     */
    private TransferListener listener;
    private Handler handler = new Handler();
    /**
     * Starts empty, is replaced by the restored bundle in onCreate, gathers the grid state in
     * onDestroyView and onSaveInstanceState, and is copied whole into each outgoing state bundle.
     */
    private Bundle mSavedInstanceState = new Bundle();


    /**
     * A null, closed or empty cursor hides the grid. Otherwise the adapter is built from the first
     * cursor and later cursors are swapped in. The adapter is attached to the grid only once, then
     * the selection and the saved scroll position are reapplied.
     */
    private void bindData(Cursor cursor) {
        if (cursor == null) {
            switchToError();
        } else if (cursor.isClosed() || cursor.getCount() <= 0) {
            switchToError();
        } else {
            switchToData();
            if (this.mMediaAdapter == null) {
                this.mMediaAdapter = new MediaCursorAdapter(this.mContext, cursor, 0, this.mMediaType, this.mNumColumns, this.mMediaOptions);
            } else {
                // After switchMediaSelector changes the type, this is where the existing adapter
                // learns of it.
                this.mMediaAdapter.setPickType(this.mMediaType);
                this.mMediaAdapter.swapCursor(cursor);
            }
            if (this.mGridView.getAdapter() == null) {
                this.mGridView.setAdapter(this.mMediaAdapter);
                this.mGridView.setRecyclerListener(this.mMediaAdapter);
            }
            if (this.mMediaSelectedList != null) {
                this.mMediaAdapter.onMediaListChanged(this.mMediaSelectedList);
            }
            // The grid state is never removed from the bundle, so every later bind restores the
            // same saved position until a new one is stored.
            Parcelable parcelable = this.mSavedInstanceState.getParcelable(KEY_GRID_STATE);
            if (parcelable != null) {
                this.mGridView.onRestoreInstanceState(parcelable);
            }
            this.mMediaAdapter.notifyDataSetChanged();
            // A second after binding, the adapter runs its pending loads even if the user never
            // scrolls.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    mMediaAdapter.runPendingLoads();

                }
            }, 1000L);
        }
    }

    private void initView(View view) {
        this.mGridView = (GridView) view.findViewById(R.id.grid);
        this.mGridView.setOnItemClickListener(this);
        this.mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs only while the adapter reports zero columns. For a width of 1080, a photo
                // size of 300 and spacing 0, floor is 1080/300 = 3 and each cell gets 1080/3 - 0 =
                // 360. Once set, the count is nonzero and later layouts skip this. A grid narrower
                // than one photo gives 0, nothing is set and the next layout tries again.
                if (mGridView != null && mMediaAdapter != null && mMediaAdapter.getColumnCount() == 0) {
                    int floor = (int) Math.floor((double) (mGridView.getWidth() / (mPhotoSize + mPhotoSpacing)));
                    if (floor > 0) {
                        int width = (mGridView.getWidth() / floor) - mPhotoSpacing;
                        mMediaAdapter.setColumnCount(floor);
                        mMediaAdapter.setFilterMode(width);
                    }
                }
            }
        });
        this.mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE, so pending loads run once scrolling stops.
                if (scrollState == 0) {
                    mMediaAdapter.runPendingLoads();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public static ClipGalleryFragment newInstance(MediaOptions mediaOptions,String selectFolder, int mNumColumns,TransferListener transferListener) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_media_options", mediaOptions);
        // "Photos" counts as no folder: the key is left out, selectFolder stays null and
        // requestPhotos queries every image.
        if(!"Photos".equals(selectFolder)) bundle.putString(BUNDLE_SELECT_FOLDER, selectFolder);
        ClipGalleryFragment fragment = new ClipGalleryFragment();
        fragment.listener = transferListener;
        fragment.setArguments(bundle);
        // The column count goes straight into the field, not the arguments, so it is lost if the
        // framework recreates the fragment.
        fragment.mNumColumns = mNumColumns;
        return fragment;
    }


    public interface TransferListener {
        void TransferListenerEnd();
    }

    /**
     * Gives no folder filter and leaves mNumColumns at 0.
     */
    public static ClipGalleryFragment newInstance(MediaOptions mediaOptions, TransferListener transferListener) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_media_options", mediaOptions);
        ClipGalleryFragment fragment = new ClipGalleryFragment();
        fragment.listener = transferListener;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With z true, restartLoader drops the current loader and queries again. With z false,
     * initLoader reuses a loader already running under this id, or creates one from these extras.
     */
    private void requestMedia(Uri uri, String[] strArr, boolean z) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(LOADER_EXTRA_PROJECT, strArr);
        bundle.putString(LOADER_EXTRA_URI, uri.toString());
        if (z) {
            getLoaderManager().restartLoader(loaderID, bundle, this);
        } else {
            getLoaderManager().initLoader(loaderID, bundle, this);
        }
    }

    private void requestMedia(Uri uri, String[] strArr, String where, boolean z) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(LOADER_EXTRA_PROJECT, strArr);
        bundle.putString(LOADER_EXTRA_URI, uri.toString());
        bundle.putString(LOADER_EXTRA_WHERE, where);
        if (z) {
            getLoaderManager().restartLoader(loaderID, bundle, this);
        } else {
            getLoaderManager().initLoader(loaderID, bundle, this);
        }
    }

    /**
     * The folder filter keeps only files directly inside the folder. For a folder /sdcard/DCIM,
     * /sdcard/DCIM/a.jpg matches the first LIKE, while /sdcard/DCIM/x/a.jpg is dropped by the NOT
     * LIKE on /%/%.
     */
    private void requestPhotos(boolean z) {
        String[] strArr = {"_id", "_data"};
        String str;
        if (selectFolder != null) {
            // Quotes in the folder name are doubled so they stay inside the SQL literal
            String folder = selectFolder.replace("'", "''");
            str = "_data LIKE '" + folder + "/%' AND _data NOT LIKE '" + folder + "/%/%' AND mime_type LIKE 'image/%'";
            requestMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, strArr, str, z);
        } else{
            requestMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, strArr, "mime_type LIKE 'image/%'", z);
        }
    }


    private void requestVideos(boolean z) {
        // No where clause is sent, so all external videos are listed and selectFolder has no
        // effect here.
        requestMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, vn.tungdx.mediapicker.e.a_2.b, z);
    }

    private void switchToData() {
        this.mGridView.setVisibility(View.VISIBLE);
    }

    private void switchToError() {
        this.mGridView.setVisibility(View.GONE);
    }

    public List<MediaItem> getMediaSelectedList() {
        return this.mMediaSelectedList;
    }

    public int getMediaType() {
        return this.mMediaType;
    }

    public boolean hasMediaSelected() {
        return this.mMediaSelectedList != null && this.mMediaSelectedList.size() > 0;
    }

    public void notifyMediaAdapterData() {
        if (this.mMediaAdapter != null) {
            this.mMediaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // onCreateLoader needs this context; loads are first requested in onStart, which runs
        // after this callback.
        this.mContext = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement c_2, or this cast throws ClassCastException at attach
        // time.
        this.mMediaSelectedListener = (c_2) activity;

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        loaderID = ++NewNumber;
        // On restore, the type and selection come from the saved bundle. Otherwise type 1 is
        // chosen when d() or c() holds and 2 when neither does, and a nonempty preselection
        // overrides it with its first item's a(). onStart loads photos for any type other than 2.
        if (bundle != null) {
            this.mMediaOptions = (MediaOptions) bundle.getParcelable("extra_media_options");
            this.mMediaType = bundle.getInt(KEY_MEDIA_TYPE);
            this.mMediaSelectedList = bundle.getParcelableArrayList(KEY_MEDIA_SELECTED_LIST);
            mSavedInstanceState = bundle;
        } else {
            this.mMediaOptions = (MediaOptions) getArguments().getParcelable("extra_media_options");
            if (this.mMediaOptions != null) {
                if (this.mMediaOptions.d() || this.mMediaOptions.c()) {
                    this.mMediaType = 1;
                } else {
                    this.mMediaType = 2;
                }
                this.mMediaSelectedList = this.mMediaOptions.i();
            }
            if (this.mMediaSelectedList != null && this.mMediaSelectedList.size() > 0) {
                this.mMediaType = ((MediaItem) this.mMediaSelectedList.get(0)).a();
            }
        }

        // Read from the arguments in both branches, because the folder is not written to the saved
        // state.
        selectFolder = getArguments().getString(BUNDLE_SELECT_FOLDER);

        this.mPhotoSize = getResources().getDimensionPixelSize(R.dimen.gallery_photo_size);
        // With spacing fixed at 0, the layout listener's cell width is simply the grid width
        // divided by the columns.
        this.mPhotoSpacing = 0;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Uri parse = Uri.parse(bundle.getString(LOADER_EXTRA_URI));
        String[] stringArray = bundle.getStringArray(LOADER_EXTRA_PROJECT);
        String string = bundle.getString(LOADER_EXTRA_WHERE);
        // Rows come newest first. Selection args are null, so the where clause is used as written.
        return new MediaCursorLoader(this.mContext, parse, stringArray, string, null, "date_added DESC");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_gallery, viewGroup, false);
        initView(inflate);
        return inflate;
    }

    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(loaderID);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saving the position here lets bindData restore it when the view is recreated. A
        // StaleDataException is only logged, so teardown still goes on and mGridView is cleared.
        if (this.mGridView != null) {
            try {
                this.mSavedInstanceState.putParcelable(KEY_GRID_STATE, this.mGridView.onSaveInstanceState());
            } catch (StaleDataException e) {
                e.printStackTrace();

            }
            this.mGridView = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Only Cursor items are handled. The uri comes from the cursor's current row, via a_2.a
        // for type 1 and a_2.b for any other type.
        Object item = adapterView.getAdapter().getItem(i);
        if (item instanceof Cursor) {
            Uri uri;
            if (this.mMediaType == 1) {
                uri = vn.tungdx.mediapicker.e.a_2.a((Cursor) item);
            } else {
                uri = vn.tungdx.mediapicker.e.a_2.b((Cursor) item);
            }
            MediaItem mediaItem = new MediaItem(this.mMediaType, uri);
            List<MediaItem> arrayList = new ArrayList<>();
            arrayList.add(mediaItem);
            // The list is cleared right after this call, so the listener must copy its contents if
            // it needs them later.
            this.mMediaSelectedListener.onHasSelected(arrayList);
            arrayList.clear();
            if (listener != null) listener.TransferListenerEnd();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        bindData(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor the loader is about to invalidate, so the adapter stops reading from
        // it.
        if (this.mMediaAdapter != null) {
            this.mMediaAdapter.swapCursor(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // When the view is already gone, the state stored in onDestroyView is kept instead.
        if (this.mGridView != null) {
            this.mSavedInstanceState.putParcelable(KEY_GRID_STATE, this.mGridView.onSaveInstanceState());
        }
        this.mSavedInstanceState.putParcelable("extra_media_options", this.mMediaOptions);
        this.mSavedInstanceState.putInt(KEY_MEDIA_TYPE, this.mMediaType);
        // The cast requires the selection list to be an ArrayList or null.
        this.mSavedInstanceState.putParcelableArrayList(KEY_MEDIA_SELECTED_LIST, (ArrayList) this.mMediaSelectedList);
        bundle.putAll(this.mSavedInstanceState);
    }

    @Override
    public void onStart() {
        // Type 2 queries videos and any other type queries photos. Only the very first start uses
        // initLoader.
        if (this.mMediaType == 2) {
            requestVideos(!isCreate);
        } else {
            requestPhotos(!isCreate);
        }
        isCreate = false;
        super.onStart();
    }

    @Override
    public void onStop() {
        // Adapter items are recycled on every stop unless AppConfigHelper has caching enabled.
        if (!AppConfigHelper.getInstance().isCacheEnabled()) {
            release();
        }
        super.onStop();
    }

    /**
     * Public, so the host can free the adapter's items without waiting for onStop.
     */
    public void release() {
        if (this.mMediaAdapter != null) {
            this.mMediaAdapter.recycleAll();
        }
    }

    public void switchMediaSelector() {
        // Does nothing unless d() holds. Otherwise it toggles between 1 and 2, with any other
        // value becoming 1, and restarts the loader with the matching query.
        if (this.mMediaOptions.d()) {
            if (this.mMediaType == 1) {
                this.mMediaType = 2;
            } else {
                this.mMediaType = 1;
            }
            switch (this.mMediaType) {
                case 1:

                    requestPhotos(true);
                    return;
                case 2:
                    requestVideos(true);
                    return;
                default:

            }
        }
    }
}
