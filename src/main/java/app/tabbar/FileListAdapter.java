/*
 * Backs a list in which each row is one FileList group, drawn as an optional date header above a
 * strip of up to three file cells. getView builds a row once and caches its views in a ViewHolder
 * stored as the row's tag. It then rebinds each cell by setting a FileObj as that cell's tag. Cell
 * clicks read that tag, so a recycled cell acts on the file it now shows: in edit mode a click
 * toggles the file in selectedFiles, and otherwise it opens a viewer. Other classes read
 * selectedFiles and editMode directly from this adapter.
 */
package app.tabbar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.FileList;
import com.mitezo.uti120_mob.beans.FileObj;
import com.mitezo.uti120_mob.folder.FileBrowserActy;
import com.mitezo.uti120_mob.folder.VideoPlayActy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.widget.movable.DebouncedClickListener;

public class FileListAdapter extends BaseAdapter {

    public Context context;

    public List<FileList> groups = new ArrayList<>();

    /**
     * Files checked in edit mode, in the order they were tapped. The click handler keeps this list
     * in step with each FileObj's isCheck flag.
     */
    public List<FileObj> selectedFiles = new ArrayList<>();

    public boolean editMode;

    public RequestOptions options = new RequestOptions();

    public FileListAdapter(Context context) {
        this.context = context;
        // Thumbnails loaded with these options skip Glide's memory cache but are cached on disk in
        // both source and decoded form; only image files use them.
        this.options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View rootView;
        final ViewHolder holder;

        if (convertView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.file_list_item, null);

            holder = new ViewHolder();
            final LinearLayout headerLayout = rootView.findViewById(R.id.lay_head);
            final LinearLayout dataLayout = rootView.findViewById(R.id.lay_body);
            final TextView dateTxt = rootView.findViewById(R.id.txt_head);

            // Builds itemCount (3) cells, each with weight 1, so they take equal shares of the row
            // even when some are hidden later.
            for (int x = 0; x < holder.itemCount; x++) {

                View subView = LayoutInflater.from(context).inflate(R.layout.file_list_item_sub, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                dataLayout.addView(subView, params);

                final ImageView imgView = subView.findViewById(R.id.img);
                final TextView txtView = subView.findViewById(R.id.text);
                final CheckBox checkBox = subView.findViewById(R.id.cb);
                final ImageView imgType = subView.findViewById(R.id.img_type);

                holder.itemViews.add(subView);
                holder.thumbnails.add(imgView);
                holder.nameViews.add(txtView);
                holder.checkBoxes.add(checkBox);
                holder.typeIcons.add(imgType);

                // The listener is built with 1500; clicks it treats as repeated go to
                // onRepeatedClick, which is empty.
                subView.setOnClickListener(new DebouncedClickListener(1500) {
                    @Override public void onAcceptedClick(View v) {
                        //用户单击的事件

                        if(v.getTag() == null) return;

                        FileObj item = (FileObj) v.getTag();

                        // In edit mode a tap flips isCheck, adds the file to or removes it from
                        // selectedFiles, and updates this cell's own checkbox, captured when the
                        // cell was built, without rebinding the row.
                        if (editMode) {
                            if (item.isCheck) {
                                item.isCheck = false;
                                selectedFiles.remove(item);
                            } else {
                                item.isCheck = true;
                                selectedFiles.add(item);
                            }
                            checkBox.setChecked(item.isCheck);

                        } else {

                            Intent intent;
                            // Images open FileBrowserActy, and every other file type opens
                            // VideoPlayActy.
                            if (item.fileType == FileObj.TYPE_IMG) {
                                intent = new Intent(context, FileBrowserActy.class);
                            }else {
                                intent = new Intent(context, VideoPlayActy.class);
                            }
                            // putExtra accepts a FileObj here only because it is Serializable or
                            // Parcelable; the receiver reads it under the key "FileObj".
                            intent.putExtra("FileObj", item);
                            // The file type is the request code, and the result goes to whichever
                            // activity MyApp.instance.currentActivity() returns, not to this
                            // adapter's context.
                            MyApp.instance.currentActivity().startActivityForResult(intent, item.fileType);
                        }
                    }

                    @Override public void onRepeatedClick(View v) {
                        //用户重复单击的时间

                    }
                });
            }

            dateTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            holder.dataLayout = dataLayout;
            holder.headerLayout = headerLayout;
            holder.dateTxt = dateTxt;


            // Storing the holder as the row's tag lets the else branch recover it from a recycled
            // view.
            rootView.setTag(holder);

        } else {
            rootView = convertView;
            holder = (ViewHolder) rootView.getTag();
        }


        FileList pItem = groups.get(i);

        // Only header groups show the date line; the data strip is visible either way.
        if (pItem.isHeader) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.dataLayout.setVisibility(View.VISIBLE);
            holder.dateTxt.setText(pItem.createDate);
        }else {
            holder.headerLayout.setVisibility(View.GONE);
            holder.dataLayout.setVisibility(View.VISIBLE);
        }

        // Every cell starts INVISIBLE, so in a group with fewer than three files the unused cells
        // stay hidden but keep their space.
        for (int j = 0; j < holder.itemCount; j++) {
            holder.itemViews.get(j).setVisibility(View.INVISIBLE);
        }

        int idx = 0;
        // A group must hold at most itemCount files; a fourth file makes itemViews.get(3) throw
        // IndexOutOfBoundsException.
        for (FileObj item : pItem.list) {

            holder.itemViews.get(idx).setVisibility(View.VISIBLE);
            // The click listener reads this tag, so it must be reset on every bind.
            holder.itemViews.get(idx).setTag(item);
            holder.nameViews.get(idx).setText(item.name);

            //获取创建的关键帧
            if (item.fileType == FileObj.TYPE_VIDE) {

                holder.typeIcons.get(idx).setVisibility(View.VISIBLE);

                RequestManager request = Glide.with(context);
                Uri uri = Uri.fromFile(new File(item.fullPath));
                // Video thumbnails load the file Uri as a bitmap without options, so Glide's
                // default caching applies to them.
                RequestBuilder<android.graphics.Bitmap> videoRequest = request.asBitmap();
                videoRequest = videoRequest.load(uri);
                videoRequest.into(holder.thumbnails.get(idx));

            } else if (item.fileType == FileObj.TYPE_IMG) {
                holder.typeIcons.get(idx).setVisibility(View.GONE);

                File file = new File(item.fullPath);
                RequestBuilder<android.graphics.drawable.Drawable> request;
                request = Glide.with(context).load(file);
                request = request.apply(options);
                request.into(holder.thumbnails.get(idx));

            } else {

                // Other types keep the type icon and get btn_browser as background instead of a
                // loaded thumbnail; a thumbnail left from the cell's earlier file is cleared.
                holder.typeIcons.get(idx).setVisibility(View.VISIBLE);
                Glide.with(context).clear(holder.thumbnails.get(idx));
                holder.thumbnails.get(idx).setBackground(context.getDrawable(R.drawable.btn_browser));

            }

            // isCheck is restored on every bind so that a recycled checkbox shows this file's
            // state. The box is shown only in edit mode, so a change to editMode appears once rows
            // are redrawn.
            holder.checkBoxes.get(idx).setChecked(item.isCheck);
            if (editMode) {
                holder.checkBoxes.get(idx).setVisibility(View.VISIBLE);
            } else {
                holder.checkBoxes.get(idx).setVisibility(View.INVISIBLE);
            }
            idx++;
        }

        return rootView;
    }

    /**
     * Per-row view cache in which the five lists run in parallel, so index j in each refers to the
     * same cell.
     */
    public class ViewHolder {

        /**
         * Fixed number of cells per row, used by both the build loop and the hide loop in getView.
         */
        public int itemCount = 3;

        public List<View> itemViews = new ArrayList<>();

        public List<ImageView> thumbnails = new ArrayList<>();

        public List<ImageView> typeIcons = new ArrayList<>();

        public List<TextView> nameViews = new ArrayList<>();

        public List<CheckBox> checkBoxes = new ArrayList<>();

        public LinearLayout headerLayout;
        public LinearLayout dataLayout;
        public TextView dateTxt;

        public ViewHolder() {

        }
    }

}
