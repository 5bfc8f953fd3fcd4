/*
 * Shows a list of tag entries in the same row layout as the call log, with the number, a formatted
 * date and a direction icon. insert and remove change the list the adapter was given, in place,
 * and then call notifyDataSetChanged so the list view rebinds its rows through getView. Rows get
 * no click handling here.
 */
package com.apps.sreeni.qcktag.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.sreeni.qcktag.R;
import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.util.GeneralUtil;

import java.util.List;

public class IgnoreListAdapter extends BaseAdapter{

    private Context context = null;
    private List<QckTagBean> beans = null;

    public IgnoreListAdapter(Context context, List<QckTagBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        // Zero rows for a null or empty list, so getView is never reached with nothing to bind.
        return (beans != null && !beans.isEmpty()) ? beans.size() : 0;
    }

    /**
     * pos must lie in 0..size, where size appends; a null list makes the call a silent no-op.
     */
    public void insert(int pos, QckTagBean bean){
        if ( beans != null ){
            beans.add(pos, bean);
            notifyDataSetChanged();
        }
    }

    public void remove(int pos){
        // The empty check skips removal on an empty list; on a non-empty one, pos must lie in
        // 0..size-1 or the list throws.
        if ( beans != null && !beans.isEmpty() ){
            beans.remove(pos);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int i) {
        return (beans != null && !beans.isEmpty()) ? beans.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as id, so ids move when rows are inserted or removed.
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;
        // The child views are found and cached in a ViewHolder only when no recycled row is
        // offered; otherwise the holder comes back from the row's tag.
        if ( convertView == null ){
            LayoutInflater vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_call_log, null);
            TextView number = (TextView)v.findViewById(R.id.call_log_item_phone);
            TextView date = (TextView)v.findViewById(R.id.call_log_item_date);
            ImageView inout = (ImageView)v.findViewById(R.id.list_item_inout);
            holder = new ViewHolder(number,date,inout);
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        QckTagBean bean = (QckTagBean)this.getItem(pos);
        holder.number.setText(bean.getPhoneNumber());
        holder.date.setText(GeneralUtil.getFormattedDateString(bean.getDate()));
        holder.date.setTag(bean);
        holder.number.setTag(bean);

        // Only exact IN or OUT pick a direction icon; null or any other flag shows the manual one.
        if ( "IN".equals(bean.getInOutFlag())){
            holder.inout.setImageDrawable(this.context.getResources().getDrawable(R.drawable.incoming));
        }else if ( "OUT".equals(bean.getInOutFlag())){
            holder.inout.setImageDrawable(this.context.getResources().getDrawable(R.drawable.outgoing));
        }else{
            holder.inout.setImageDrawable(this.context.getResources().getDrawable(R.drawable.manual));
        }

        return v;
    }


    private class ViewHolder {

        public TextView number;
        public TextView date;
        public ImageView inout;

        public ViewHolder(TextView number, TextView date, ImageView inout) {
            this.number = number;
            this.date = date;
            this.inout = inout;
        }
    }
}
