/*
 * Builds a search box over a three-column sticker grid, all in code. The keyboard action passes
 * the trimmed text to search(), which clears the grid and requests GIPHY's sticker search with
 * GiphyUrlKey.key. xUtils saves the answer to a cache file, and Gson parses that file into
 * JsonData, whose result list goes to SearchGiphyAdapter. The adapter's use callback closes the
 * screen.
 */
package com.mivimex.giphy;

import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mivimex.giphy.bean.JsonData;
import com.mivimex.giphy.utils.GiphyUrlKey;
import com.mivimex.giphy.widgets.adpter.SearchGiphyAdapter;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.NetworkUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The GIPHY sticker search that the Giphy page's add cell opens (the first commit names no such
 * screen; it hosts SearchGiphyAdapter): a typed word is searched on GIPHY with GiphyUrlKey.key,
 * each result can be downloaded into the Giphy sticker list, and "use" goes back to the editor.
 */
public class GiphySearchActivity extends FragmentActivityTemplate {
    /** GIPHY's sticker search; the answer is read as JsonData. */
    private static final String SEARCH_URL = "https://api.giphy.com/v1/stickers/search?api_key=";
    /**
     * Created once in onCreate; each search replaces the adapter's contents rather than creating a
     * new adapter.
     */
    private SearchGiphyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setHint(android.R.string.search_go);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Returns true for any editor action, including a hardware Enter key, so every such event
        // counts as handled and starts a search.
        input.setOnEditorActionListener((v, actionId, event) -> {
            search(input.getText().toString().trim());
            return true;
        });
        RecyclerView list = new RecyclerView(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        list.setLayoutManager(layoutManager);
        adapter = new SearchGiphyAdapter(new ArrayList<JsonData.DataBean>(), layoutManager, this, false);
        // finish() runs with no setResult, so the calling screen receives the default cancelled
        // result.
        adapter.setUseGifListener((v, position, holder) -> finish());
        list.setAdapter(adapter);
        root.addView(input, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A height of 0 with weight 1 makes the grid take all the space below the input.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void search(String word) {
        // Because the text was trimmed, both empty and all-space input end here: no request is
        // sent and the previous results stay.
        if (word.length() == 0) {
            return;
        }
        // The grid is cleared first, so old results disappear while the new request is running.
        adapter.resetDatas();
        adapter.updateList(null, false);
        // The word is URL-encoded so that spaces or an ampersand cannot break the query; for
        // example, "happy cat" becomes q=happy%20cat.
        RequestParams params = new RequestParams(NetworkUtil.localUrl(SEARCH_URL) + GiphyUrlKey.key + "&q=" + Uri.encode(word));
        // Every search writes to this same file, overwriting the previous answer.
        params.setSaveFilePath(new File(getCacheDir(), "giphy_search.json").getPath());
        x.http().get(params, new Callback.CommonCallback<File>() {
            public void onSuccess(File result) {
                try (Reader reader = new FileReader(result)) {
                    // A malformed body makes Gson throw a RuntimeException, which the catch below
                    // also takes; the grid then stays empty. A null answer or a missing data key
                    // passes null to the adapter.
                    JsonData data = new Gson().fromJson(reader, JsonData.class);
                    adapter.updateList(data == null ? null : data.getData(), false);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }

            // Failures are only logged, so the cleared grid stays empty and the user sees no
            // message.
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            public void onCancelled(Callback.CancelledException cex) {
            }

            public void onFinished() {
            }
        });
    }
}
