/*
 * Wraps a plain View whose background is the photo button drawable; callers place root in their
 * layout.
 */
package app.camera.overlay;

import android.content.Context;
import android.view.View;

import com.mitezo.uti120_mob.R;

public class PhotoButton {

    public Context context;
    public View root;

    public PhotoButton(Context context){

        this.context = context;

        View v = new View(this.context);
        v.setBackground(this.context.getResources().getDrawable(R.drawable.ic_btn_photo));



        root = v;
    }
}
