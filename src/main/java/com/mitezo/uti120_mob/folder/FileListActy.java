/*
 * Shows the saved thermal images and videos as a list grouped by day, with up to three files per
 * row, and wires share and delete handlers to a bottom bar used in select mode. loadFiles scans
 * the image directory on a worker thread, sorts with CreateTimeDescComparator, groups by the date
 * parsed from each file name, and posts the resulting rows to the adapter on the UI thread.
 * setSelectMode keeps the bottom bar, the title button text, adapter.editMode and the visible
 * rows' checkboxes in step, and every reload ends by leaving select mode. The static helpers parse
 * and format the timestamp embedded in file names and need no activity instance.
 */
package com.mitezo.uti120_mob.folder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.util.AppUtils;
import app.main.PermissionActivity;
import app.imaging.FileUtils;
import app.util.key.StringKey;
import app.tabbar.BottomBar;
import app.tabbar.FileListAdapter;
import app.tabbar.ListBackListener;
import app.tabbar.ListDeleteListener;
import app.tabbar.ListShareListener;
import app.tabbar.ListToggleListener;
import app.widget.movable.TitleBar;

import com.serenegiant.usb.common.FileUtil;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.FileList;
import com.mitezo.uti120_mob.beans.FileObj;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FileListActy extends PermissionActivity {
    /**
     * Holds the title bar; loadFiles also posts its UI-thread update through this view.
     */
    public LinearLayout headerLayout;
    /**
     * Holds the bottom bar, which is shown only while select mode is on.
     */
    public LinearLayout bottomLayout;

    public TitleBar titleBar;
    public BottomBar bottomBar;
    public ListView listView;

    /**
     * Its groups list is replaced as a whole on each reload; editMode and selectedFiles carry the
     * select state.
     */
    public FileListAdapter adapter;

    /**
     * Switches the bottom bar's visibility and the title button text, sets adapter.editMode, then
     * shows the checkboxes of the visible rows, or hides and unchecks them; any failure is printed
     * and swallowed.
     */
    public final void setSelectMode(boolean selectMode) {
        try {
            if (selectMode) {
                bottomBar.rootView.setVisibility(View.VISIBLE);
                titleBar.rightButton.setText(AppUtils.getString(2, StringKey.photo_listCancel));
            } else {
                bottomBar.rootView.setVisibility(View.INVISIBLE);
                titleBar.rightButton.setText(AppUtils.getString(2, StringKey.photo_listSelect));
            }

            adapter.editMode = selectMode;
            // ListView child indexes start at the first visible row, so children 0 to length-1 are
            // the visible rows; e.g. positions 5 to 9 give length 5 and children 0 to 4.
            int firstIndex = listView.getFirstVisiblePosition();
            int lastIndex = listView.getLastVisiblePosition();
            int length = lastIndex - firstIndex + 1;
            for (int index = 0; index < length; index++) {
                // A per-row try, so a row without a ViewHolder tag does not stop the remaining
                // rows.
                try {
                    View childView = listView.getChildAt(index);
                    FileListAdapter.ViewHolder holder = (FileListAdapter.ViewHolder) childView.getTag();
                    for (CheckBox cb : holder.checkBoxes) {
                        if (selectMode) {
                            cb.setVisibility(View.VISIBLE);
                        } else {
                            cb.setVisibility(View.GONE);
                            cb.setChecked(false);
                            // The clearing runs off the UI thread, so selectedFiles may still hold
                            // entries right after this method returns.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // One thread per checkbox: they take turns on the shared list.
                                    synchronized (adapter.selectedFiles) {
                                        for (FileObj obj : adapter.selectedFiles) {
                                            obj.isCheck = false;
                                        }
                                        adapter.selectedFiles.clear();
                                    }
                                }
                            }).start();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up after setContentView; this layout must supply list_view, header and
        // bottom.
        setContentView(R.layout.acty_file_list);

        listView = findViewById(R.id.list_view);
        headerLayout = findViewById(R.id.header);
        bottomLayout = findViewById(R.id.bottom);

        // add title bar;
        titleBar = new TitleBar(this);
        // -1 is MATCH_PARENT for both width and height.
        headerLayout.addView(titleBar.view, -1, -1);
        // The literal title and button text are placeholders; onStart replaces both with localized
        // strings.
        titleBar.titleText.setText("所有图片");

        titleBar.backButton.setOnClickListener(new ListBackListener(FileListActy.this));

        titleBar.rightButton.setText("选择");
        titleBar.rightButton.setBackground(new ColorDrawable());
        // The right button's listener receives this activity and toggles select mode through it.
        titleBar.rightButton.setOnClickListener(new ListToggleListener(FileListActy.this));

        // add bottom bar;
        bottomBar = new BottomBar(this);
        bottomLayout.addView(bottomBar.rootView, -1, -1);

        bottomBar.firstTabListener = new ListShareListener(this);
        bottomBar.secondTabListener = new ListDeleteListener(this);

        // The adapter must exist before loadFiles, because the posted update writes
        // adapter.groups.
        adapter = new FileListAdapter(FileListActy.this);
        listView.setAdapter(adapter);
        loadFiles();
    }

    /**
     * Runs on every return to the screen, so the title and button text follow the current language
     * and the current adapter.editMode.
     */
    @Override
    public void onStart() {
        super.onStart();
        titleBar.titleText.setText(AppUtils.getString(2, StringKey.photo_listTitle));

        if (adapter.editMode) {
            titleBar.rightButton.setText(AppUtils.getString(2, StringKey.photo_listCancel));
        } else {
            titleBar.rightButton.setText(AppUtils.getString(2, StringKey.photo_listSelect));
        }
    }

    /**
     * Static entry point for code that holds the activity and needs a rescan.
     */
    public static void refreshList(FileListActy act) {
        act.loadFiles();
    }

    /**
     * Returns the third underscore-separated field of the name before its first dot, e.g.
     * "img_thermal_123_4.jpg" gives "123"; a name with fewer fields is logged and gives "", so the
     * result is never null.
     */
    public static String parseCreateTime(String fileName) {
        String str = "";
        try {
            str = fileName.split("\\.")[0].split("_")[2];
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("getCreateTime", "" + fileName);
        }

        return str;
    }

    /**
     * Sorts in place, newest first; a comparator failure is printed and not rethrown.
     */
    public static void sortByCreateTime(List<FileObj> list) {
        try {
            Collections.sort(list, new CreateTimeDescComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fourth field the same way as an int, e.g. "img_thermal_123_4.jpg" gives 4; a
     * missing or non-numeric field yields 0.
     */
    public static int parseFileIndex(String fileName) {
        int index = 0;
        try {
            String suffix = fileName.split("\\.")[0].split("_")[3];
            index = Integer.valueOf(suffix);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Treats the text as epoch milliseconds and formats the day in the device's default time zone;
     * if the text is not a number the input comes back unchanged, so files whose names fail to
     * parse share one date group.
     */
    public static String formatDate(String dateTimeStamp) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date(Long.valueOf(dateTimeStamp));
            return formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateTimeStamp;
    }

    /**
     * Same parsing as formatDate, but keeps only the HH:mm:ss part after the space.
     */
    public static String formatTime(String dateTimeStamp) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(Long.valueOf(dateTimeStamp));
            return formatter.format(date).split(" ")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateTimeStamp;
    }

    /**
     * Creates the image directory if needed, then builds one FileObj per matching entry; a failure
     * on one file is printed and the scan goes on.
     */
    public static List<FileObj> scanFiles() {
        List<FileObj> list = new ArrayList<>();

        FileUtil.createDir(FileUtils.imageDir);
        File folder = new File(FileUtils.imageDir);
        if (folder.isDirectory()) {
            for (File f : folder.listFiles()) {
                try {
                    FileObj obj = new FileObj();
                    obj.name = f.getName();
                    obj.fullPath = f.getAbsolutePath();
                    obj.path = f.getPath();
                    obj.createTime = parseCreateTime(obj.name);
                    obj.createDate = formatDate(obj.createTime);

                    // Images match on the prefix alone, videos need the prefix and the .mp4
                    // extension; anything else is skipped by continue before list.add.
                    if (f.getName().startsWith("img_thermal_")) {
                        obj.fileType = FileObj.TYPE_IMG;
                    } else if (f.getName().startsWith("video_thermal_") && f.getName().endsWith(".mp4")) {
                        obj.fileType = FileObj.TYPE_VIDE;
                    } else {
                        obj.fileType = FileObj.TYPE_UNDEFINE;
                        continue;
                    }

                    list.add(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * Returns the newest file, or null when no file matches, since get(0) on an empty list throws
     * and is caught.
     */
    public static FileObj getNewestFile() {
        try {
            List<FileObj> list = scanFiles();

            try {
                Collections.sort(list, new CreateTimeDescComparator());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rescans only when the returned activity reports RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            loadFiles();
        }
    }

    /**
     * Scanning and grouping run on a new thread, adapter changes back on the UI thread; each call
     * starts its own thread and posts its own result.
     */
    public final void loadFiles() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FileObj> filesObj = scanFiles();
                sortByCreateTime(filesObj);
                final List<FileList> listGroup = new ArrayList<>();
                for (FileObj obj : filesObj) {
                    FileList fileList = null;
                    // A linear search over the existing groups keeps group order equal to the
                    // newest-first order of the sorted files.
                    for (FileList f : listGroup) {
                        if (obj.createDate.equals(f.createDate)) {
                            fileList = f;
                            break;
                        }
                    }
                    if (fileList == null) {
                        fileList = new FileList();
                        fileList.createDate = obj.createDate;
                        listGroup.add(fileList);
                    }

                    fileList.list.add(obj);
                }

                final List<FileList> listAll = new ArrayList<>();

                // each date starts with a header row; rows hold at most three files
                for (FileList fileList : listGroup) {
                    FileList groupFile = null;
                    for (FileObj fileObj : fileList.list) {
                        // The header row itself also takes files: a date with 7 files yields rows
                        // of 3, 3 and 1, the first flagged isHeader.
                        if (groupFile == null) {
                            groupFile = new FileList();
                            groupFile.isHeader = true;
                            groupFile.createDate = fileList.createDate;
                            listAll.add(groupFile);
                        }else {
                            if (groupFile.list.size() == 3) {
                                groupFile = new FileList();
                                groupFile.isHeader = false;
                                groupFile.createDate = fileList.createDate;
                                listAll.add(groupFile);
                            }
                        }

                        groupFile.list.add(fileObj);
                    }
                }

                // post runs the swap on the UI thread, where the adapter and views may be changed;
                // setSelectMode(false) then drops any selection made on the old data.
                headerLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.groups = listAll;
                        adapter.notifyDataSetChanged();
                        setSelectMode(false);
                    }
                });
            }
        });
        t.start();
    }
}
