/*
 * Thumbnail cell: a LinearLayout with the shap_kk background around an ImageView that fills it
 * with 5 px margins, so the background shows as a border. showFile loads the file at obj.fullPath
 * into the image view through Glide, which loads asynchronously.
 */
package app.camera.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.FileObj;

import java.io.File;

public class ImageThumbnail {


    public View root;
    public Context context;
    public ImageView imageView;


    public ImageThumbnail(Context context){

        this.context = context;
        LinearLayout lay = new LinearLayout(this.context);

        Drawable bg = this.context.getDrawable(R.drawable.shap_kk);


        lay.setBackground(bg);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins are raw pixels, not dp, so the border width varies with screen density.
        params.setMargins(5,5,5,5);

        imageView = new ImageView(this.context);
        lay.addView(imageView, params);

        root = lay;
    }


    public void showFile(FileObj obj){
        File myImageFile = new File(obj.fullPath);
        Glide.with(context).load(myImageFile).into(imageView);



    }
}
