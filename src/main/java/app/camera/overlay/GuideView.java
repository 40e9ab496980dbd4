/*
 * A guide page that inflates the device-attach guide layout, holding an animated image and a tips
 * text. createView must run before startAnimation or stopAnimation, since both read gifView. The
 * animation comes from the image's background, which must be an AnimationDrawable.
 */
package app.camera.overlay;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.widget.movable.PageView;
import app.util.AppUtils;
import app.util.key.StringKey;
import com.mitezo.uti120_mob.R;

public class GuideView extends PageView {

    public ImageView gifView;
    public TextView tipsView;
    public GuideView(Context context){
        super(context);

    }
    @Override
    public View createView(){

        View root = LayoutInflater.from(this.context).inflate(R.layout.device_attach_guider,null);

        gifView = root.findViewById(R.id.imgGif);
        tipsView = root.findViewById(R.id.txt_conTips);

        return root;
    }

    /**
     * Starts the background animation and then fills the tips text. A null gifView or a background
     * of another type throws an exception, which is printed, and the tips are then not set.
     */
    public void startAnimation(){

        try{

            AnimationDrawable anim = (AnimationDrawable)gifView.getBackground();
            anim.start();

            showTips();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void stopAnimation(){
        try{

            AnimationDrawable anim = (AnimationDrawable)gifView.getBackground();
            anim.stop();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The text comes from AppUtils.getString with key com_conTips. A null tipsView is skipped.
     */
    public void showTips(){
        try {
            if(tipsView != null)
                tipsView.setText(AppUtils.getString(0, StringKey.com_conTips));
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


}
