/*
 * Feeds CalibrationBean rows to a ListView and keeps at most one row checked. getView binds each
 * bean to a recycled row through a ViewHolder and tags the row's check area with that bean. The
 * click listener is created once per inflated row; it reads the tag, flips isCheck, unchecks the
 * previously selected bean and redraws the list.
 */
package app.calibration;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.widget.movable.DebouncedClickListener;

import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.CalibrationBean;

import java.util.List;

public class CalibrationListAdapter extends BaseAdapter {
    /**
     * Set directly by the owner; a null list counts as an empty list.
     */
    public List<CalibrationBean> items;
    /**
     * The last bean tapped; it stays set even after a second tap unchecks it.
     */
    public CalibrationBean selected;
    public Context context;
    public CalibrationListAdapter(Context context) {
        this.context=context;
    }

    @Override
    public int getCount() {
        if(items==null){
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if(items==null||items.size()<position-1)
            return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are not used: every position reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view=convertView;

        try {
            CalibrationBean bean= (CalibrationBean) getItem(position);
            ViewHolder holder;
            if(view!=null){
                // A recycled row already carries its holder and click listener, so only the data
                // binding below runs again.
                holder=(ViewHolder)view.getTag();
            }
            else {
                View itemView= LayoutInflater.from(context).inflate(R.layout.cal_points_item,null);
                holder=new ViewHolder();
                holder.checkBox=itemView.findViewById(R.id.cb);
                holder.indexView=itemView.findViewById(R.id.txt_num);
                holder.baseInput=itemView.findViewById(R.id.txt_base);
                holder.realInput=itemView.findViewById(R.id.txt_real);
                holder.checkLayout=itemView.findViewById(R.id.lay_check);
                itemView.setTag(holder);
                view=itemView;
                holder.checkLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onRepeatedClick(View v) {

                    }

                    @Override
                    public void onAcceptedClick(View v) {

                        // The tag is replaced on every bind, so a recycled row always acts on the
                        // bean it currently shows.
                        if(v.getTag()==null) return;
                        CalibrationBean b= (CalibrationBean) v.getTag();
                        if(b.isCheck) {
                            b.isCheck=false;
                        }
                        else {
                            b.isCheck=true;
                        }

                        // A second tap on the same bean only unchecks it. A tap on another bean
                        // checks that bean and unchecks the old one, which is compared with
                        // equals.
                        if(selected!=null&&!selected.equals(b)) {
                            selected.isCheck=false;
                        }
                        selected=b;

                        Log.d("onCheckedChanged","onCheckedChanged<<<<<<<<<<<<<<"+b.isCheck);

                        // Redrawing is what carries the new isCheck values onto the checkboxes.
                        notifyDataSetChanged();
                    }
                });
            }
            // Numbering is 1-based, so position 0 shows "1"; both values are shown rounded to one
            // decimal.
            holder.indexView.setText((position+1)+"");
            holder.baseInput.setText(AppUtils.roundTo((float) bean.value_base,1)+"");
            holder.realInput.setText(AppUtils.roundTo((float) bean.value_real,1)+"");
            holder.checkBox.setChecked(bean.isCheck);
            holder.checkLayout.setTag(bean);
            // Finished points get a green value and the others a near-black one.
            holder.realInput.setTextColor(bean.isDone?Color.parseColor("#4CAF50"):Color.parseColor("#050316"));
            // The tenth row, position 9, overwrites both values with "--".
            if(position==9) {

                holder.baseInput.setText("--");
                holder.realInput.setText("--");
            }
        }catch (Exception e){e.printStackTrace();}

        return view;
    }

    public class ViewHolder{
        public  TextView indexView;
        public EditText baseInput;
        public EditText realInput;
        public CheckBox checkBox;
        public LinearLayout checkLayout;
    }
}
