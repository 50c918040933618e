package com.renravo.clipcut.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.google.gson.Gson;
import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.widgets.GalleryTabStrip;
import com.renravo.clipcut.widgets.adapters.SelectedMediaAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.PreferenceUtil;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.c_2;

/**
 * The media picker that the home screen's Edit button opens: a tab of the media store's videos
 * (ClipVideosFragment) and one of its photos (ClipGalleryFragment). Each tap adds the item to the
 * strip of picks at the bottom, where its delete button takes it out again; Next opens the editor
 * with the picks in their order. Opened for a one-clip tool (ONE_VIDEO_TOOL_KEY), it shows the
 * videos only, and a tapped one opens that tool.
 */
public class ClipMixGalleryActivity extends FragmentActivityTemplate implements c_2 {
    /** Class name of the one-clip tool (ClipSpeedActivity, ClipReversedActivity, ClipVideoToMP3Activity) that a picked video opens. */
    public static final String ONE_VIDEO_TOOL_KEY = "one_video_tool_key";
    /**
     * This is null when mixing several picks, and a tool's class name in one-clip mode.
     */
    private String oneVideoTool;

    /** VideoItemInfo (from the video tab or a search) and MediaItem (from the photo tab). */
    private final List<Object> selectedList = new ArrayList<>();
    private SelectedMediaAdapter selectedAdapter;
    private RecyclerView selectedView;
    private View selectBar;
    /**
     * Set by the first tap that leaves this screen, so double taps start nothing twice. Cleared in
     * onResume so the user can pick again after coming back.
     */
    private boolean clickButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix_gallery);

        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        oneVideoTool = getIntent().getStringExtra(ONE_VIDEO_TOOL_KEY);

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager()));
        GalleryTabStrip tabStrip = findViewById(R.id.gallery_tabs);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabTypeface(ClippingApplication.TextFont, Typeface.NORMAL);

        selectBar = findViewById(R.id.gallery_select_bar);
        selectedView = findViewById(R.id.gallery_selected_list);
        selectedView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new SelectedMediaAdapter(this, selectedList);
        selectedView.setAdapter(selectedAdapter);

        TextView nextButton = findViewById(R.id.gallery_next);
        nextButton.setTypeface(ClippingApplication.TextFont);
        nextButton.setOnClickListener(v -> openEditor());
    }

    @Override
    protected void onResume() {
        super.onResume();
        clickButton = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Thumbnails the strip holds are dropped with the screen.
        selectedAdapter.clearThumbnails();
    }

    /** A video tapped in the video tab, or found by searchVideo. */
    public void onSelectedVideos(VideoItemInfo info) {
        if (oneVideoTool == null) {
            addSelected(info);
        } else if (!clickButton) {
            // In one-clip mode the video is not added to the strip; it goes straight to the tool.
            clickButton = true;
            // The tools read their one clip from this preference.
            PreferenceUtil.putValue(this, "Tag", "add_one_video_info_key", new Gson().toJson(info));
            // The tool is started by class name from the extra, so the name must be a class of
            // this app.
            startActivity(new Intent().setClassName(this, oneVideoTool));
        }
    }

    /** Photos tapped in the photo tab; the list is cleared after this returns, its items stay. */
    @Override
    public void onHasSelected(List<MediaItem> mediaSelectedList) {
        for (MediaItem item : mediaSelectedList) {
            addSelected(item);
        }
    }

    private void addSelected(Object item) {
        // addItem returns the pick's index in selectedList.
        int index = selectedAdapter.addItem(item);
        selectBar.setVisibility(View.VISIBLE);
        // The head spacer sits before the first pick.
        selectedView.scrollToPosition(index + 1);
    }

    /** Called by the adapter once the last pick is removed. */
    public void hideSelectBar() {
        selectBar.setVisibility(View.GONE);
    }

    /**
     * A video chosen with the system picker: the media store gives its file and length; one that
     * has no file path there is not added.
     */
    public void searchVideo(Uri uri) {
        // A cancelled system pick gives a null uri and adds nothing.
        if (uri == null) {
            return;
        }
        String path = null;
        long duration = 0;
        // try-with-resources closes the cursor. The query can return null, which is handled like
        // an empty result.
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
                duration = cursor.getLong(1);
            }
        } catch (Exception e) {
            // A provider that refuses the query or the columns falls through to the file-scheme
            // check below.
            e.printStackTrace();
        }
        if (path == null && "file".equals(uri.getScheme())) {
            // A file URI gives its path directly.
            path = uri.getPath();
        }
        if (path == null) {
            Toast.makeText(this, R.string.no_video_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // This is the text after the last slash. Example: "/a/b/clip.mp4" gives "clip.mp4"; a path
        // with no slash is used whole.
        String name = path.substring(path.lastIndexOf("/") + 1);
        // The duration stays 0 when the media store gave none.
        VideoItemInfo info = new VideoItemInfo(0, name, null, null, name, null, path, 0, duration);
        info.setName(name);
        info.setVideo(true);
        onSelectedVideos(info);
    }

    private void openEditor() {
        // An empty strip or a tap already handled does nothing.
        if (clickButton || selectedList.isEmpty()) {
            return;
        }
        clickButton = true;
        List<MediaItemInfo> medias = new ArrayList<>();
        for (Object item : selectedList) {
            // Picks of any other type are left out of the editor's list.
            if (item instanceof VideoItemInfo) {
                medias.add((VideoItemInfo) item);
            } else if (item instanceof MediaItem) {
                Uri uri = ((MediaItem) item).b();
                // parseId reads the number at the end of the content URI; the cast to int keeps
                // its low 32 bits.
                MediaItemInfo info = new MediaItemInfo((int) ContentUris.parseId(uri), uri.toString());
                info.setType(((MediaItem) item).a());
                medias.add(info);
            }
        }
        // The picks in order, as Gson JSON: a video is a VideoItemInfo (type VIDEO, path = the
        // file), a photo a MediaItemInfo (type PHOTO, path = its content URI).
        Intent intent = new Intent(this, ClipVideoActivity.class);
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY, new Gson().toJson(medias));
        startActivity(intent);
    }

    /** Page 0 the videos, page 1 the photos. */
    class GalleryPagerAdapter extends FragmentPagerAdapter {
        GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One-clip mode has only the video page, so position 1 is never asked for.
            return oneVideoTool == null ? 2 : 1;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 is the photo page.
            if (position == 0) {
                return new ClipVideosFragment();
            }
            return ClipGalleryFragment.newInstance(new MediaOptions(true, false, null), null);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.gallery_tab_video : R.string.gallery_tab_photo);
        }
    }
}
