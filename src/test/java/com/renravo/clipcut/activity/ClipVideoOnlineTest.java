/*
 * Runs the editor's online music picker and its GIF sticker search against local HTTP servers on
 * loopback ports. Each test points a service host at its server through the local.servers system
 * property, in the form host=origin, and stopServer clears that property and stops the server
 * after the test. Most waiting goes through waitFor, which runs the main looper and polls a
 * supplier until it gives a value; recommend finds the list of the visible music tab, and layout
 * measures a RecyclerView at 1080×1920 so its rows are bound before getChildAt reads them. Results
 * from started activities are delivered to the editor by hand with receiveResult.
 */
package com.renravo.clipcut.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.google.android.material.tabs.TabLayout;
import com.mivimex.giphy.GiphySearchActivity;
import com.mivimex.giphy.resources.GiphyAssetsManager;
import com.mivimex.onlinemusic.DownloadMusicFragment;
import com.mivimex.onlinemusic.FindOnlineMusicActivity;
import com.mivimex.onlinemusic.resources.OnlineMusicManager;
import com.renravo.clipcut.widgets.adapters.StickerPagerAdapter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.Supplier;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.TouchGifVideoSticker;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.GiphyApiServer;
import standin.MusicApiServer;

/** The editor's online music and GIPHY search, against the stand-ins of their servers. */
@RunWith(RobolectricTestRunner.class)
public class ClipVideoOnlineTest {
    /**
     * Holds the recorded clip and the servers' working folders.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The activities the test opened are closed, which stops their players. */
    @After
    public void closeActivities() {
        OpenedActivities.closeAll();
    }
    /**
     * Set by the tests that keep a server running; it stays null in the test that stops its own,
     * so stopServer skips it.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // Cleared so a later test in the same JVM does not send requests to a closed port.
        System.clearProperty("local.servers");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void onlineTrackIsListedDownloadedAndPlacedInTheEditor() throws Exception {
        server = MusicApiServer.start(tmp.newFolder());
        String origin = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("local.servers", "api-music.icons8.com=" + origin);
        // Gives the preview URL a duration of 10000 ms and no preparation delay, so the shadow
        // media player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(origin + "/preview/5a478b750b7a6a3f8bd51f35.wav"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        ClipVideoActivity editor = openEditor();
        VideoProject project = waitFor(() -> project(editor));
        editor.findViewById(R.id.btn_music).performClick();
        editor.findViewById(R.id.panel_layout).findViewById(R.id.btn_online).performClick();
        // The online button starts the picker for a result; the same intent creates the picker and
        // later carries its result back to the editor.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        FindOnlineMusicActivity music = OpenedActivities.build(FindOnlineMusicActivity.class, pick).setup().get();

        // The Recommend tab lists the tracks of its ids, in its order, once the pages are in.
        waitFor(() -> recommend(music) != null && recommend(music).getAdapter().getItemCount() == 20 ? true : null);
        // A supplier that always gives null just runs 50 rounds of the looper and returns null
        // instead of failing.
        waitFor(() -> null, 50); // the last pages rebuild the tabs
        RecyclerView list = recommend(music);
        View row = list.getChildAt(0);
        assertEquals("Tone 220 Hz", ((TextView) row.findViewById(R.id.tv_music_name)).getText().toString());

        // Preview, download, use; on mobile data the warning comes first, and after OK the tap plays.
        row.findViewById(R.id.btn_item_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok).performClick();
        row.findViewById(R.id.btn_item_download).performClick();
        // Each round lays the list out again, because the row is rebound when its state changes,
        // and waits for the download control to show.
        waitFor(() -> layout(list).getChildAt(0).findViewById(R.id.fl_music_download).isShown() ? true : null);
        list.getChildAt(0).findViewById(R.id.fl_music_download).performClick();
        waitFor(() -> layout(list).getChildAt(0).findViewById(R.id.fl_music_use).isShown() ? true : null);
        list.getChildAt(0).findViewById(R.id.fl_music_use).performClick();
        // Use finishes the picker with AUDIO; Robolectric does not pass that on, so it is
        // delivered to the editor by hand.
        assertEquals(DownloadMusicFragment.AUDIO, shadowOf(music).getResultCode());
        shadowOf(editor).receiveResult(pick, DownloadMusicFragment.AUDIO, new Intent());

        File mp3 = new File(Environment.getExternalStorageDirectory(), "MyMovie/onlineMusic/Tone 220 Hz.mp3");
        // The expected length is 44 + 2·8000·10 = 160044 bytes, stored under the track's name in
        // MyMovie/onlineMusic.
        assertEquals(44 + 2 * 8000 * 10, mp3.length());
        AudioPart part = project.getAudioPart(0);
        assertEquals(mp3.getPath(), part.getAudioSource().getPath());
        // The part's duration may differ from 10000 ms by up to 100 ms.
        assertEquals(10000, part.getAudioSource().getDuration(), 100);
    }

    @Test
    public void musicServerDownShowsNoInternetConnection() throws Exception {
        // Started and then stopped at once, so its port has no listener and every request fails.
        HttpServer down = MusicApiServer.start(tmp.newFolder());
        down.stop(0);
        System.setProperty("local.servers", "api-music.icons8.com=http://127.0.0.1:" + down.getAddress().getPort());
        FindOnlineMusicActivity music = Robolectric.setupActivity(FindOnlineMusicActivity.class);
        View noInternet = music.findViewById(R.id.txt_online_on_internet);
        waitFor(() -> noInternet.isShown() ? true : null);
        assertEquals(View.GONE, music.findViewById(R.id.prpgress_ll).getVisibility());
    }

    @Test
    public void aResumeWhileThePagesLoadDoesNotFetchThemTwice() throws Exception {
        server = MusicApiServer.start(tmp.newFolder());
        System.setProperty("local.servers", "api-music.icons8.com=http://127.0.0.1:" + server.getAddress().getPort());
        // The pages are requested when the picker's window is laid out and it comes to the front;
        // it is covered and shown again before the answers are in.
        FindOnlineMusicActivity music = OpenedActivities.build(FindOnlineMusicActivity.class)
                .create().start().postCreate(null).visible().resume().pause().resume().get();

        // Waits until the progress view is hidden, which means the answers are in.
        waitFor(() -> music.findViewById(R.id.prpgress_ll).isShown() ? null : true);
        waitFor(() -> null, 50); // the answers to any second round of requests would come in now
        // A tab first opened now (Cinematic) is built from all the tracks that came in.
        ((TabLayout) music.findViewById(R.id.online_viewpager_tab)).getTabAt(5).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The list holds the 20 tracks exactly once, so no second round of answers was added.
        assertEquals(20, recommend(music).getAdapter().getItemCount());
    }

    @Test
    public void downloadListLeavesOutAPartlyWrittenFile() throws Exception {
        // The download list's manager reads the folder once, when it is first made: made anew here.
        Field manager = OnlineMusicManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        server = MusicApiServer.start(tmp.newFolder());
        System.setProperty("local.servers", "api-music.icons8.com=http://127.0.0.1:" + server.getAddress().getPort());
        File folder = new File(Environment.getExternalStorageDirectory(), "MyMovie/onlineMusic");
        folder.mkdirs();
        // A finished download, and one cut off after a few bytes, which holds no duration.
        File whole = new File(folder, "Tone 220 Hz.mp3");
        // 160000 zero bytes with a duration of 10000 ms registered for the path; the three-byte
        // file has no duration registered.
        Files.write(whole.toPath(), new byte[2 * 8000 * 10]);
        ShadowMediaMetadataRetriever.addMetadata(whole.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        Files.write(new File(folder, "broken.mp3").toPath(), new byte[] {'I', 'D', '3'});

        FindOnlineMusicActivity music = OpenedActivities.build(FindOnlineMusicActivity.class).setup().get();
        music.findViewById(R.id.btn_my_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the My Music button, the second fragment of the activity holds the download list;
        // it is laid out so its row can be read.
        RecyclerView downloads = layout(music.getSupportFragmentManager().getFragments().get(1).getView()
                .findViewById(R.id.recycler_view));
        assertEquals(1, downloads.getAdapter().getItemCount());
        assertEquals("Tone 220 Hz.mp3",
                ((TextView) downloads.getChildAt(0).findViewById(R.id.txt_music_name)).getText().toString());
    }

    @Test
    public void giphySearchFindsStickersByWordAndTheDownloadedOneJoinsTheGiphyPage() throws Exception {
        // The server serves files from the app's sticker assets, found relative to the working
        // directory.
        server = GiphyApiServer.start(new File("src/main/assets/stickers"));
        System.setProperty("local.servers", "api.giphy.com=http://127.0.0.1:" + server.getAddress().getPort());
        ClipVideoActivity editor = openEditor();
        waitFor(() -> project(editor));
        editor.findViewById(R.id.btn_sticker).performClick();
        ViewPager pager = editor.findViewById(R.id.panel_layout).findViewById(R.id.pager);
        // Page 0 is the GIF page; the idle lets its fragment create its view.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView giphyPage = ((StickerPagerAdapter) pager.getAdapter()).getPrimaryFragment().getView()
                .findViewById(R.id.recycler_view);
        // Before any download the page has one item, the cell whose tap starts the search.
        assertEquals(1, layout(giphyPage).getAdapter().getItemCount());
        giphyPage.getChildAt(0).findViewById(R.id.FrameLayout1).performClick();
        Intent searchIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The editor is paused before the search starts and stopped after it is up, as when a real
        // screen covers it.
        OpenedActivities.of(editor).pause();
        GiphySearchActivity search = OpenedActivities.build(GiphySearchActivity.class, searchIntent).setup().get();
        OpenedActivities.of(editor).stop();
        // The search screen's first content view holds the input as child 0 and the results list
        // as child 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        EditText input = (EditText) root.getChildAt(0);
        RecyclerView results = (RecyclerView) root.getChildAt(1);

        // A word no sticker's name holds: the answer comes, and the list keeps only its footer.
        File answer = new File(search.getCacheDir(), "giphy_search.json");
        input.setText("zebra");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> answer.exists() ? true : null);
        waitFor(() -> null, 10);
        assertEquals(1, results.getAdapter().getItemCount());

        input.setText("Fruits");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> results.getAdapter().getItemCount() == 4 ? true : null);
        layout(results).getChildAt(0).findViewById(R.id.btn_download).performClick();
        waitFor(() -> layout(results).getChildAt(0).findViewById(R.id.btn_use).isShown() ? true : null);
        // The downloaded GIF must match the asset the server sent, byte for byte.
        File gif = new File(Environment.getExternalStorageDirectory(), "MyMovie/.giphy/gif_fruits_gif_01_0.gif");
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/stickers/gif_fruits/gif/01.gif").toPath()),
                Files.readAllBytes(gif.toPath()));
        results.getChildAt(0).findViewById(R.id.btn_use).performClick();
        assertTrue(search.isFinishing());
        // The editor is restarted, receives the search result as cancelled, and is resumed, after
        // which the page is built again.
        OpenedActivities.of(editor).restart();
        shadowOf(editor).receiveResult(searchIntent, Activity.RESULT_CANCELED, null);
        OpenedActivities.of(editor).resume();

        // The page, made anew, shows the sticker in a new cell after its add cell; a tap puts it in the project.
        shadowOf(Looper.getMainLooper()).idle();
        giphyPage = ((StickerPagerAdapter) pager.getAdapter()).getPrimaryFragment().getView().findViewById(R.id.recycler_view);
        assertEquals(2, layout(giphyPage).getAdapter().getItemCount());
        // The downloaded GIF is the manager's first resource, and the page shows it in cell 1,
        // after the add cell.
        assertEquals(gif.getPath(), ((GifStickerRes) GiphyAssetsManager.getInstance(editor).getRes(0)).getGifPath());
        giphyPage.getChildAt(1).findViewById(R.id.fl_icon).performClick();
        assertEquals(1, project(editor).getStickerCount());
        assertTrue(project(editor).getStickers().get(0) instanceof TouchGifVideoSticker);
    }

    private ClipVideoActivity openEditor() throws Exception {
        // A 30-frame clip and an empty held draft, so the editor builds its project from the media
        // list.
        String clip = ClipVideoActivityTest.record(tmp.getRoot(), "clip.mp4", 30, (byte) 0);
        ProjectDraftHolder.SetProjectDraft(null);
        // The app's folder, which the drafts (ProjectDraftManager) make when the home screen starts.
        new File(Environment.getExternalStorageDirectory(), "MyMovie").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipVideoActivity.class);
        intent.putExtra(ClipVideoActivity.MEDIA_INFO_KEY, "[{\"path\":\"" + clip + "\",\"type\":2}]");
        return OpenedActivities.build(ClipVideoActivity.class, intent).setup().get();
    }

    /**
     * Reads the field once without waiting, so it may be null. The reflection exception becomes an
     * AssertionError so Supplier lambdas in waitFor can call it.
     */
    private static VideoProject project(ClipVideoActivity editor) {
        try {
            Field field = ClipVideoActivity.class.getDeclaredField("videoProject");
            field.setAccessible(true);
            return (VideoProject) field.get(editor);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The list of the tab shown in the online music page (Recommend, the first). */
    private static RecyclerView recommend(FindOnlineMusicActivity music) {
        // The first fragment is the online page; among its tabs, the one with its user-visible
        // hint set and a view is the one shown. Null means none is ready yet, which waitFor treats
        // as keep waiting.
        Fragment online = music.getSupportFragmentManager().getFragments().get(0);
        for (Fragment tab : online.getChildFragmentManager().getFragments()) {
            if (tab.getUserVisibleHint() && tab.getView() != null) {
                return layout(tab.getView().findViewById(R.id.recycler_view));
            }
        }
        return null;
    }

    /**
     * Measures and lays out at an exact 1080×1920 so the list binds its visible rows.
     */
    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Runs the main looper until found gives a value (or for the given number of rounds). */
    private static <T> T waitFor(Supplier<T> found, int... rounds) throws InterruptedException {
        // Each round idles the looper before asking, so a ready value is returned without a sleep.
        // The default of 500 rounds of 20 ms gives about 10 s before failing; with a round count
        // given, running out returns null instead of failing.
        for (int i = 0; i < (rounds.length > 0 ? rounds[0] : 500); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = found.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        if (rounds.length > 0) {
            return null;
        }
        throw new AssertionError("timed out");
    }
}
