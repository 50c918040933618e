/*
 * Finds the draft folders kept under external storage and lists them newest first. The lazily
 * created singleton fixes the drafts root once, on first use, and ProjectDraft asks it for that
 * root when creating a new draft. searchNativeDrafts rebuilds the list from disk, and getCount and
 * getDraft then read that list by position.
 */
package mobi.alriro.ffplayerlib.mementos;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

/**
 * Project Draft Manager
 * 工程草稿管理器
 */
public class ProjectDraftManager {

    //draft path
    //草稿的存储路径
    private String draftFolder;
    //草稿列表
    private List<ProjectDraft> draftList;
    //单例
    private static ProjectDraftManager draftManager;

    private ProjectDraftManager() {
        draftList = new ArrayList<ProjectDraft>();
        iniFolder();
    }

    public static ProjectDraftManager getInstance() {
        if (draftManager == null) {
            draftManager = new ProjectDraftManager();
        }
        return draftManager;
    }

    /**
     * Initialize the folder
     * 初始化文件夹目录
     */
    private void iniFolder() {
        File sdCard = Environment.getExternalStorageDirectory();
        if (sdCard != null) {
            // The drafts root becomes the external storage path, then AppContextHolder.cachePath,
            // then .drafts. If no external storage directory is returned, draftFolder stays null.
            String appPath = sdCard.getAbsolutePath() + "/" + AppContextHolder.cachePath;
            File nativePath = new File(appPath);
            if (!nativePath.exists()) {
                nativePath.mkdirs();
            }

            draftFolder = appPath + "/.drafts";
            File draft = new File(draftFolder);

            if (!draft.exists()) {
                draft.mkdirs();
            }
        }
    }

    /**
     * Remove this draft
     * 移除此草稿
     *
     * @param draft The draft to be removed 要移除的草稿
     */
    public void delProjectDraft(ProjectDraft draft) {
        // Removes the draft only from the in-memory list and leaves its folder on disk;
        // ProjectDraft.delProjectDraft is what deletes the folder.
        try {
            draftList.remove(draft);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return draftList.size();
    }

    public ProjectDraft getDraft(int position) {
        if (position < draftList.size()) {
            return draftList.get(position);
        }

        return null;
    }

    public String getDraftFolder() {
        return draftFolder;
    }

    /**
     * Search for drafts under the SD card draft folder, add to the draft list, and sort, from newest to oldest
     * 搜索SD卡草稿文件夹下的草稿，添加到草稿列表，并且进行排序，从最新到最老
     */
    public synchronized void searchNativeDrafts() {
        // A new list replaces the old one, so drafts that vanished from disk drop out and none is
        // listed twice.
        draftList = new ArrayList<ProjectDraft>();

        synchronized (draftList) {
            File draftFolderFile = new File(draftFolder);
            File[] files = draftFolderFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    try {
                        ProjectDraft draft = ProjectDraft.OpenDraft(file.getAbsolutePath());
                        // An entry is kept only if its newest saved state loads. A folder holding
                        // 0001 to 0003 opens at index 3 and reads 0003, while an empty folder or a
                        // plain file opens at index 0 and yields no memento.
                        if (!draft.checkDamage()) {
                            draftList.add(draft);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Collections.sort(draftList, new Comparator<ProjectDraft>() {

                @Override
                public int compare(ProjectDraft lhs, ProjectDraft rhs) {
                    int result = 0;
                    try {
                        String nameLhs = lhs.getDraftName();
                        String nameRhs = rhs.getDraftName();

                        // Draft names made by ProjectDraft are millisecond timestamps, so
                        // comparing them as numbers sorts newest first: 1500 against 1200 gives
                        // -1, and 1500 comes first. A name that is not a number leaves result at
                        // 0, so the pair is treated as equal.
                        long longDraftName = Long.valueOf(nameLhs);
                        long longDraftName2 = Long.valueOf(nameRhs);

                        if (longDraftName > longDraftName2) {
                            result = -1;
                        } else if (longDraftName < longDraftName2) {
                            result = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return result;
                }
            });
        }
    }
}
