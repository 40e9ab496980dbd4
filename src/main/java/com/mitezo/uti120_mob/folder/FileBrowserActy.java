/*
 * Shows one saved image file at full screen width, with an optional overlay, thumbnail and
 * adjustment panel. onCreate reads the FileObj from the "FileObj" intent extra, then decodes the
 * file at its fullPath along with its extension data. When that data carries RGB pixels, their
 * bitmap goes to the thumbnail and overlay views before the layout exists. onCreate then builds
 * the title bar and the four-tab bottom bar, whose listeners receive this activity. Through the
 * static show* helpers and public fields, those listeners later attach, detach and update the
 * views, and onResume decodes the file again.
 */
package com.mitezo.uti120_mob.folder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.AppUtils;
import app.main.PermissionActivity;
import app.imaging.BitmapUtils;
import app.util.key.StringKey;
import app.main.ui.overlay.OverlayPanel;
import app.tabbar.BrowserClickListener;
import app.tabbar.BrowserDeleteAction;
import app.tabbar.BrowserNoOpClick;
import app.tabbar.BrowserOpenImageClick;
import app.tabbar.BrowserPreviewAction;
import app.tabbar.BrowserRefreshClick;
import app.tabbar.BrowserSeekListener;
import app.tabbar.BrowserShareAction;
import app.tabbar.BrowserToggleAction;
import app.tabbar.FileBrowserListener;
import app.tabbar.FourTabBottomBar;
import app.widget.movable.Tab;
import app.widget.movable.TitleBar;

import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.Bmp_ExtInf;
import com.mitezo.uti120_mob.beans.FileObj;

public class FileBrowserActy extends PermissionActivity {
    //头部
	public TitleBar headerBar;
	//底部
	public FourTabBottomBar bottomMenu;
    
	/**文件显示 imageview*/
	public ImageView imageView;
	/**动态绘制的背景图片：缩小图片*/
	public ImageView thumbView;
	/**动态绘制的叠加图片*/
	public ImageView overlayImage;
	/**进度条*/
	public OverlayPanel rateBar;
	
	/**列表项的文件信息*/
	public FileObj fileObj;
	/**文件的完整图片对象(缓存中)*/
	public Bitmap bitmap;
	/**文件的拓展数据*/
	public Bmp_ExtInf bmpExtInfo;
	
	/**Tab 的第一个监听器*/
	public Tab.TabListener firstActionListener;
	/**
	 * The second to fourth listeners are set in onCreate to the preview, delete and toggle actions
	 * and handed to the bottom bar's tabs.
	 */
	public Tab.TabListener secondActionListener;
	public Tab.TabListener thirdActionListener;
	public Tab.TabListener fourthActionListener;
	/**叠加图片的透明度*/
    public float overlayAlpha = 0.5f;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception here, including a missing extra or null extension data, shows its message
		// and closes the screen before any layout is set.
		try {
			fileObj = (FileObj) getIntent().getSerializableExtra("FileObj");

			// 获取文件内容
			bitmap = BitmapUtils.decodeFile(fileObj.fullPath);
			
			// A null decode means the file could not be read as an image, so the screen closes at
			// once.
			if(bitmap==null){
				AppUtils.showToast(app, "图片格式异常(Error data)！");
				finish();
				return;
			}
			
			bmpExtInfo = BitmapUtils.readBmpExtInf( fileObj.fullPath);
			if(bmpExtInfo.bmp_vissible!=null&&bmpExtInfo.bmp_vissible.pixes_rgb!=null){
				int[] pixels = bmpExtInfo.bmp_vissible.pixes_rgb;
				int w = bmpExtInfo.bmp_vissible.width;
				int h = bmpExtInfo.bmp_vissible.height;
				
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.RGB_565; // 这里设置每个像素的存储的字节数，越大则画面效果越好
				opts.inSampleSize = 1; // 这里设置缩放的比率
				Bitmap imgBitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.RGB_565);
				// The pixel array must hold at least w*h entries. The bitmap is passed with
				// isImmediate false, so the views only receive it and nothing is added to a
				// layout, which does not exist yet at this point.
				FileBrowserActy.showThumbImage(this,false,imgBitmap);
				FileBrowserActy.showOverlayImage(this,false, imgBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 异常提示
			AppUtils.showToast(app, e.getMessage());
			finish();
			return;
		}
		
		setContentView(R.layout.acty_file_browser);
		
		imageView = findViewById(R.id.imageView);
		
		LinearLayout headerlay = findViewById(R.id.header);
		// 创建标题
		this.headerBar = new TitleBar(this);
		headerlay.addView(headerBar.view,-1, -1);
		// The title and subtitle both come from createTime, formatted as a date and a time.
		headerBar.titleText.setText(FileListActy.formatDate(fileObj.createTime));
		headerBar.setSubtitle(FileListActy.formatTime(fileObj.createTime));

		headerBar.backButton.setOnClickListener(new BrowserRefreshClick(this));
		RelativeLayout.LayoutParams back_lps =(android.widget.RelativeLayout.LayoutParams) headerBar.backButton.getLayoutParams();
		back_lps.height = AppUtils.dpToPx(this, 30f);
		back_lps.width = AppUtils.dpToPx(this, 30f);
		back_lps.rightMargin = AppUtils.dpToPx(this, 3f);
		
		headerBar.rightButton.setText(AppUtils.getString(2, StringKey.photo_edit));
		headerBar.rightButton.setBackground(new ColorDrawable());
		headerBar.rightButton.setOnClickListener(new BrowserOpenImageClick(this));
		
		if(!MyApp.instance.getConfig().isAnalyseToolBar_Enable){
			headerBar.rightButton.setVisibility(View.GONE);
		}
		
		// The bar and its four listeners are built once per instance; the listeners get this
		// activity so they can call back into it.
		if (bottomMenu == null) {
			bottomMenu =new FourTabBottomBar(this);
			firstActionListener = new BrowserShareAction(this);
			secondActionListener =new BrowserPreviewAction(this);
			fourthActionListener = new BrowserToggleAction(this);
			thirdActionListener = new BrowserDeleteAction(this);
			
			bottomMenu.firstTabListener = firstActionListener;
			bottomMenu.secondTabListener = secondActionListener;
			bottomMenu.thirdTabListener = thirdActionListener;
			bottomMenu.fourthTabListener = fourthActionListener;
		}
		
		// An Android view can have only one parent, so the bar is detached before being added to
		// this layout.
		AppUtils.removeFromParent(bottomMenu.getView());

		LinearLayout bottomlay = findViewById(R.id.bottom);
		bottomlay.addView(bottomMenu.getView(), -1,-1);
	
		//布置正式的数据
		setBackgroundImage(bitmap);
	}

	/** 界面恢复*/
	@Override
	public void onResume() {
		super.onResume();
		 // Decodes again on every resume, including the first one right after onCreate, so the
		 // shown image follows the file's current contents.
		 bitmap = BitmapUtils.decodeFile(fileObj.fullPath);
		 if(bitmap==null){
				AppUtils.showToast(app, "图片格式异常(Error data)！");
				finish();
				return;
			}
		setBackgroundImage(bitmap);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Creates the panel once, wires its listeners and seeds it with the configured rate. Every
	 * call then detaches it, so isImmediate false just hides it, while true re-adds it.
	 */
	public static void showRateBar(FileBrowserActy acty,boolean isImmediate){
		if(acty.rateBar == null){
			acty.rateBar = new OverlayPanel(acty);
			acty.rateBar.listener = new FileBrowserListener(acty);
			acty.rateBar.setOnSeekBarChangeListener(new BrowserSeekListener(acty));
			acty.rateBar.setClickListeners(new BrowserClickListener(acty), new BrowserNoOpClick(acty));
			acty.rateBar.setRongheRate(MyApp.instance.getConfig().ronheRate);
		}
	 	 
		AppUtils.removeFromParent(acty.rateBar);
		 
		 if(isImmediate){
			 RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) acty.findViewById(R.id.lay_img).getLayoutParams();
			 // Takes the height that setBackgroundImage already set on lay_img, so the panel spans
			 // the image area at full screen width.
			 int panelHeight = lps.height;
			 
			 
			int panelWidth = AppUtils.getScreenWidth(acty); 
			RelativeLayout.LayoutParams lps_new = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
			 
			 	//朝上对齐
			 lps_new.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			 lps_new.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			 
			 // The panel goes into the parent of the content view, not into lay_img, and sits at
			 // its top-left.
			 ViewGroup viewroot = acty.findViewById(R.id.content);
			 RelativeLayout seeklay = (RelativeLayout)viewroot.getParent();
			 seeklay.addView(acty.rateBar, lps_new);
		 }
	}
	/**
	 * Static entry to setOverlayImage on the given activity.
	 */
	public static void showOverlayImage(FileBrowserActy acty,boolean isImmediate,Bitmap bitmap){
		acty.setOverlayImage(isImmediate, bitmap);
	}
	
	public static void showThumbImage(FileBrowserActy acty,boolean isImmediate,Bitmap bitmap){
		acty.setThumbImage(isImmediate, bitmap);
	}
	
	/**按图片宽高比设置显示区域高度并显示图片*/
	public final void setBackgroundImage(Bitmap bitmap){
		if(bitmap==null){
			return;
		}
		
		// The display height keeps the bitmap's aspect ratio at screen width. For example, a
		// 240x320 bitmap on a 1080 px wide screen gives 320/240 = 1.333 and a height of 1440,
		// truncated to an int.
		int Wbit = bitmap.getWidth();
		int Hbit = bitmap.getHeight();
		double HW_rate = Hbit *1f/ Wbit;
		double H_new = AppUtils.getScreenWidth(this)*HW_rate;
		AppUtils.getScreenWidth(this);
		findViewById(R.id.lay_img).getLayoutParams().height = Double.valueOf(H_new).intValue();
		
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);
		imageView.setBackground(bitmapDrawable);
	
	}
	
	/**isImmediate=true 立刻添加到显示区域；bitmap 非 null 时重绘*/
	public final void setOverlayImage(boolean isImmediate,Bitmap bitmap){
		// 1.创建控件对象
		if(overlayImage==null)
			overlayImage = new ImageView(self);
		
		 // Detaching first lets the view be re-added without a second parent, and lets isImmediate
		 // false act as removal. When added, the overlay fills lay_img from its top-left.
		 AppUtils.removeFromParent(overlayImage);
		 if(isImmediate){
			 RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			 lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			 lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			 ViewGroup lay_img = findViewById(R.id.lay_img);
			 lay_img.addView(overlayImage, lps);
		 }
		
		 // A null bitmap keeps whatever background the view already has.
		 if(bitmap!=null){
			 overlayImage.setBackground(new BitmapDrawable(self.getResources(),bitmap));
		 }
	}

	/**
	 * Moves the overlay W px right and H px down. The negative right and bottom margins shift the
	 * opposite edges by the same amount, so the view keeps the parent's size; W=10 gives left 10
	 * and right -10. Does nothing before the overlay exists.
	 */
	public void setOverlayMargins(int H, int W) {
		try {
			if(overlayImage!=null){
				 RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				 lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				 lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				 lps.leftMargin = W;
				 lps.topMargin = H;
				 
				 lps.rightMargin = -W;
				 lps.bottomMargin = -H;
				 overlayImage.setLayoutParams(lps);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void setThumbImage(boolean isImmediate,Bitmap bitmap){
		// 1.创建控件对象
		if(thumbView==null)
			thumbView = new ImageView(self);
		
		 AppUtils.removeFromParent(thumbView);
		 if(isImmediate){
			 // The thumbnail is fixed at 120 by 160 dp in the bottom-right corner of lay_img.
			 RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(AppUtils.dpToPx(app, 120f), AppUtils.dpToPx(app, 160f));
			 lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			 lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			 
			 ViewGroup lay_img = findViewById(R.id.lay_img);
			 lay_img.addView(thumbView, lps);
		 }
		
		 // A null bitmap keeps the thumbnail's current background.
		 if(bitmap!=null){
			 thumbView.setBackground(new BitmapDrawable(self.getResources(),bitmap));
		 }
	}

	/**
	 * Reports RESULT_OK to the caller and closes the screen.
	 */
	public static void closeWithResult(FileBrowserActy acty){
		acty.setResult(RESULT_OK);
        acty.finish();	
	}
	
	/**
	 * Takes a percentage, so 50 becomes 0.5. The value is kept in overlayAlpha but applied only to
	 * an overlay that already exists.
	 */
	public void setOverlayAlpha(int alpha){
		overlayAlpha = alpha/100.f;
		if(overlayImage!=null ){
			overlayImage.setAlpha(overlayAlpha);
		}
	}
	
}
