/*
 * Lists saved drafts and exported videos on two pages of a ViewPager and handles delete, edit,
 * share and play actions on them. Each onResume reloads drafts from ProjectDraftManager and videos
 * from StudioInfoProvider on a worker thread, then posts a runnable that passes the same two lists
 * to both page fragments, which differ by the type set in onCreate. All item actions arrive
 * through one shared listener that opens confirm dialogs, deletes through the manager or provider
 * and removes the item from the adapter. The clickButton flag blocks repeat edit launches until
 * the next resume.
 */
package com.renravo.clipcut.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renravo.clipcut.application.ClippingApplication;
import com.renravo.clipcut.utils.StudioInfoProvider;
import com.renravo.clipcut.widgets.ConfirmDialog;
import com.renravo.clipcut.widgets.DeleteConfirmDialog;
import com.renravo.clipcut.widgets.adapters.DraftVideoAdapter;
import com.briveno.clipcut.videomaker.videopro.clipping.R;
import com.briveno.clipping.clipcut.videomaker.videopro.other.ClipOutClass;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.util.ThumbnailCache;
import mobi.alriro.lib.activity.FragmentActivityTemplate;

public class ClipStudioActivity extends FragmentActivityTemplate {
    private boolean clickButton;//防止重复点击
    private View draftButton;
    private View worksButton;

    private View draftSelet;
    private View worksSelet;

    private ViewPager viewPager;
    private List<ProjectDraft> draftList;
    private List<VideoItemInfo> infoList;
    private ClipStudioFragment draftFragment;
    private ClipStudioFragment worksFragment;
    private StudioInfoProvider studioInfoProvider;
    private Handler handler = new Handler();
    /**
     * Runs on the main thread after the worker thread has filled both lists; each fragment
     * receives both lists.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            draftFragment.update(draftList, infoList);
            worksFragment.update(draftList, infoList);
        }
    };
    private DraftVideoAdapter.ItemActionListener listener = new DraftVideoAdapter.ItemActionListener() {
        @Override
        public void onClickDraftDel(final DraftVideoAdapter adapter, final ProjectDraft draft, final int position) {
            DeleteConfirmDialog dialog = new DeleteConfirmDialog(ClipStudioActivity.this);
            dialog.show();
            dialog.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_exit_ok:
                            if (draft != null) {
                                draft.delProjectDraft();
                            }
                            ProjectDraftManager.getInstance().delProjectDraft(draft);
                            adapter.removeDraft(draft);
                            dialog.dismiss();
                            break;
                        case R.id.btn_exit_cancel:
                            dialog.dismiss();
                            break;
                    }
                }
            });
        }

        @Override
        public void onClickDraftEdit(ProjectDraft draft) {
            // After the first tap further edits are ignored until onResume resets the flag, so one
            // editor is launched; the draft is passed through ProjectDraftHolder with project type
            // 4.
            if (!clickButton) {
                clickButton = true;
                Intent intent = new Intent(ClipStudioActivity.this, ClipVideoActivity.class);
                intent.putExtra("project_type_key", 4);
                ProjectDraftHolder.SetProjectDraft(draft);
                startActivity(intent);
            }
        }

        @Override
        public void onClickVideoDel(final DraftVideoAdapter adapter, final VideoItemInfo info) {
            DeleteConfirmDialog dialog = new DeleteConfirmDialog(ClipStudioActivity.this);
            dialog.show();
            dialog.setTitleText(getResources().getString(R.string.dialog_video_del_title));
            dialog.setReminder(getResources().getString(R.string.delete_work));
            dialog.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_exit_ok:
                            // The stored video is deleted through the provider before its row is
                            // removed from the adapter.
                            studioInfoProvider.deleteVideo(info);
                            adapter.removeVideo(info);
                            dialog.dismiss();
                            break;
                        case R.id.btn_exit_cancel:
                            dialog.dismiss();
                            break;
                    }
                }
            });
        }

        @Override
        public void onClickVideoShare(VideoItemInfo info, int position) {
            try {
                File file = new File(info.getPath());
                // A FileProvider content URI with the read grant flag lets the receiving app open
                // the file; any exception, such as a path outside the provider's configured roots,
                // is printed and the share is dropped.
                Uri uri = FileProvider.getUriForFile(ClipStudioActivity.this, "com.renravo.clipcut.fileprovider", file);
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("video/*");
                share_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share_intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(share_intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClickPlayVideo(VideoItemInfo info) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = null;
            try {
                File file = new File(info.getPath());
                uri = FileProvider.getUriForFile(ClipStudioActivity.this, "com.renravo.clipcut.fileprovider", file);
                Uri uri1 = uri;
                // Below API 23 a plain file URI is used instead of the content URI.
                if (Build.VERSION.SDK_INT < 23) {
                    uri1 = Uri.fromFile(file);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri1, "video/*");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClickDamageDraft(final DraftVideoAdapter adapter, final ProjectDraft draft) {
            ConfirmDialog dialog = new ConfirmDialog(ClipStudioActivity.this);
            dialog.show();
            dialog.setTitle(getResources().getString(R.string.dialog_draft_damage_titile));
            dialog.setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In this dialog OK only closes it, while the cancel button deletes the
                    // damaged draft.
                    switch (v.getId()) {
                        case R.id.btn_exit_ok:
                            dialog.dismiss();
                            break;
                        case R.id.btn_exit_cancel:
                            if (draft != null) {
                                draft.delProjectDraft();
                            }
                            ProjectDraftManager.getInstance().delProjectDraft(draft);
                            adapter.removeDraft(draft);
                            dialog.dismiss();
                            break;
                    }
                }
            });
        }

        @Override
        public void onClickInvalidDraft(final DraftVideoAdapter adapter, final ProjectDraft draft) {
            ConfirmDialog dialog = new ConfirmDialog(ClipStudioActivity.this);
            dialog.show();
            dialog.setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_exit_ok:
                            dialog.dismiss();
                            break;
                        case R.id.btn_exit_cancel:
                            if (draft != null) {
                                draft.delProjectDraft();
                            }
                            ProjectDraftManager.getInstance().delProjectDraft(draft);
                            adapter.removeDraft(draft);
                            dialog.dismiss();
                            break;
                    }
                }
            });
        }
    };

    /**
     * Applies the app font to each given id; every id must name a TextView in the current layout.
     */
    private void setTextFont(int... viewId) {
        for (int id : viewId) {
            TextView textView = (TextView) findViewById(id);
            textView.setTypeface(ClippingApplication.TextFont);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio);

        ClipOutClass.showBannerWithNameView("banner_demo", this, "ads_view");

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        draftButton = findViewById(R.id.btn_studio_drafts);
        worksButton = findViewById(R.id.btn_studio_works);

        draftSelet = findViewById(R.id.select_studio_drafts);
        worksSelet = findViewById(R.id.select_studio_works);

        viewPager = (ViewPager) findViewById(R.id.pager);
        draftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        worksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Shows the indicator under the selected tab: page 0 is drafts, page 1 is works.
                if (position == 0) {
                    draftSelet.setVisibility(View.VISIBLE);
                    worksSelet.setVisibility(View.GONE);
                } else if (position == 1) {
                    draftSelet.setVisibility(View.GONE);
                    worksSelet.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        studioInfoProvider = new StudioInfoProvider(ClipStudioActivity.this);
        // Fragments are obtained before the adapter asks for them, so restored ones also get their
        // type and listener.
        draftFragment = findPagerFragment(0);
        draftFragment.setType(0);
        draftFragment.setAdapterListener(listener);
        worksFragment = findPagerFragment(1);
        worksFragment.setType(1);
        worksFragment.setAdapterListener(listener);
        setTextFont(R.id.txt_studio_top, R.id.txt_my_works, R.id.txt_my_drafts);
    }

    /**
     * Returns the page fragment the fragment manager restored for the given position, or a new
     * one when there is none.
     */
    private ClipStudioFragment findPagerFragment(int position) {
        // FragmentPagerAdapter tags its page fragments "android:switcher:<pager id>:<position>",
        // so this lookup reuses a fragment restored after the activity is recreated.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        return fragment instanceof ClipStudioFragment ? (ClipStudioFragment) fragment : new ClipStudioFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared thumbnail cache when this screen is destroyed.
        ThumbnailCache.getInstance().clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables edit taps after returning from the editor, and reloads the lists so changes
        // show.
        clickButton = false;
        updateDraftAndStudios();
    }

    public void updateDraftAndStudios() {
        new Thread() {
            public void run() {
                ProjectDraftManager manager = ProjectDraftManager.getInstance();
                // Rescans drafts, then copies them by index into a fresh list that is assigned to
                // the field before the runnable is posted.
                manager.searchNativeDrafts();
                draftList = new ArrayList<ProjectDraft>();
                for (int i = 0; i < manager.getCount(); i++) {
                    draftList.add(manager.getDraft(i));
                }
                infoList = studioInfoProvider.loadVideos();
                handler.post(runnable);
            }
        }.start();
    }

    /**
     * Always two pages, returning the fragments prepared in onCreate: position 0 gives drafts and
     * any other position gives works.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return draftFragment;
            } else {
                return worksFragment;
            }
        }
    }
}
