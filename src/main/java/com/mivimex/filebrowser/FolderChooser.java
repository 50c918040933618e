/*
 * Lets the user browse device storage and pick a directory, returning its absolute path in the
 * "data" extra and the path of the storage root it lies under in "rootPath". The starting list
 * holds the primary external storage plus at most one removable volume, which is found by
 * reflection on StorageManager. Tapping an entry makes it currentFolder and lists its non-hidden
 * subdirectories. The back button climbs to the parent, and from a root it returns to the storage
 * list. A null currentFolder means the root list is showing. Each descent pushes the scroll offset
 * onto scrollPositions, and each ascent pops it to restore the view.
 */
package com.mivimex.filebrowser;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.mivimex.filebrowser.adapter.FileListAdapter;
import com.mivimex.filebrowser.dialog.NewFolderDialog;
import com.mivimex.filebrowser.dialog.NoPermissionDialog;
import com.mivimex.filebrowser.model.FileItem;
import com.mivimex.filebrowser.view.ScrollRecycler;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderChooser extends AppCompatActivity {

    /**
     * Backing list handed to the adapter once in onCreate; it is cleared and refilled in place,
     * then notifyDataSetChanged is called, so it must never be replaced by a new list.
     */
    private List<FileItem> displayedItems;
    /**
     * Roots added by loadStorageRoots, used to decide when back leaves a volume, to find the root
     * for "rootPath", and to spot removable roots by their selected flag.
     */
    private List<FileItem> storageRoots;

    private ScrollRecycler recyclerView;
    private FileListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private File currentFolder;
    private TextView pathTextView;
    private View centerLayout;
    private View noDataLayout;

    private View folderBackButton;
    private View selectButton;
    private View addFolderButton;
    private StorageManager storageManager;
    /**
     * Stack of saved scroll offsets with the newest at index 0: pushed when entering a folder,
     * popped when going back.
     */
    private List<Integer> scrollPositions;

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_back) {
                finish();
            } else if (id == R.id.btn_folder_back) {
                if (currentFolder == null) {
                    loadStorageRoots();
                    return;
                }
                String dest = currentFolder.getAbsolutePath();
                boolean returnToRoots = false;
                // Leaving a folder that is itself a root means leaving the volume, so the root
                // list is shown instead of the parent; e.g. going back from the primary external
                // storage directory shows the storage list.
                for (int i = 0; i < storageRoots.size(); i++) {
                    if (dest.equals(storageRoots.get(i).getFile().getAbsolutePath())){
                        returnToRoots = true;
                        currentFolder=null;
                    }
                }
                if(!returnToRoots) {
                    currentFolder = currentFolder.getParentFile();
                    int pos = 0;
                    // Pops the offset saved when this folder was entered; an empty stack gives 0,
                    // so the parent opens at the top.
                    if (scrollPositions != null && !scrollPositions.isEmpty()) {
                        pos = scrollPositions.get(0);
                        scrollPositions.remove(0);//remove current position
                    }
                    loadFolderContents(pos);
                }else{
                    loadStorageRoots();
                }
            } else if (id == R.id.btn_add_folder) {
                // At the root list there is no folder to create into, so the button does nothing.
                if (currentFolder != null) {
                    final NewFolderDialog newFolderDialog = new NewFolderDialog(FolderChooser.this);
                    newFolderDialog.setClickListener(new NewFolderDialog.ButtonListener() {
                        @Override
                        public void onConfirm(View view) {
                            String name = newFolderDialog.getInputText();
                            if (name == null || name.equals("")) {
                                Toast.makeText(FolderChooser.this, getResources().getString(R.string.pleast_input_folder_name), Toast.LENGTH_SHORT).show();
                            } else {
                                File newFolder = new File(currentFolder.getAbsoluteFile() + File.separator + name + File.separator);
                                if (newFolder.exists()) {
                                    Toast.makeText(FolderChooser.this, getResources().getString(R.string.folder_is_exists), Toast.LENGTH_SHORT).show();
                                } else {
                                    // The dialog stays open on an empty or existing name so the
                                    // user can retry; it closes only after creation, once
                                    // scrollToFolder has reloaded the listing so the new folder
                                    // appears.
                                    newFolder.mkdirs();
                                    scrollToFolder(name);
                                    newFolderDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onCancel(View view) {
                            newFolderDialog.dismiss();
                        }
                    });
                    newFolderDialog.show();
                    newFolderDialog.focusInput();
                }
            } else if (id == R.id.btn_select) {
                // Nothing is returned while the root list is showing; the launching intent itself
                // is reused as the result.
                if(currentFolder!=null){
                    String path = currentFolder.getAbsolutePath();
                    if(path!=null && !path.equals("")) {
                        getIntent().putExtra("data", path);
                        getIntent().putExtra("rootPath", getRootOfCurrentFolder().getAbsolutePath());
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_filebrowser);
        // Both lists must exist before the adapter is built, since the adapter receives
        // displayedItems by reference.
        displayedItems = new ArrayList<FileItem>();
        storageRoots = new ArrayList<>();
        currentFolder=null;
        scrollPositions=new ArrayList<>();
        recyclerView = (ScrollRecycler) findViewById(R.id.recycler_view);
        pathTextView = (TextView) findViewById(R.id.this_path);
        centerLayout = findViewById(R.id.layout_center);

        folderBackButton = findViewById(R.id.btn_folder_back);
        selectButton = findViewById(R.id.btn_select);
        addFolderButton = findViewById(R.id.btn_add_folder);
        noDataLayout = findViewById(R.id.layout_no_data);

        pathTextView.setSelected(true);

        findViewById(R.id.btn_back).setOnClickListener(buttonClickListener);
        folderBackButton.setOnClickListener(buttonClickListener);
        selectButton.setOnClickListener(buttonClickListener);
        addFolderButton.setOnClickListener(buttonClickListener);
        adapter = new FileListAdapter(displayedItems, this);
        adapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final FileItem fileItem, int position) {
                if (fileItem == null || fileItem.getFile() == null) {
                    return;
                }
                final int sdkVersion=Build.VERSION.SDK_INT;
                if (sdkVersion>=Build.VERSION_CODES.KITKAT) {
                    for (int i = 0; i < storageRoots.size(); i++) {
                        // Only removable roots carry the selected flag (set in loadStorageRoots),
                        // so the internal storage root never takes this branch.
                        if (storageRoots.get(i).isSelected()) {
                            if(storageRoots.get(i).getFile()==null)
                                continue;
                            if(storageRoots.get(i).getFile().getAbsolutePath()==null){
                                continue;
                            }
                            if (fileItem.getFile().getAbsolutePath().contains(storageRoots.get(i).getFile().getAbsolutePath())) {
                                // getExternalFilesDirs gives one entry per storage volume; any
                                // entry whose path contains the removable root's path lies on that
                                // volume.
                                File[] externalDirs = getExternalFilesDirs("");
                                if (externalDirs == null || externalDirs.length <= 0)// fall back to the primary external files dir
                                    externalDirs = new File[]{getExternalFilesDir("")};
                                for(int k=0;k<externalDirs.length;k++) {
                                    // A null entry is a volume that isn't available; it is skipped.
                                    if (externalDirs[k] == null)
                                        continue;
                                    if (externalDirs[k].getAbsolutePath().contains(storageRoots.get(i).getFile().getAbsolutePath())) {
                                        // Confirming returns the dialog's folder and root folder
                                        // as the result, the same way the select button does.
                                        final NoPermissionDialog dialog = new NoPermissionDialog(FolderChooser.this, externalDirs[k], storageRoots.get(i).getFile());
                                        dialog.setClickListener(new NoPermissionDialog.ButtonListener() {
                                            @Override
                                            public void onConfirm(View view) {
                                                dialog.dismiss();
                                                if (dialog.getFolder() == null) {
                                                    return;
                                                }
                                                String path = dialog.getFolder().getAbsolutePath();
                                                if (path != null && !path.equals("")) {
                                                    getIntent().putExtra("data", path);
                                                    getIntent().putExtra("rootPath", dialog.getRootFolder().getAbsolutePath());
                                                    setResult(RESULT_OK, getIntent());
                                                    finish();
                                                }
                                            }

                                            @Override
                                            public void onCancel(View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    }
                                }
                                // Once the tapped path matches a removable root the click ends
                                // here, whether or not a dialog was shown, so the volume is never
                                // browsed directly.
                                return;
                            }

                        }
                    }
                }
                currentFolder = fileItem.getFile();
                // The current offset is saved before the new folder loads at offset 0, ready to be
                // popped by the back button.
                scrollPositions.add(0, takeScrollPosition());
                loadFolderContents(0);

            }
        });

        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.findFirstCompletelyVisibleItemPosition();
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // At folder level nothing is reloaded, so returning to this screen keeps the folder being
        // browsed.
        if(currentFolder==null){
            loadStorageRoots();
        }
    }

    private int takeScrollPosition(){
        // Reads the offset tracked by the recycler and resets it to 0, so the next folder's offset
        // counts from its own top.
        int pos=recyclerView.getScroll();
        recyclerView.setScroll(0);
        return pos;
    }

    /**
     * Rebuilds the storage list; callers set currentFolder to null first, which hides the center
     * layout through updateCenterLayout.
     */
    private void loadStorageRoots() {
        displayedItems.clear();
        FileItem internalStorage = new FileItem(Environment.getExternalStorageDirectory());
        internalStorage.setSpaceLoaded(true);
        internalStorage.setName(getResources().getString(R.string.internal_storage));
        internalStorage.setIconRes(R.mipmap.ic_phone);
        internalStorage.setSelected(false);
        displayedItems.add(internalStorage);
        storageRoots.add(internalStorage);
        // Removable volumes are looked up only while the primary external storage state is
        // MEDIA_MOUNTED.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getStoragePaths stops at its first match, so this adds at most one removable root.
            List<String> paths = getStoragePaths(true);//only the first removable volume
            for (int i = 0; i < paths.size(); i++) {
                FileItem externalFileItem = new FileItem(new File(paths.get(i)));
                externalFileItem.setIconRes(R.mipmap.ic_sdcard);
                externalFileItem.setSpaceLoaded(true);
                // The selected flag marks this root as removable; the item click handler relies on
                // it.
                externalFileItem.setSelected(true);
                externalFileItem.setName(getResources().getString(R.string.sd_memory_card));
                displayedItems.add(externalFileItem);
                storageRoots.add(externalFileItem);
            }
        }
        adapter.notifyDataSetChanged();
        pathTextView.setText("/");
        updateCenterLayout();
    }

    /**
     * Returns the first root whose path appears in the current folder's path, checked in
     * storageRoots order with internal storage first; null if none matches.
     */
    private File getRootOfCurrentFolder() {

        for (int i = 0; i < storageRoots.size(); i++) {
            if (currentFolder.getAbsolutePath().contains(storageRoots.get(i).getFile().getAbsolutePath())) {
                return storageRoots.get(i).getFile();
            }
        }
        return null;
    }

    private void updateCenterLayout() {
        if (currentFolder == null) {
            centerLayout.setVisibility(View.GONE);
        } else {
            centerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lists the current folder's non-hidden subdirectories sorted by name, then applies the given
     * scroll offset and toggles the empty view.
     */
    private void loadFolderContents(int scrollPos) {
        pathTextView.setText(currentFolder.getAbsolutePath());
        File[] files = currentFolder.listFiles(directoryFilter);
        // listFiles returns null when the folder can't be read; the method then returns before
        // clearing, so the previous items stay listed.
        if (files == null)
            return;
        displayedItems.clear();
        for (int i = 0; i < files.length; i++) {
            FileItem item = new FileItem(files[i]);
            item.setIconRes(R.mipmap.ic_folder);
            item.setName(files[i].getName());
            // Each entry shows how many visible subfolders it holds; e.g. a folder with 3 visible
            // subfolders shows "3" followed by the item string, and an unreadable one shows "0".
            File[] contents = files[i].listFiles(directoryFilter);
            if (contents != null) {
                item.setSizeInfo(contents.length + " " + getResources().getString(R.string.item));
            } else {
                item.setSizeInfo("0" + " " + getResources().getString(R.string.item));
            }
            if (!item.getSizeInfo().equals("-1"))
                displayedItems.add(item);
        }
        // The comparator orders entries case-sensitively, so uppercase sorts first; e.g. "Zeta"
        // comes before "alpha".
        Collections.sort(displayedItems, new FileNameComparator(2));
        adapter.notifyDataSetChanged();
        if(scrollPos!=0){
            // Restores the offset popped on going back; 0 skips the call and leaves the list at
            // the top.
            recyclerView.scrollBy(0,scrollPos);
        }
        if (displayedItems != null && displayedItems.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        updateCenterLayout();
    }
    /**
     * Reloads the listing so a just-created folder appears, then scrolls to the index of the entry
     * with that name, or to 0 if none is found.
     */
    private void scrollToFolder(String name) {

        loadFolderContents(0);
        int pos = 0;
        for (int i = 0; i < displayedItems.size(); i++) {
            if (name.equals(displayedItems.get(i).getFile().getName())) {
                pos = i;
            }
        }
        recyclerView.smoothScrollToPosition(pos);
        Toast.makeText(this,getResources().getString(R.string.create_folder_success),Toast.LENGTH_SHORT).show();
    }


    /**
     * Only non-hidden directories are accepted, so plain files never appear in the list or in the
     * subfolder counts.
     */
    FilenameFilter directoryFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            File f = new File(dir, name);
            boolean passed = (!f.isHidden()) && f.isDirectory();
            return passed;
        }
    };
    /**
     * Orders entries by file name with String.compareTo, mapping the result to -1, 0 or 1.
     */
    class FileNameComparator implements Comparator<FileItem> {
        FileNameComparator(int mode) {
        }

        @Override
        public int compare(FileItem o1, FileItem o2) {
            if (o1.getFile().getName().compareTo(o2.getFile().getName()) > 0) {
                return 1;
            } else if (o1.getFile().getName().compareTo(o2.getFile().getName()) < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }
    /**
     * Uses reflection to read StorageManager.getVolumeList and each volume's getPath and
     * isRemovable, keeping the first volume whose removability equals the argument.
     */
    private List<String> getStoragePaths(boolean is_removale) {
        List<String> out = new ArrayList<>();

        storageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object storageVolumeObject = getList.invoke(storageManager);
            // getVolumeList is called through reflection, so its array result is read with
            // java.lang.reflect.Array.
            int count = Array.getLength(storageVolumeObject);
            for (int i = 0; i < count; i++) {
                Object object = Array.get(storageVolumeObject,i);
                String path = (String) getPath.invoke(object);
                boolean removable = (Boolean) isRemovable.invoke(object);
                if (is_removale == removable) {
                    out.add(path);
                    // The loop stops at the first match, so the list holds at most one path.
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return out;
    }
}
