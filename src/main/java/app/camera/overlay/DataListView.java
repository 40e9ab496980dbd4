/*
 * Shows measurement records as a list of names with max, min and average temperatures, built in
 * code as a ListView filling a LinearLayout. The outer class owns items, the master list keyed by
 * each record's id. upsert, update and remove edit that list and then hand a fresh copy to
 * DataAdapter, which renders rows in the user's configured unit. Records already in items are the
 * same objects the adapter holds, but additions and removals reach the list only through setItems.
 */
package app.camera.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.key.StringKey;
import com.mitezo.uti120_mob.MyApp;
import com.mitezo.uti120_mob.R;
import com.mitezo.uti120_mob.beans.DataObj;

import java.util.ArrayList;
import java.util.List;

public class DataListView {

    public Context context;
    public DataAdapter adapter;
    public ListView listView;
    public View root;
    /**
     * This is the master list; filled through upsert, it holds at most one entry per id.
     */
    public List<DataObj> items = new ArrayList<DataObj>();


    public DataListView(Context context) {

        this.context = context;
        LinearLayout lay = new LinearLayout(this.context);

        listView = new ListView(this.context);

        adapter = new DataAdapter(this.context);
        listView.setAdapter(adapter);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lay.addView(listView, params);

        lay.setBackground(null);

        root = lay;
    }

    /**
     * Adds obj when no entry has the same id, compared with ==. Otherwise it copies only the three
     * temperatures into the existing entry and keeps that entry's bounds and stored object. For
     * example, an entry with id 3 plus a new obj with id 3 and maxTemp 41 leaves one entry, now
     * with maxTemp 41. Null is ignored.
     */
    public void upsert(DataObj obj){

        if(obj == null){
            return;
        }

        DataObj found = null;
        boolean exists = false;
        for( DataObj r : items){

            if( r.id == obj.id){

                exists = true;
                found = r;
                break;
            }
        }

        if(!exists){
            items.add(obj);
        }
        else{

            // Bounds are left as they are here; update is the call that also copies left, right,
            // top and bottom.
            found.minTemp = obj.minTemp;
            found.maxTemp = obj.maxTemp;
            found.averageTemp = obj.averageTemp;
        }


        adapter.setItems(items);
        adapter.notifyDataSetChanged();

    }

    /**
     * Removes the first entry whose id equals obj.id, so obj need not be the stored instance. A
     * missing id still refreshes the adapter.
     */
    public void remove(DataObj obj){

        if(obj == null){
            return;
        }

        DataObj found = null;
        boolean exists = false;
        for( DataObj r : items){

            if( r.id == obj.id){

                exists = true;
                found = r;
                break;
            }
        }

        if(exists){
            items.remove(found);
        }



        adapter.setItems(items);
        adapter.notifyDataSetChanged();

    }

    /**
     * A linear search by id that returns the stored instance, or null when there is no match or
     * the input is null.
     */
    public final DataObj find(DataObj obj){

        if(obj == null){
            return null;
        }

        DataObj found = null;
        for( DataObj r : items){

            if( r.id == obj.id){

                found = r;
                break;
            }
        }

        return found;
    }

    /**
     * Copies temperatures and bounds into the entry with the same id. Unlike upsert it never adds,
     * so an unknown id only refreshes the list.
     */
    public void update(DataObj obj){

        if(obj == null){
            return;
        }

        DataObj found = find(obj);

        if(found != null){

            found.minTemp = obj.minTemp;
            found.maxTemp = obj.maxTemp;
            found.averageTemp = obj.averageTemp;

            found.left = obj.left;
            found.right = obj.right;
            found.top = obj.top;
            found.bottom = obj.bottom;
        }


        adapter.setItems(items);
        adapter.notifyDataSetChanged();

    }



    /**
     * Keeps its own copy of the records, so the ListView sees additions and removals only once
     * setItems is called.
     */
    public class DataAdapter extends BaseAdapter {



        public Context context;
        public List<DataObj> items = new ArrayList<DataObj>();

        public DataAdapter(Context context){
            this.context = context;
        }

        /**
         * Replaces the contents with a copy of subset; null leaves the adapter empty. The
         * notifyDataSetChanged call here makes the ListView redraw.
         */
        public void setItems(List<DataObj> subset){
            this.items.clear();
            if(subset != null){
                this.items.addAll(subset);
            }
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null){

                convertView = LayoutInflater.from(this.context).inflate(R.layout.data_item,null);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.txt_name);
                holder.maxView = convertView.findViewById(R.id.txt_max);
                holder.minView = convertView.findViewById(R.id.txt_min);
                holder.avgView = convertView.findViewById(R.id.txt_average);

                convertView.setTag(holder);
            }

            holder = (ViewHolder)convertView.getTag();

            DataObj row = this.items.get(position);

            // Each temperature is rounded to one decimal with roundTo. When the configured unit
            // type is 1, it is also converted with celsiusToFahrenheit and rounded again.
            double max = AppUtils.roundTo((float) row.maxTemp, 1);
            double min = AppUtils.roundTo((float) row.minTemp, 1);
            double avg = AppUtils.roundTo((float) row.averageTemp, 1);

            String unit = MyApp.instance.getConfig().mHotUnitBean.name;
            // Same rounding and type-1 celsiusToFahrenheit as HotUpdateTask, so the list and the overlay
            // show equal numbers.
            if (MyApp.instance.getConfig().mHotUnitBean.type == 1) {
                max = AppUtils.roundTo((float) AppUtils.celsiusToFahrenheit(max), 1);
                min = AppUtils.roundTo((float) AppUtils.celsiusToFahrenheit(min), 1);
                avg = AppUtils.roundTo((float) AppUtils.celsiusToFahrenheit(avg), 1);
            }

            holder.nameView.setText(this.items.get(position).name);

            // Type 1 records show only the average line, and all other types show max, min and
            // average. Visibility is set in both branches because a recycled row may carry the
            // other layout.
            if(this.items.get(position).type == 1){

                holder.maxView.setVisibility(View.GONE);
                holder.minView.setVisibility(View.GONE);
                holder.avgView.setVisibility(View.VISIBLE);

                holder.avgView.setText( AppUtils.getString(0, StringKey.com_dataPanel_avg) + avg);

            }
            else{

                holder.maxView.setText( AppUtils.getString(0, StringKey.com_dataPanel_max) + max);
                holder.minView.setText(AppUtils.getString(0, StringKey.com_dataPanel_min) + min);
                holder.avgView.setText(AppUtils.getString(0, StringKey.com_dataPanel_avg) + avg);

                holder.maxView.setVisibility(View.VISIBLE);
                holder.minView.setVisibility(View.VISIBLE);
                holder.avgView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Caches a row's text views in the row's tag so findViewById is not repeated.
         */
        public class ViewHolder {

            public TextView nameView;
            public TextView maxView;
            public TextView minView;
            public TextView avgView;
        }


    }

}
