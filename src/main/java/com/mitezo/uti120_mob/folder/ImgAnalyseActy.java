/*
 * Shows a saved picture for region analysis, keeps region overlays (point, line, rectangle and
 * oval types) and a doodle layer on top of it, and writes the result back into the same file.
 * onCreate decodes the file and its extended data, builds the bars and layers, rebuilds saved
 * regions and starts a background thread that renders nine palette images. Each region change
 * becomes a DataObj message to CountHandler, which hands it to a five-thread pool; TempCountTask
 * maps the region to picture pixels, asks bmpInfo for temperatures and posts start and end
 * refreshes to the list view's UI thread. scaleX and scaleY, set by updatePreviewBitmap, are
 * shared by all these steps to convert between screen and picture pixels.
 */
package com.mitezo.uti120_mob.folder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.main.PermissionActivity;
import app.imaging.BitmapUtils;
import app.imaging.DiskCacheManager;
import app.imaging.PaletteLoader;
import app.util.key.StringKey;
import app.camera.overlay.ColorStyleBar;
import app.camera.overlay.DataListView;
import app.camera.overlay.HotBar;
import app.camera.overlay.OverloadView;
import app.camera.overlay.ToolBar;
import app.tabbar.BitmapCaptureListener;
import app.tabbar.DragResetListener;
import app.tabbar.ImageIdHandler;
import app.tabbar.NoOpListener;
import app.tabbar.FiveTabBottomBar;
import app.tabbar.ImageRotateAction;
import app.tabbar.ImgAnalyseCloseClick;
import app.tabbar.LineShapeListener;
import app.tabbar.ModeTabListener;
import app.tabbar.OvalShapeListener;
import app.tabbar.OverlayPanel;
import app.tabbar.PointShapeListener;
import app.tabbar.RectShapeListener;
import app.tabbar.RegionTabListener;
import app.tabbar.SaveConfirmClick;
import app.tabbar.TemperatureTabListener;
import app.tabbar.VisibleLightTabListener;
import app.widget.movable.MoveLinearLayout;
import app.widget.movable.PaintView;
import app.widget.movable.PressableView;
import app.widget.movable.Tab;
import app.widget.movable.TitleBar;
import app.util.AppUtils;

import com.google.gson.Gson;
import com.serenegiant.usb.common.ColorUtil;
import com.serenegiant.usb.common.FileUtil;
import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.BmpInfo;
import com.mitezo.uti120_mob.beans.Bmp_ExtInf;
import com.mitezo.uti120_mob.beans.DataObj;
import com.mitezo.uti120_mob.beans.FileObj;
import com.mitezo.uti120_mob.beans.HotUnitBean;
import com.mitezo.uti120_mob.beans.PixObj;
import com.mitezo.uti120_mob.widgets.DragView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**ROI分析-图片处理页
 *
 */
public class ImgAnalyseActy extends PermissionActivity {

    /**
     * Read from the intent extra "FileObj" in onCreate; its fullPath is both the source that is
     * decoded and the target that saveEditedImage overwrites.
     */
    public FileObj fileObj;//图片文件信息
    public Bitmap bitmap;
    public Bmp_ExtInf bmpInfo;
    /**
     * Set at the very start of onCreate; tempCallback compares move times against it so that only
     * moves more than 2000 ms later mark the picture edited.
     */
    public long openTime;
    /**
     * One message code, 100, is shared by every count message, so removeMessages(countMessage)
     * cancels pending counts for all regions, not only the one that moved.
     */
    public int countMessage = 100;
    /**
     * Screen pixels per picture pixel, written by updatePreviewBitmap; TempCountTask divides
     * screen coordinates by these to find picture pixels and multiplies results back. Example: a
     * 160-pixel-wide picture on a 1080-pixel screen gives 6.75. Until updatePreviewBitmap runs
     * they stay 1.0.
     */
    public double scaleX = 1.0;//原图数据与当前在屏幕上显示的大小的倍率差距
    public double scaleY = 1.0;

    public TitleBar headerBar;
    public FiveTabBottomBar bottomBar;//底部五个按钮栏
    public HotBar tempInfoBar;
    public DataListView objectList;
    public OverloadView infoLabel;//显示中心温度的标签
    public OverlayPanel paletteBar;//绘图笔颜色栏
    public ToolBar toolsPanel;//绘图工具栏
    public ColorStyleBar colorBar;//伪彩色选择栏

    /**
     * Filled on the background thread started in onCreate, one entry per palette index 0 to 8,
     * with null where rendering failed; colorNames is set at the end of that thread in the same
     * index order.
     */
    public List<Bitmap> pseudoBitmaps;//伪彩色的图片列表
    public List<String> colorNames;//伪彩色名称列表

    public DragView dragView;//装载各子图层View
    public ImageView overlayView;
    public PaintView drawView;//涂鸦绘制图层
    public ImageView previewImage;//预览图
    public int currentIndex;
    public int rotationTurns;//旋转次数

    public Tab.TabListener onRotateTab;
    public Tab.TabListener onVisibleLightTab;
    public Tab.TabListener onTemperatureTab;
    public Tab.TabListener onModeTab;
    public Tab.TabListener onDoodleTab;
    public Tab.TabListener onLineTool;
    public Tab.TabListener onRectTool;
    public Tab.TabListener onOvalTool;
    public Tab.TabListener onPointTool;
    public Tab.TabListener onDeleteTool;
    public Tab.TabListener onMoreTool;

    /**
     * Set only by markEdited in the shown code; a move of a region through tempCallback sets it
     * once the page has been open for over two seconds.
     */
    public boolean edited = false;//做了编辑
    /**
     * True when the file carried plat_byte data. When false, onCreate builds synthetic data
     * instead and never creates the temperature bar, region list or info label.
     */
    public boolean hasPlatData = true;
    /**
     * One value per pixel, row by row; onCreate replaces it with bmp_infrared_cur.getDataY() when
     * that image exists.
     */
    public int[] grayPixels = null;//画面的灰度值数组

    /**
     * Five threads and a queue of 20: with five counts running and 20 waiting, the next execute
     * call is rejected with an exception that CountHandler catches, so that count is dropped.
     */
    public ThreadPoolExecutor countExecutor = new ThreadPoolExecutor(5, 5, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(20));
    /**
     * Created during field initialisation, so it uses the looper of the thread constructing the
     * activity, the main thread, and handleMessage runs there.
     */
    public Handler countHandler = new CountHandler(this);
    /**
     * Passed to dragView.addObject for each region; dragView calls it with the region's new screen
     * box whenever it changes.
     */
    public MoveLinearLayout.RectChangeListener tempCallback = new MoveLinearLayout.RectChangeListener() {
        @Override
        public void onRectChanged(DataObj dataObj, int objectID, int left, int right, int top, int bottom) {
            // A fresh copy is queued so a later change to the live object cannot alter the box
            // this count uses; childList and parentObj are shared, not copied.
            DataObj data = new DataObj();
            data.type = dataObj.type;
            data.id = objectID;
            data.left = left;
            data.right = right;
            data.top = top;
            data.bottom = bottom;
            data.minTemp = dataObj.minTemp;
            data.maxTemp = dataObj.maxTemp;
            data.averageTemp = dataObj.averageTemp;
            data.childList = dataObj.childList;
            if (dataObj.parentObj != null) {
                data.parentObj = dataObj.parentObj;
            }
            Message msg = new Message();
            msg.what = countMessage;
            msg.obj = data;
            // Removing pending messages first and delaying 10 ms debounces drags: three moves
            // within 10 ms produce one count, for the last position only.
            countHandler.removeMessages(countMessage);
            countHandler.sendMessageDelayed(msg, 10);
            long now = System.currentTimeMillis();
            //打开页面2秒后的移动才算作编辑
            if ((now - openTime) > 2000) ImgAnalyseActy.markEdited(ImgAnalyseActy.this);
        }
    };

    /**
     * 显示（或仅移除）顶部绘图工具栏
     */
    public static void showToolsPanel(ImgAnalyseActy acty, boolean show) {
        // The panel and its six listeners are built once. They are passed in the order line,
        // rectangle, oval, point, delete, more.
        if (acty.toolsPanel == null) {
            // Only runs on the first call, so later calls reuse the same panel and listeners.
            acty.toolsPanel = new ToolBar(acty);
            acty.onLineTool = new LineShapeListener(acty);
            acty.onRectTool = new RectShapeListener(acty);
            acty.onOvalTool = new OvalShapeListener(acty);
            acty.onPointTool = new PointShapeListener(acty);
            acty.onDeleteTool = new DragResetListener(acty);
            acty.onMoreTool = new NoOpListener(acty);
            acty.toolsPanel.setToolCallbacks(acty.onLineTool, acty.onRectTool, acty.onOvalTool,
                    acty.onPointTool, acty.onDeleteTool, acty.onMoreTool);
        }
        // Detaching first lets the same view be added again, since Android refuses to add a view
        // that already has a parent; with show false this call is all that happens.
        AppUtils.removeFromParent(acty.toolsPanel.rootView);
        if (show) {
            // Full width (-1 is MATCH_PARENT) and 50dp high, pinned to the top-left of the content
            // layout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, AppUtils.dpToPx(acty, 50.0F));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ((ViewGroup) acty.findViewById(R.id.content)).addView(acty.toolsPanel.rootView, params);
        }
    }

    /**
     * 显示（或仅移除）顶部伪彩色选择栏
     */
    public static void showColorBar(ImgAnalyseActy acty, boolean show) {
        // Built once; choosing a style goes to a BitmapCaptureListener holding this activity.
        if (acty.colorBar == null) {
            acty.colorBar = new ColorStyleBar(acty);
            acty.colorBar.setStyleListener(new BitmapCaptureListener(acty));
        }
        AppUtils.removeFromParent(acty.colorBar.root);
        if (show) {
            // The bar keeps the picture's aspect ratio over a 120dp item width. Example: 360-pixel
            // item width and a 160 x 120 picture give 120 * 360 / 160 = 270 pixels of height.
            int itemWidth = AppUtils.dpToPx(acty.self, 120.0F);
            int barHeight = acty.bmpInfo.getHIGHT() * itemWidth / acty.bmpInfo.getWIDTH();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, barHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ((ViewGroup) acty.findViewById(R.id.content)).addView(acty.colorBar.root, params);
            // The lists are handed over as they stand at this call, then the bar is reset.
            acty.colorBar.setBitmaps(acty.pseudoBitmaps);
            acty.colorBar.setLabels(acty.colorNames);
            acty.colorBar.reset();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before any loading so the two-second edit window starts when the page opens.
        openTime = System.currentTimeMillis();
        try {
            // A missing extra leaves fileObj null, and reading fullPath then throws; the catch
            // below shows the message and finishes the activity.
            fileObj = (FileObj) getIntent().getSerializableExtra("FileObj");
            bitmap = BitmapUtils.decodeFile(fileObj.fullPath);
            // A file that cannot be decoded ends the page here, before any view or data code
            // touches the null bitmap.
            if (bitmap == null) {
                AppUtils.showToast(self, "图片格式异常！(Error data)");
                finish();
                return;
            }
            bmpInfo = BitmapUtils.readBmpExtInf(fileObj.fullPath);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(self, e.getMessage());
            finish();
            return;
        }
        // Files with plat_byte use their stored gray data; others fall to the else branch, which
        // derives gray values from the picture itself.
        if (bmpInfo != null && bmpInfo.plat_byte != null) {
            hasPlatData = true;
            // grayPixels is built from plat_byte by ColorUtil.OneArray.
            grayPixels = ColorUtil.OneArray(bmpInfo.plat_byte);
            if (bmpInfo.bmp_vissible != null && bmpInfo.bmp_vissible.pixes_rgb != null) {
                BmpInfo vissible_bmp = bmpInfo.bmp_vissible;
                int width = vissible_bmp.width, height = vissible_bmp.height;
                int[] pixcls = vissible_bmp.pixes_rgb;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = 1;
                // The visible-light picture is rebuilt from its stored pixels in RGB_565 and
                // passed with show false, so it only becomes the overlay view's background without
                // being attached.
                Bitmap bmp = Bitmap.createBitmap(pixcls, width, height, options.inPreferredConfig);
                showOverlay(false, bmp);
            }
        } else {
            // A new, empty Bmp_ExtInf replaces the missing one so later code and saving still have
            // an object to work with.
            hasPlatData = false;
            bmpInfo = new Bmp_ExtInf();
            //灰度数据的提取
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] originalPixels = new int[width * height];
            bitmap.getPixels(originalPixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    int index = i * width + j;
                    int pixel = originalPixels[index];
                    // Each gray value is the mean of the three low colour bytes, so byte order
                    // does not change it. Example: pixel 0xFF306090 gives (0x90 + 0x60 + 0x30) / 3
                    // = (144 + 96 + 48) / 3 = 96.
                    int r = (pixel & 0x000000FF);
                    int g = (pixel & 0x0000FF00) >> 8;
                    int b = (pixel & 0x00FF0000) >> 16;
                    int gray = (r + g + b) / 3;
                    originalPixels[index] = gray;
                }
            }
            grayPixels = originalPixels;
            // The gray values are reshaped by ColorUtil.TwoArray with the picture width and stored
            // in bmpInfo, which lets the region counts run on ordinary pictures too.
            bmpInfo.setGrayData(bitmap.getWidth(), bitmap.getHeight(), ColorUtil.TwoArray(bitmap.getWidth(), grayPixels));//补灰度
            // Fixed key values are set and initData then derives the temperature arrays, in this
            // order, as the calls need the gray data set just above.
            bmpInfo.setKeyTemper(255, 0, 100);//补温度变量
            bmpInfo.initData();//计算温度数组
        }
        // The layout is inflated only after loading succeeded, so every early finish above leaves
        // no views behind.
        setContentView(R.layout.acty_img_analyse);
        previewImage = findViewById(R.id.img_preview);
        dragView = findViewById(R.id.drag_view);
        //底部按钮
        if (bottomBar == null) {
            bottomBar = new FiveTabBottomBar(ImgAnalyseActy.this);
            //   iconFirst--iconSecond--iconThird--iconFourth--iconFifth
            onRotateTab = new ImageRotateAction(this);//iconFirst
            onVisibleLightTab = new VisibleLightTabListener(this);//iconSecond
            onTemperatureTab = new TemperatureTabListener(this);//iconThird
            onModeTab = new ModeTabListener(this);//iconFourth
            onDoodleTab = new RegionTabListener(this);//iconFifth
            bottomBar.firstTabListener = onRotateTab;
            bottomBar.secondTabListener = onVisibleLightTab;
            bottomBar.thirdTabListener = onTemperatureTab;
            bottomBar.fourthTabListener = onModeTab;
            bottomBar.fifthTabListener = onDoodleTab;
        }
        // Detached before adding, as with the other bars, so a reused bar can be re-added.
        AppUtils.removeFromParent(bottomBar.rootView);
        ((LinearLayout) findViewById(R.id.bottom)).addView(bottomBar.rootView, -1, -1);
        //顶部标题栏
        LinearLayout headerLayout = findViewById(R.id.header);
        headerBar = new TitleBar(this);
        headerLayout.addView(headerBar.view, -1, -1);
        headerBar.titleText.setText(FileListActy.formatDate(AppUtils.getString(2, StringKey.photo_edit)));
        headerBar.setSubtitle(FileListActy.formatDate("" + fileObj.createTime) + " " + FileListActy.formatTime(fileObj.createTime));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerBar.backButton.getLayoutParams();
        params.height = -2;
        params.width = -2;
        params.rightMargin = AppUtils.dpToPx(ImgAnalyseActy.this, 3.0F);
        headerBar.backButton.setText(AppUtils.getString(2, StringKey.photo_editCancel));
        headerBar.backButton.setBackground(new ColorDrawable());
        // Files that already carry regions or doodle paths start with the photo_editReverse label;
        // markEdited later switches it to photo_editDone.
        if (hasEditData()) {
            headerBar.rightButton.setText(AppUtils.getString(2, StringKey.photo_editReverse));
        } else {
            headerBar.rightButton.setText(AppUtils.getString(2, StringKey.photo_editDone));
        }
        headerBar.rightButton.setBackground(new ColorDrawable());
        //监听
        headerBar.backButton.setOnClickListener(new ImgAnalyseCloseClick(this));
        headerBar.rightButton.setOnClickListener(new SaveConfirmClick(this));
        // Needs bmpInfo loaded, because the new paint view reads drawPathList; false puts the
        // layer inside dragView without touch input.
        initDrawView(false);
        //温度信息栏
        if (hasPlatData) {
            // The bar, list and label are built only for files with plat_byte data, which is why
            // later code checks tempInfoBar and objectList for null.
            if (tempInfoBar == null) tempInfoBar = new HotBar(ImgAnalyseActy.this);
            AppUtils.removeFromParent(tempInfoBar.root);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this, 40.0F), -1);
            // The height is overridden with the screen width, 40dp wide and vertically centred at
            // the left edge of dragView.
            params2.height = AppUtils.getScreenWidth(self);
            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params2.leftMargin = 2;
            params2.addRule(RelativeLayout.CENTER_VERTICAL);
            if (dragView != null) dragView.addView(tempInfoBar.root, params2);

            // items is the same list the adapter shows, so upsert and update calls on objectList
            // appear in the list directly.
            if (objectList == null) {
                objectList = new DataListView(this);
                objectList.items = new ArrayList<DataObj>();
                objectList.adapter.setItems(objectList.items);
            }
            AppUtils.removeFromParent(objectList.root);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this, 80.0F), -2);
            params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params3.rightMargin = 5;
            params3.bottomMargin = 5;
            if (dragView != null) dragView.addView(objectList.root, params3);

            if (infoLabel == null) infoLabel = new OverloadView(ImgAnalyseActy.this);
            AppUtils.removeFromParent(infoLabel.view);
            RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(-2, -2);
            params5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (dragView != null) dragView.addView(infoLabel.view, params5);
        }
        dragView.deleteListener = new ImageIdHandler(this);
        //计算温度数据
        if (hasPlatData && bmpInfo.bmp_infrared_cur != null) {
            // From here grayPixels holds the infrared image's values, not the plat_byte ones.
            grayPixels = bmpInfo.bmp_infrared_cur.getDataY();
            //建立新线程-->计算所有伪彩色图片
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Both lists are created together if either is missing, so the appends below
                    // have a target.
                    if (pseudoBitmaps == null || colorNames == null) {
                        pseudoBitmaps = new ArrayList<Bitmap>();
                        colorNames = new ArrayList<String>();
                    }
                    // Without infrared values the thread stops with the lists empty and colorNames
                    // not filled.
                    if (bmpInfo.bmp_infrared_cur == null || bmpInfo.bmp_infrared_cur.getDataY() == null)
                        return;
                    int pix[] = bmpInfo.bmp_infrared_cur.getDataY();
                    int width = bmpInfo.bmp_infrared_cur.width, height = bmpInfo.bmp_infrared_cur.height;
                    Bitmap bitmap;
                    // One bitmap per palette, indices 0 to 8, each mapping every value in pix
                    // through that palette.
                    for (int i = 0; i < 9; i++) {
                        int[] colorMatrix = PaletteLoader.palettes[i];
                        bitmap = null;
                        try {
                            if (pix != null) {
                                // A size mismatch between width * height and the value count
                                // leaves bitmap null, and null is still added so the list keeps
                                // one slot per palette.
                                if (width * height == pix.length) {
                                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                    int j = 0;
                                    int[] pixnew = new int[pix.length];
                                    for (int pixVal : pix) {
                                        try {
                                            // The index j advances before the lookup, so a value
                                            // outside the palette throws here, is caught, and
                                            // leaves only that pixel at 0 while later pixels keep
                                            // their places.
                                            pixnew[j++] = colorMatrix[pixVal];
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        bitmap.setPixels(pixnew, 0, width, 0, 0, width, height);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            bitmap = null;
                        }
                        // Exactly one entry is appended per pass, nine in all for each run of this
                        // thread.
                        pseudoBitmaps.add(bitmap);
                    }
                    // Replaced with a new list of nine names, added in palette-index order to
                    // match pseudoBitmaps.
                    colorNames = new ArrayList<String>(9);
                    colorNames.add(AppUtils.getString(0, StringKey.com_colName_whiteHot));
                    colorNames.add(AppUtils.getString(0, StringKey.com_colName_rongyan));
                    colorNames.add(AppUtils.getString(0, StringKey.com_colName_ironRed));
                    colorNames.add(AppUtils.getString(0, StringKey.com_colName_redHot));
                    colorNames.add(AppUtils.getString(0, StringKey.com_colName_Medical));
                    colorNames.add(AppUtils.getString(0, StringKey.com_colName_NorthPole));
                    colorNames.add(AppUtils.getString(0, StringKey.com_colName_rainBow_1));
                    colorNames.add(AppUtils.getString(0, StringKey.com_colName_rainBow_2));
                    colorNames.add(AppUtils.getString(0, StringKey.com_colName_blackHot));
                }
            });
            // The palette rendering runs off the UI thread; the preview and temperature bar below
            // do not wait for it.
            mThread.start();
            //设置预览状态下的图
            updatePreviewBitmap(bmpInfo.bmp_infrared_cur);
            // Sets the preview from the infrared pixels, and also scaleX, scaleY and dragView's
            // height, before any region count is queued.
            if (tempInfoBar != null) {
                // Each value is rounded to one decimal with AppUtils.roundTo and, when the
                // configured unit type is Type_F, converted with AppUtils.celsiusToFahrenheit and
                // rounded again.
                double maxT = AppUtils.roundTo((float) bmpInfo.MaxTemper, 1);
                double minT = AppUtils.roundTo((float) bmpInfo.MinTemper, 1);
                double avgT = AppUtils.roundTo((float) bmpInfo.CenterTemper, 1);
                String TempUnit = MyApp.instance.getConfig().mHotUnitBean.name;
                if (MyApp.instance.getConfig().mHotUnitBean.type == HotUnitBean.Type_F) {
                    maxT = AppUtils.roundTo((float) AppUtils.celsiusToFahrenheit(maxT), 1);
                    minT = AppUtils.roundTo((float) AppUtils.celsiusToFahrenheit(minT), 1);
                    avgT = AppUtils.roundTo((float) AppUtils.celsiusToFahrenheit(avgT), 1);
                }
                String maxText = "" + maxT;
                String minText = "" + minT;
                TextView unitView = tempInfoBar.unitView;
                if (unitView != null) unitView.setText(TempUnit);
                TextView maxView = tempInfoBar.maxView;
                if (maxView != null) maxView.setText(maxText);
                TextView minView = tempInfoBar.minView;
                if (minView != null) minView.setText(minText);
                // The bar's colour strip takes the stored plat_color values.
                tempInfoBar.setColors(bmpInfo.plat_color);
                String info = "" + avgT + TempUnit;
                // infoLabel exists here because this path creates it in the hasPlatData block; it
                // shows the centre temperature, held in avgT, with the unit.
                infoLabel.setMessage(info);
            }
            //对于ROI 的绘制
            if (bmpInfo.dataObjList != null) {
                // Saved regions are turned back into views, then counted afresh.
                List<DataObj> list = bmpInfo.dataObjList;
                View view = null;
                int drawableId = 0;
                for (DataObj dataObj : list) {
                    if (dataObj == null) continue;
                    if (dataObj.childList != null) {
                        for (DataObj childItem : dataObj.childList) {
                            // Children get their parent link back; saveEditedImage clears these
                            // links before writing JSON.
                            childItem.parentObj = dataObj;
                        }
                    }
                    // Each of the four shape types gets a PressableView with its own drawable; any
                    // other type, including a top-level Vertex, is skipped.
                    if (dataObj.type == DataObj.TYPE_point) {//点类型
                        view = new PressableView(this);
                        drawableId = R.drawable.shap_obj_point;
                    } else if (dataObj.type == DataObj.TYPE_line) { //线类型
                        view = new PressableView(this);
                        drawableId = R.drawable.shap_obj_line;
                    } else if (dataObj.type == DataObj.TYPE_react) { //矩形类型
                        view = new PressableView(this);
                        drawableId = R.drawable.shap_obj_rect;
                    } else if (dataObj.type == DataObj.TYPE_ovl) { //椭圆类型
                        view = new PressableView(this);
                        drawableId = R.drawable.shap_obj_oval;
                    } else continue;
                    view.setBackground(getDrawable(drawableId));
                    // Registers the view with dragView and objectList and queues a count, in that
                    // order.
                    addObjectView(view, dataObj);
                }
                //温度信息计算所有
                for (DataObj data : objectList.items) {
                    // A second pass over objectList.items queues one copy per region without
                    // removing earlier messages, so every restored region gets its own count.
                    DataObj dataSend = new DataObj();
                    dataSend.type = data.type;
                    dataSend.id = data.id;
                    dataSend.left = data.left;
                    dataSend.right = data.right;
                    dataSend.top = data.top;
                    dataSend.bottom = data.bottom;
                    dataSend.minTemp = data.minTemp;
                    dataSend.maxTemp = data.maxTemp;
                    dataSend.averageTemp = data.averageTemp;
                    dataSend.childList = data.childList;
                    dataSend.isCounting = data.isCounting;
                    dataSend.childList = data.childList;
                    if (data.parentObj != null) {
                        dataSend.parentObj = data.parentObj;
                    }

                    // Regions already flagged isCounting by a running task are not queued again.
                    if (dataSend.isCounting) continue;
                    Message msg = new Message();
                    msg.what = countMessage;
                    msg.obj = dataSend;
                    countHandler.sendMessageDelayed(msg, 10);
                }
            }
        } else { //没有灰度数据
            // No infrared image: the decoded file bitmap stays the preview, but the scale factors
            // are still computed.
            updatePreviewBitmap((BmpInfo) null);
        }
        // On first creation colorBar is still null; it is non-null only when showColorBar has run
        // before.
        if (colorBar != null) colorBar.reset();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the colour bar each time the page becomes visible again.
        if (colorBar != null) colorBar.reset();
    }

    public static void markEdited(final ImgAnalyseActy self) {
        // Setting the flag and the done label together keeps the header in step with the edit
        // state.
        self.edited = true;
        self.headerBar.rightButton.setText(AppUtils.getString(2, StringKey.photo_editDone));
    }

    public static void saveEditedImage(final ImgAnalyseActy self) {
        // Saving writes back into the same file that onCreate read.
        String fullPath = self.fileObj.fullPath;
        int index = FileListActy.parseFileIndex(fullPath);
        //命名
        String fileName = "";
        try {
            String[] nameSplit = fullPath.split("\\.");
            String[] nameParts = nameSplit[0].split("_");
            fileName = nameParts[0] + "_" + nameParts[1] + "_" + nameParts[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
        String extension = "";
        try {
            String[] nameSplit = fullPath.split("\\.");
            extension = nameSplit[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        fileName = fileName + "_" + (index + 1) + "." + extension;
        //保存
        if (self.bmpInfo != null) {
            // This assigns the live list, not a copy; a picture without temperature data has no
            // list and keeps its own. The parent links of its children are cleared below.
            if (self.objectList != null) self.bmpInfo.dataObjList = self.objectList.items;
            // Children of every region lose their parent links here, so Gson does not follow the
            // child-to-parent cycle.
            if (self.bmpInfo.dataObjList != null) {
                for (DataObj dataObj : self.bmpInfo.dataObjList) {
                    if (dataObj.childList != null) {
                        for (DataObj childItem : dataObj.childList) {
                            childItem.parentObj = null;//防止给json解析时，死循环
                        }
                    }
                }
            }
            // Stays null when no paint view exists, and then the capture below is saved without a
            // doodle layer.
            Bitmap bmp_drawview = null;
            if (self.drawView != null) {
                self.bmpInfo.drawPathList = self.drawView.getSavePath();
                // drawPathList is copied into bmpInfo first so the JSON keeps the strokes as paths
                // as well as pixels.
                bmp_drawview = self.drawView.getBitmap();//先得到涂鸦图层
            }
            // dragView has the picture as its background plus whatever layers are attached to it
            // at this moment.
            Bitmap bitmap = BitmapUtils.captureView(self.dragView);//得到ROI,温度栏图层
            // The doodle bitmap is merged only when both captures exist; otherwise the capture is
            // saved as is.
            if (bmp_drawview != null && bitmap != null) {
                //合并涂鸦图层
                bitmap = BitmapUtils.overlayBitmap(bitmap, bmp_drawview, self.getWindowManager());
            }
            // The image is written first and the JSON record is appended between the marker lines
            // only if that write succeeds; otherwise the save fails.
            if (FileUtil.saveBitmap(bitmap, fullPath)) {
                // The whole bmpInfo, including regions and drawPathList, is serialised to one JSON
                // line.
                String beanJsonStr = new Gson().toJson(self.bmpInfo);
                FileUtil.AppendFile(fullPath, "=========Bmp_ExtInf_Start========\n");
                FileUtil.AppendFile(fullPath, beanJsonStr + "\n");
                FileUtil.AppendFile(fullPath, "=========Bmp_ExtInf_End========\n");
            } else {
                // The exception leaves the method before the caches are cleared, so callers see
                // the failure.
                throw new IllegalStateException("image not written: " + fullPath);
            }
        }
        // The cache manager is created on first use, then its caches are cleared once the file has
        // been rewritten.
        if (DiskCacheManager.instance == null) {
            DiskCacheManager.instance = new DiskCacheManager();
        }
        DiskCacheManager.instance.clearCaches(self.self);
    }

    /**
     * 创建涂鸦图层；showLayer为true时放到content中并可触摸，否则放到DragView中
     *
     * @param showLayer
     */
    public final void initDrawView(final boolean showLayer) {
        // Built once and loaded with the saved strokes; later calls only move it between parents.
        if (drawView == null) {
            drawView = new PaintView(this, null);
            drawView.setSavePath((bmpInfo.drawPathList));
            drawView.changeListener = new RedrawListener(this);
        }
        // Built once: its click undoes the last stroke, and its colour callback sets the pen
        // colour.
        if (paletteBar == null) {
            paletteBar = new OverlayPanel(self);
            paletteBar.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawView != null) {
                        drawView.undo();
                    }
                }
            };
            paletteBar.colorListener = new ImgAnalyseColorCallback(this);
        }
        // Both views are detached before either mode adds them, so switching modes never adds a
        // view twice.
        AppUtils.removeFromParent(drawView);
        AppUtils.removeFromParent(paletteBar.view);
        if (showLayer) {
            // The layer takes dragView's height, set in updatePreviewBitmap, so in the content
            // layout it covers the picture area from the top.
            int ww = dragView.getLayoutParams().width, hh = dragView.getLayoutParams().height;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, hh);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(-1, AppUtils.dpToPx(self, 50.0F));
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params2.bottomMargin = AppUtils.dpToPx(self, 15.0F);
            RelativeLayout parent = findViewById(R.id.content);
            // Without a content layout the method returns before setTouchAble, leaving touch input
            // as it was.
            if (parent == null) return;
            parent.addView(drawView, params);
            parent.addView(paletteBar.view, params2);
        } else {
            // Inside dragView only the paint view is added; the palette bar stays detached.
            dragView.addView(drawView);
        }
        // Strokes can be drawn only when the layer sits in the content layout.
        drawView.setTouchAble(showLayer);
    }

    /**
     * 填充预览图
     *
     * @param infoBmp
     */
    public final void updatePreviewBitmap(BmpInfo infoBmp) {
        // A visible-light picture stored for blending switches the preview from the plain infrared
        // pixels to a mix of both.
        BmpInfo Bmp_4ronghe = bmpInfo.bmp_vissible_4ronghe;
        if (infoBmp != null && infoBmp.pixes_rgb != null) {
            int[] rgb = infoBmp.pixes_rgb;
            int width = infoBmp.width, height = infoBmp.height;
            if (Bmp_4ronghe != null) {
                int[] newRgb = new int[width * height];
                // rongheRate is a percentage weight for the visible picture. Example: alpha 30,
                // infrared red 200, visible red 100 give 200 * 70 / 100 + 100 * 30 / 100 = 140 +
                // 30 = 170.
                int alpha = Bmp_4ronghe.rongheRate;
                int[] rgbVissible = Bmp_4ronghe.pixes_rgb;
                // When either array is missing or their lengths differ, newRgb keeps its initial
                // zeros.
                if (rgb != null && rgbVissible != null && rgb.length == rgbVissible.length) {
                    int j = 0;
                    for (int pix0 : rgb) {
                        int red0 = (pix0 & 0xff0000) >> 16;
                        int green0 = (pix0 & 0x00ff00) >> 8;
                        int blue0 = (pix0 & 0x0000ff);
                        int pix1 = rgbVissible[j];
                        int red1 = (pix1 & 0xff0000) >> 16;
                        int green1 = (pix1 & 0x00ff00) >> 8;
                        int blue1 = (pix1 & 0x0000ff);
                        // A visible pixel equal to 0 leaves the infrared colour unchanged at that
                        // position.
                        if (pix1 != 0) {
                            red0 = (red0 * (100 - alpha)) / 100 + red1 * alpha / 100;
                            green0 = (green0 * (100 - alpha)) / 100 + green1 * alpha / 100;
                            blue0 = (blue0 * (100 - alpha)) / 100 + blue1 * alpha / 100;
                        }
                        newRgb[j] = Color.rgb(red0, green0, blue0);
                        j++;
                    }
                }
                // The blended pixels are written to a new RGB_565 bitmap that replaces the field
                // bitmap.
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                bitmap.setPixels(newRgb, 0, width, 0, 0, width, height);
            } else {
                // Without blending the infrared pixels are copied using the configuration of the
                // current bitmap.
                bitmap = Bitmap.createBitmap(rgb, width, height, bitmap.getConfig());
            }
        }
        //放大图片
        int width = bmpInfo.getWIDTH(), hight = bmpInfo.getHIGHT();
        // The picture is scaled to the screen width keeping its aspect ratio. Example: 160 x 120
        // on a 1080-pixel screen gives a height of 810 and both factors 6.75.
        double scaleWidth = AppUtils.getScreenWidth(this);
        double scaleHight = (float) hight / (float) width * scaleWidth;
        // Both factors come out as screen width over picture width, equal up to float rounding.
        scaleX = scaleWidth / width;
        scaleY = scaleHight / hight;
        // Only the height is changed; the width comes from the layout.
        dragView.getLayoutParams().height = Double.valueOf(scaleHight).intValue();
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // As background the picture sits under every region view and is included when
        // saveEditedImage captures dragView.
        dragView.setBackground(drawable);//注意这儿设为DragView的 背景
    }

    public static void accessShowOverlay(ImgAnalyseActy acty, boolean show, Bitmap bitmap) {
        // Static pass-through to showOverlay for code holding only an activity reference.
        acty.showOverlay(show, bitmap);
    }

    public static void accessInitDrawView(ImgAnalyseActy acty, boolean showLayer) {
        // Static pass-through to initDrawView.
        acty.initDrawView(showLayer);
    }

    /**
     * 在DragView中加入物体(点,线,矩形等)
     *
     * @param child
     * @param dataObj
     */
    public void addObjectView(View child, DataObj dataObj) {
        if (dragView != null) {
            // dragView stores the region and returns its object, which is inserted or updated in
            // the list; moves then arrive through tempCallback.
            DataObj newObject = dragView.addObject(child, dataObj, tempCallback);
            if (objectList != null) objectList.upsert(newObject);
            Message msg = new Message();
            msg.what = countMessage;
            // The count message carries the passed dataObj, not the object dragView returned.
            msg.obj = dataObj;
            // Pending counts for all regions are cancelled before this one is queued.
            countHandler.removeMessages(countMessage);
            countHandler.sendMessageDelayed(msg, 10);
        }
    }

    /**
     * 在DragView右下角显示小图
     *
     * @param show
     * @param bitmap
     */
    public final void showOverlay(final boolean show, final Bitmap bitmap) {
        // One overlay view is reused; show attaches it 120 x 160 dp at the bottom-right of
        // dragView.
        if (overlayView == null) overlayView = new ImageView(self);
        AppUtils.removeFromParent(overlayView);
        if (show) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(self, 120.0F),
                    AppUtils.dpToPx(self, 160.0F));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            dragView.addView(overlayView, params);
        }
        // A null bitmap keeps the overlay's previous background.
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(self.getResources(), bitmap);
            overlayView.setBackground(drawable);
        }
    }

    /**
     * 设置下位置里的图片块是否显示
     *
     * @param showAll
     */
    public final void setViewsVisible(final boolean showAll) {
        // Switches between the editing layers and previewImage; a missing previewImage ends the
        // call after the other two views are set.
        if (showAll) {
            if (drawView != null) drawView.setVisibility(View.VISIBLE);
            if (dragView != null) dragView.setVisibility(View.VISIBLE);
            if (previewImage == null) return;
            previewImage.setVisibility(View.GONE);
        } else {
            if (drawView != null) drawView.setVisibility(View.GONE);
            if (dragView != null) dragView.setVisibility(View.GONE);
            if (previewImage == null) return;
            previewImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Pending count messages are dropped and the pool's threads end. Tasks already in the
            // executor still run and post their results.
            if (countHandler != null) countHandler.removeCallbacksAndMessages(null);
            // shutdown stops new tasks; CountHandler catches the rejection if a message still
            // arrives.
            countExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Pending count messages are dropped when the page stops; running tasks continue.
            if (countHandler != null) countHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否有编辑的数据
     *
     * @return
     */
    public final boolean hasEditData() {
        // True when the file has any saved region or doodle path; onCreate uses it to choose the
        // right button label.
        if (bmpInfo.dataObjList != null && bmpInfo.dataObjList.size() > 0) return true;
        if (bmpInfo.drawPathList != null && bmpInfo.drawPathList.size() > 0) return true;
        return false;
    }

    /**
     * 涂鸦图层的修改回调：标记已编辑
     */
    public static class RedrawListener implements PaintView.ChangeListener {
        /**
         * Holds the activity; initDrawView sets it as the paint view's change listener.
         */
        public final ImgAnalyseActy owner;

        public RedrawListener(ImgAnalyseActy owner) {
            this.owner = owner;
        }
    }

    /**
     * 画笔颜色栏的回调：设置画笔颜色
     */
    public static class ImgAnalyseColorCallback implements OverlayPanel.ColorListener {
        public final ImgAnalyseActy owner;

        public ImgAnalyseColorCallback(ImgAnalyseActy owner) {
            this.owner = owner;
        }

        /**
         * Pen colour changes are ignored while no paint view exists.
         */
        public void setColor(int color) {
            if (owner.drawView != null) {
                owner.drawView.setPenColor(color);
            }
        }
    }

    /**
     * 子类内部Handler类来处理消息
     */
    public static class CountHandler extends Handler {
        /**
         * Holding the activity weakly lets a destroyed activity be collected while messages are
         * still queued.
         */
        public WeakReference<ImgAnalyseActy> actyRef;//防止handler造成的内存泄漏

        public CountHandler(ImgAnalyseActy activity) {
            actyRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity is gone, queued messages are dropped.
            ImgAnalyseActy self = actyRef.get();
            if (self == null) return;
            if (msg.what == self.countMessage) {
                DataObj data = (DataObj) msg.obj;
                // Counting needs plat_byte data; the synthetic bmpInfo built for ordinary pictures
                // does not set it in the shown code.
                if (self.bmpInfo != null && self.bmpInfo.plat_byte != null) {
                    // Only oval, rectangle, line, vertex and point regions are counted.
                    if (data.type != DataObj.TYPE_ovl && data.type != DataObj.TYPE_react && data.type != DataObj.TYPE_line && data.type != DataObj.TYPE_Vertex && data.type != DataObj.TYPE_point)
                        return;
                    // The Thread is only used as a Runnable; the pool runs it and no separate
                    // thread is started.
                    Thread task = new Thread(new TempCountTask(this, self, data));
                    try {
                        // A full pool or one that was shut down throws here; the exception is
                        // printed and that count is lost.
                        self.countExecutor.execute(task);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * TempCountTask 温度统计（计算）耗时任务
         * 计算结果通过列表View的post在ui线程更新
         */
        static class TempCountTask implements Runnable {
            /**
             * Strong references to the activity and region while the task is queued or running.
             */
            private final ImgAnalyseActy acty;
            private final DataObj obj;

            TempCountTask(CountHandler actyHandler, ImgAnalyseActy main_activity, DataObj dataObj) {
                acty = main_activity;
                obj = dataObj;
            }

            private static class StartCountRunnable implements Runnable {
                private final TempCountTask task;

                private StartCountRunnable(TempCountTask task) {
                    this.task = task;
                }

                @Override
                public void run() {
                    // Runs on the UI thread; the flag makes onCreate's second pass skip this
                    // region.
                    task.obj.isCounting = true;
                    // A line's handle is shown in the list through its parent line, so the
                    // parent's row is refreshed.
                    if (task.obj.type == DataObj.TYPE_Vertex && task.obj.parentObj.type == DataObj.TYPE_line) {
                        task.acty.objectList.update(task.obj.parentObj);//开始计数
                    } else {
                        task.acty.objectList.update(task.obj);//开始计数
                    }
                }
            }

            /**
             * 计算结束后在ui线程刷新列表和图层
             */
            private static class EndCountRunnable implements Runnable {
                private final TempCountTask task;

                public EndCountRunnable(TempCountTask task) {
                    this.task = task;
                }

                @Override
                public void run() {
                    // Cleared whatever the outcome, since run posts this runnable after both
                    // success and failure.
                    task.obj.isCounting = false;
                    // For a handle of a line the parent's row and drawn shape are refreshed, then
                    // the method returns.
                    if (task.obj.type == DataObj.TYPE_Vertex && task.obj.parentObj.type == DataObj.TYPE_line) {
                        //对于线的摘点
                        task.acty.objectList.update(task.obj.parentObj);//注意，重新展示 更新数值
                        if (task.acty.dragView == null) return;
                        task.acty.dragView.refreshItem(task.obj.parentObj);
                        return;
                    }
                    // A point only refreshes its list row; other shapes also redraw in dragView,
                    // for example to show the new max and min markers.
                    if (task.obj.type == DataObj.TYPE_point) {//点类型
                        task.acty.objectList.update(task.obj);//注意，重新展示 更新数值
                    } else {
                        task.acty.objectList.update(task.obj);//注意，重新展示 更新数值
                        if (task.acty.dragView == null) return;
                        task.acty.dragView.refreshItem(task.obj);
                    }
                }
            }

            @Override
            public void run() {
                try {
                    // Posted to the list view so the flag and row update run on the UI thread
                    // before the computation starts.
                    if (acty.objectList != null) acty.objectList.root.post(new StartCountRunnable(this));//开始计数
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Boxes are shrunk by 2dp on each side before mapping. Example: density 3
                    // gives 6 pixels, scale 6.75, left 100 and right 400 give startX rint(106 /
                    // 6.75) = 16 and endX rint(394 / 6.75) = 58.
                    int padding2 = AppUtils.dpToPx(acty, 2.0F);//2dp变换为内框参数
                    int endX = (int) Math.rint((obj.right - padding2) / acty.scaleX);
                    int startX = (int) Math.rint((obj.left + padding2) / acty.scaleX);
                    int endY = (int) Math.rint((obj.bottom - padding2) / acty.scaleY);
                    int startY = (int) Math.rint((obj.top + padding2) / acty.scaleY);

                    //点类型没有内框
                    if (obj.type == DataObj.TYPE_point) {
                        // A point uses its full box with no inset.
                        startX = (int) Math.rint((obj.left) / acty.scaleX);
                        endX = (int) Math.rint((obj.right) / acty.scaleX);
                        startY = (int) Math.rint((obj.top) / acty.scaleY);
                        endY = (int) Math.rint((obj.bottom) / acty.scaleY);
                    }
                    PixObj start = new PixObj();
                    PixObj end = new PixObj();
                    // Line ends are taken 15dp in from each handle's left and top edges.
                    int padding15 = AppUtils.dpToPx(acty, 15.0F);//15dp变换为内框参数 ,计算线用
                    boolean isLine = false;
                    if (obj.type == DataObj.TYPE_line) {//线类型，由两个端点决定
                        // A line needs at least two children; with fewer, get throws, the catch
                        // below prints it, and the end refresh still runs.
                        isLine = true;
                        int child1Left = obj.childList.get(0).left;
                        int child1Top = obj.childList.get(0).top;
                        int child2Left = obj.childList.get(1).left;
                        int child2Top = obj.childList.get(1).top;
                        start.PostX = (int) Math.rint((child1Left + padding15) / acty.scaleX);
                        start.PostY = (int) Math.rint((child1Top + padding15) / acty.scaleY);
                        end.PostX = (int) Math.rint((child2Left + padding15) / acty.scaleX);
                        end.PostY = (int) Math.rint((child2Top + padding15) / acty.scaleY);
                        // The scan box spans both handles. Example: handle lefts 100 and 500,
                        // offset 45, scale 6.75 give startX rint(145 / 6.75) = 21.
                        startX = (int) Math.rint(((child1Left < child2Left ? child1Left : child2Left) + padding15) / acty.scaleX);
                        endX = (int) Math.rint(((child1Left < child2Left ? obj.childList.get(1).right : obj.childList.get(0).right) - padding15) / acty.scaleX);
                        startY = (int) Math.rint(((child1Top < child2Top ? child1Top : child2Top) + padding15) / acty.scaleY);
                        endY = (int) Math.rint(((child1Top < child2Top ? obj.childList.get(1).bottom : obj.childList.get(0).bottom) - padding15) / acty.scaleY);
                    } else if (obj.type == DataObj.TYPE_Vertex && obj.parentObj.type == DataObj.TYPE_line) {//type == 6 所属线类型
                        // A handle of a line recomputes its whole parent line from the parent's
                        // two children.
                        isLine = true;
                        int child1Left = obj.parentObj.childList.get(0).left;
                        int child1Top = obj.parentObj.childList.get(0).top;
                        int child2Left = obj.parentObj.childList.get(1).left;
                        int child2Top = obj.parentObj.childList.get(1).top;
                        start.PostX = (int) Math.rint((child1Left + padding15) / acty.scaleX);
                        start.PostY = (int) Math.rint((child1Top + padding15) / acty.scaleY);
                        end.PostX = (int) Math.rint((child2Left + padding15) / acty.scaleX);
                        end.PostY = (int) Math.rint((child2Top + padding15) / acty.scaleY);
                        startX = (int) Math.rint(((child1Left < child2Left ? child1Left : child2Left) + padding15) / acty.scaleX);
                        endX = (int) Math.rint(((child1Left < child2Left ? obj.parentObj.childList.get(1).right : obj.parentObj.childList.get(0).right) - padding15) / acty.scaleX);
                        startY = (int) Math.rint(((child1Top < child2Top ? child1Top : child2Top) + padding15) / acty.scaleY);
                        endY = (int) Math.rint(((child1Top < child2Top ? obj.parentObj.childList.get(1).bottom : obj.parentObj.childList.get(0).bottom) - padding15) / acty.scaleY);
                    }
                    PixObj startPix = null;
                    PixObj endPix = null;
                    PixObj centerPix = new PixObj();
                    // The sums are divided as integers before rint, so (21 + 58) / 2 gives 39.
                    centerPix.PostX = (int) Math.rint((startX + endX) / 2);
                    centerPix.PostY = (int) Math.rint((startY + endY) / 2);
                    // Ovals pass their box corners and centre to AppUtils.isInOval.
                    if (obj.type == DataObj.TYPE_ovl) {
                        startPix = new PixObj();
                        startPix.PostX = startX;
                        startPix.PostY = startY;
                        endPix = new PixObj();
                        endPix.PostX = endX;
                        endPix.PostY = endY;
                    }
                    // Pixel positions here are picture pixels, not screen pixels.
                    List<PixObj> pixes = new ArrayList<PixObj>();
                    // The scan box is half-open: pixels at endX and endY are excluded. If start is
                    // not below end, nothing is collected. A line's box runs from one end's pixel
                    // to the other's and includes both, so an axis-aligned line still has pixels.
                    int lastX = isLine ? endX + 1 : endX;
                    // For lines the loop reaches one past the end pixel on each axis.
                    int lastY = isLine ? endY + 1 : endY;
                    for (int y = startY; y < lastY; y++) {
                        for (int x = startX; x < lastX; x++) {
                            PixObj currentPix = new PixObj();
                            currentPix.PostX = x;
                            currentPix.PostY = y;
                            // Shape rules: oval keeps pixels inside the oval, line keeps pixels on
                            // the segment, rectangle keeps all, point keeps only the centre.
                            if (obj.type == DataObj.TYPE_ovl) {
                                if (AppUtils.isInOval(currentPix, startPix, endPix, centerPix)) pixes.add(currentPix);
                            } else if (obj.type != DataObj.TYPE_react) {
                                if (isLine) {
                                    if (AppUtils.isOnLine(currentPix, start, end)) pixes.add(currentPix);
                                } else {
                                    if (obj.type == DataObj.TYPE_point) {//点只取中心
                                        // break leaves only the inner loop, so the centre pixel is
                                        // added once per row of the box.
                                        pixes.add(centerPix);
                                        break;
                                    }
                                }
                            } else {
                                // Reached only for rectangles, which keep every pixel of the box.
                                pixes.add(currentPix);
                            }
                        }
                    }

                    // As used here, entry 0 holds the maximum with the average in levTemper, and
                    // entry 1 the minimum.
                    List<PixObj> pix_return = acty.bmpInfo.countTemper(pixes);
                    // Fewer than two results shows a toast and posts the end refresh; the return
                    // then skips the later post, so it runs once.
                    if (pix_return == null || pix_return.size() < 2) {
                        AppUtils.showToast(acty, acty.dragView, "no data:");
                        if (acty.objectList != null) acty.objectList.root.post(new EndCountRunnable(this));//结束计数
                        return;
                    }
                    // Positions are mapped back to screen pixels by truncating. Example: 37 * 6.75
                    // = 249.75 gives 249.
                    for (PixObj p : pix_return) {
                        p.PostX = (int) (p.PostX * acty.scaleX);
                        p.PostY = (int) (p.PostY * acty.scaleY);
                    }
                    if (obj.type == DataObj.TYPE_Vertex && obj.parentObj.type == DataObj.TYPE_line) { //对于线的摘点
                        //存储显示，线摘点对应的温度数据显示
                        obj.parentObj.maxPix = pix_return.get(0);
                        // Results of a handle are stored on the parent line, which is what the
                        // list and drag view show.
                        obj.parentObj.minPix = pix_return.get(1);
                        obj.parentObj.averageTemp = pix_return.get(0).levTemper;
                        obj.parentObj.maxTemp = pix_return.get(0).mTemper;
                        obj.parentObj.minTemp = pix_return.get(1).mTemper;
                    } else {
                        //存储显示
                        obj.maxPix = pix_return.get(0);
                        obj.minPix = pix_return.get(1);
                        obj.averageTemp = pix_return.get(0).levTemper;
                        obj.maxTemp = pix_return.get(0).mTemper;
                        obj.minTemp = pix_return.get(1).mTemper;
                    }
                } catch (Exception e) {
                    // Any failure during the computation is printed and the region keeps its
                    // previous values.
                    e.printStackTrace();
                }
                // The end refresh is posted in a separate try so a failed computation still clears
                // isCounting.
                try {
                    if (acty.objectList != null)
                        acty.objectList.root.post(new EndCountRunnable(this));//结束计数
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
