package mobi.alriro.ffplayerlib.mementos;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;

/**
 * A project draft; its members include:
 * 进行工程草稿的一个元素，它的成员包括：
 * 1. Path of the draft folder
 * 2. Index of the current project state
 * 3. Number of saved states 4. Name of the draft
 */
public class ProjectDraft {
    /**
     * Each saved state is a file in draftPath named by its 1-based index padded to four digits, so
     * index 3 is stored as "0003". Index 0 means no state.
     */
    private String draftPath;
    private String draftName;

    private int nowDraftIndex;

    private int draftCount;

    private boolean isNoResource;

    DecimalFormat format;

    //Records the currently loaded memento
    //使用该变量记录当前的memento
    private ProjectMemento nowProjectMemento;

    /**
     * Create a new draft with its own storage folder
     * 创建新草稿及其存储路径
     */
    private ProjectDraft() {
        // createProjectDraftPath does not use format, so format can be assigned after it.
        createProjectDraftPath();
        format = new DecimalFormat("0000");
    }

    private ProjectDraft(String path) {
        this.draftPath = path;
        // The field is assigned before this check. A null or empty path throws
        // NullPointerException.
        if (path == null || "".equals(path)) {
            throw new NullPointerException(" draftPath is null ");
        }
        // The name is the text after the last "/", so "a/.drafts/123" gives "123".
        // ProjectDraftManager sorts drafts by parsing this name as a number.
        draftName = draftPath
                .substring(draftPath.lastIndexOf("/") + 1, path.length());
        format = new DecimalFormat("0000");
        File draft = new File(draftPath);
        if (!draft.exists()) {
            draft.mkdirs();
        }
        // draftCount counts every entry in the folder. nowDraftIndex starts at the newest state,
        // so getNowMemento loads the last saved file. An empty folder gives 0, and checkDamage
        // then reports damage.
        File[] files = draft.listFiles();
        if (files != null) {
            draftCount = files.length;
        }
        nowDraftIndex = draftCount;
    }

    /**
     * Create a new project draft
     * 创建新的工程草稿
     *
     * @return 新草稿
     */
    public static ProjectDraft CreateNewDraft() {
        return new ProjectDraft();
    }

    public static ProjectDraft OpenDraft(String path) {
        return new ProjectDraft(path);
    }

    /**
     * Create a draft unique to the path of the storage folder 创建一个草稿的文件夹的路径, 创建的名字是一个基于时间的字符串.
     */
    private void createProjectDraftPath() {
        // The name is the creation time in milliseconds, which keeps it numeric for the manager's
        // sort.
        draftName = "" + System.currentTimeMillis();
        String filePath = ProjectDraftManager.getInstance().getDraftFolder() + "/" + draftName;
        draftPath = filePath;
        File draft = new File(draftPath);
        if (!draft.exists()) {
            draft.mkdirs();
        }

        File[] files = draft.listFiles();
        if (files != null) {
            draftCount = files.length;
        }

        nowDraftIndex = draftCount;
    }

    /**
     * Delete the file under the given folder 删除给定的文件夹下的文件
     *
     * @return 如果删除了子文件夹返回true，否则false
     */
    private synchronized boolean delAllFile(String path) {
        // Files are deleted, and subfolders are emptied and then removed recursively. The result
        // is true only if at least one subfolder was found.
        boolean deleted = false;
        File file = new File(path);
        if (!file.exists()) {
            return deleted;
        }
        if (!file.isDirectory()) {
            return deleted;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);
                delFolder(path + "/" + tempList[i]);
                deleted = true;
            }
        }
        return deleted;
    }

    /**
     * Delete the folder of name path
     * 删除名为path的文件夹，以及其中的所有文件
     */
    private synchronized void delFolder(String folderPath) {
        try {
            delAllFile(folderPath);
            String filePath = folderPath;
            filePath = filePath.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            myFilePath.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detect whether the draft box is in good working condition, that is, whether the draft box is damaged
     * 检测该草稿箱是否处于良好的工作状态，即草稿箱是否损坏
     */
    public boolean checkDamage() {
        // This returns true whenever no memento can be loaded at the current index, including for
        // an empty or unreadable folder.
        return getNowMemento() == null;
    }

    /**
     * Delete this project draft
     * 删除某个工程草稿
     */
    public void delProjectDraft() {
        delFolder(draftPath);

    }

    /**
     * 根据下标，查找到一个memento
     */
    synchronized public ProjectMemento findMementoByIndex(int index) {
        Object obj = null;

        // Indexes start at 1, so 0 and negatives have no file.
        if (index <= 0) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(draftPath + "/"
                    + format.format(index)));
            obj = ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only a successful read replaces the cached memento. On a read error or wrong type, the
        // cache is left as it was and null is returned.
        if (obj instanceof ProjectMemento) {
            nowProjectMemento = (ProjectMemento) obj;
            return nowProjectMemento;
        } else {
            return null;
        }

    }

    public int getDraftCount() {
        return draftCount;
    }

    public String getDraftName() {
        return draftName;
    }

    /**
     * A number indicating which version of the engineering draft is being referenced 引用哪个版本的工程草
     */
    public int getNowDraftIndex() {
        return nowDraftIndex;
    }

    /**
     * Return the current memento
     * 返回当前的memento
     */
    synchronized public ProjectMemento getNowMemento() {
        // The disk is read only when nothing is cached. pushMemento and findMementoByIndex keep
        // the cache up to date.
        if (nowProjectMemento == null) {
            findMementoByIndex(nowDraftIndex);
        }
        return nowProjectMemento;
    }

    public String getSaveVideoPath() {
        ProjectMemento memento = getNowMemento();
        if (memento != null) {
            return memento.getSaveVideoPath();
        }
        return null;
    }

    /**
     * Return the project duration
     * 返回工程时长
     */
    public long getTime() {
        ProjectMemento memento = getNowMemento();
        if (memento != null) {
            return memento.getDuration();
        }

        return 0;
    }

    /**
     * Save a new memento after the current one, dropping any redo states
     * 保存新的草稿，并删除当前位置之后的草稿
     */
    synchronized public void pushMemento(ProjectMemento memento) {

        // After an undo, newer states are discarded before saving. For example, with now=2 and
        // count=5, files 0003 to 0005 are deleted, count becomes 2, and the new state is written
        // as 0003.
        if (nowDraftIndex < draftCount) {
            for (int i = nowDraftIndex + 1; i <= draftCount; i++) {
                File temp = new File(draftPath + "/" + format.format(i));
                if (temp.exists()) {
                    temp.delete();
                }
            }
            draftCount = nowDraftIndex;
        }

        // The count is raised before the write. If the write throws, the exception is only
        // printed, and the index and cached memento stay unchanged.
        draftCount++;
        ObjectOutputStream oos = null;

        try {
            oos = new ObjectOutputStream(new FileOutputStream(draftPath + "/" + format.format(draftCount)));
            oos.writeObject(memento);
            oos.flush();
            nowDraftIndex++;
            nowProjectMemento = memento;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Redo: move to the next saved memento
     * 重做，前进到下一条草稿
     *
     * @return 当前工程草稿
     */
    synchronized public ProjectMemento reUndoMemento() {
        // Redo moves forward only while a newer state exists.
        if (nowDraftIndex < getDraftCount()) {
            nowDraftIndex++;
            return findMementoByIndex(nowDraftIndex);
        }

        return null;
    }

    /**
     * Modify the last draft in the undo
     * 替换在撤销中的上一条草稿
     */
    synchronized public void replaceLatestMemento(ProjectMemento memento) {
        // Stepping back one index makes pushMemento overwrite the current file and drop newer
        // ones. For example, now=3 and count=5 rewrites 0003 and deletes 0004 and 0005. At index 0
        // the memento is simply appended as 0001.
        if (nowDraftIndex > 0)
            nowDraftIndex--;
        pushMemento(memento);
    }

    /**
     * Undo: move back to the previous memento, not before the first one
     * 撤销直到第一项
     *
     * @return 当前的工程草稿
     */
    synchronized public ProjectMemento undoMemento() {
        // Undo stops at index 1, so the first saved state is always kept as the current one.
        if (nowDraftIndex > 1) {
            nowDraftIndex--;
            return findMementoByIndex(nowDraftIndex);
        }

        return null;
    }
}
