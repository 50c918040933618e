/*
 * Shows the device's videos in a three-column grid whose first cell spans the full row. Once the
 * host activity is attached, a background thread fills the list from VideoLoader and posts a
 * runnable to the handler. That runnable builds the adapter, shows an empty-state message when
 * nothing was found, and wires the scroll, click and search callbacks. A search request opens the
 * system content picker, and the Uri of the chosen video is handed to the host activity. The view
 * must be inflated in onCreateView before onActivityCreated calls initView, because the runnable
 * reads root.
 */
package com.renravo.clipcut.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.widgets.adapters.VideoGridAdapter;
import com.briveno.clipcut.videomaker.videopro.clipping.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoLoader;
import mobi.alriro.lib.sysutillib.DisplayUtil;

public class ClipVideosFragment extends Fragment {

    private ClipMixGalleryActivity activity;
    private View root;
    private VideoLoader videoInfoProvider;
    private List<Object> infoList;
    private VideoGridAdapter galleryAdapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment; the loader thread uses it to get back to that thread before
     * touching views.
     */
    private Handler handler = new Handler();
    /**
     * Request code that links the picker launched in scanVideo to its branch in onActivityResult.
     */
    public static final int SEARCH_VIDEO = 5;
    private void initView(View view) {
        layoutManager = new GridLayoutManager(activity, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // Adapter position 0 takes all three columns, so it sits alone on the first row;
                // every other item takes one cell.
                switch (pos) {
                    default:
                        return 1;
                    case 0:
                        return 3;
                }
            }
        });
        recyclerView = view.findViewById(com.mivimex.giphy.R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DisplayUtil.dip2px(activity, 5.0F)));
        videoInfoProvider = new VideoLoader(activity);
        // Loading runs off the main thread, and only the posted runnable touches views. A null or
        // empty result leaves infoList empty rather than null, which the runnable turns into the
        // no-video message.
        new Thread() {
            public void run() {
                infoList = new ArrayList<>();
                List<VideoItemInfo> list = videoInfoProvider.loadVideos();
                if (list != null && list.size() > 0) {
                    infoList.addAll(list);
                }
                handler.post(runnable);
            }
        }.start();
    }
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if (infoList == null) {
                return;
            }
            if (infoList.size()==0){
                root.findViewById(R.id.no_video_text_layout).setVisibility(View.VISIBLE);
                TextView tv = root.findViewById(R.id.no_video_text);
                tv.setTypeface(ClippingApplication.TextFont);
            }

            // The adapter is built even when the list is empty; the empty-state layout is only
            // shown on top of it.
            galleryAdapter = new VideoGridAdapter(activity, infoList, layoutManager);
            recyclerView.setAdapter(galleryAdapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Every scroll state change is passed to the adapter through
                    // setSelectedPosition; runPendingTasks is also called only when scrolling
                    // reaches idle.
                    galleryAdapter.setSelectedPosition(newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        galleryAdapter.runPendingTasks();
                    }
                }
            });
            galleryAdapter.setClickListener(info -> activity.onSelectedVideos(info));
            galleryAdapter.setSearchListener(new VideoGridAdapter.SearchListener() {
                @Override
                public void onSearchVideo() {
                    scanVideo();
                }
            });
        }
    };
    private  void scanVideo(){
        // Asks for any openable video through ACTION_GET_CONTENT; if no app can handle it,
        // startActivityForResult throws and the user sees a toast instead of a crash.
        try {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("video/*");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(i,SEARCH_VIDEO);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(activity,"Please install a File Manager！",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (ClipMixGalleryActivity) getActivity();
        initView(root);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result that carries data for SEARCH_VIDEO reaches the activity;
        // cancelled picks and other request codes are ignored, and the Uri from getData is passed
        // on as given.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case SEARCH_VIDEO:
                        Uri uri = data.getData();
                        activity.searchVideo(uri);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_videos, container, false);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only after the loader's runnable has run, so a fragment destroyed
        // before loading finished has nothing to release.
        if(galleryAdapter !=null) {
            galleryAdapter.release();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Exceptions thrown while the base class saves state are printed and dropped, so saving
        // state does not crash the host.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the spacing across the columns so that every item gets the same total horizontal
     * inset, while the outer edges keep a full spacing gap.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;

        public GridSpacingItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Subtracting one skips the full-width item at adapter position 0, so the next item
            // lands in column 0. With spanCount 3 and spacing 15 px, columns 0, 1 and 2 get
            // left/right insets of 15/5, 10/10 and 5/15, so each inner gap is 5 + 10 = 15 px, the
            // same as the outer edges.
            int position = parent.getChildAdapterPosition(view) - 1; // item position
            int column = position % spanCount; // item column

            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row of grid items gets a top inset; later rows are separated by the
            // bottom inset of the row above.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        }
    }
}
