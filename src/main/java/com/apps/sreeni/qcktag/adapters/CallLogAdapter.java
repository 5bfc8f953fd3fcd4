/*
 * Feeds a list of call log entries into a list view, one row per entry showing the phone number, a
 * formatted date and a direction icon. getCount and getItem read the list passed to the
 * constructor, and getView binds either a recycled row or a newly inflated one to the entry at its
 * position. Tapping the number or the date hands that entry to showPopup on the hosting
 * CallLogPickerActivity, so the adapter's context must be that activity or the tap throws
 * ClassCastException.
 */
package com.apps.sreeni.qcktag.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.sreeni.qcktag.CallLogPickerActivity;
import com.apps.sreeni.qcktag.R;
import com.apps.sreeni.qcktag.beans.CallLogBean;
import com.apps.sreeni.qcktag.util.GeneralUtil;

import java.util.List;

public class CallLogAdapter extends BaseAdapter{

    private Context context = null;
    private List<CallLogBean> callLog = null;

    public CallLogAdapter(Context context, List<CallLogBean> callLog) {
        this.context = context;
        this.callLog = callLog;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows, so the list view never asks
        // getView for a row in either case.
        return (callLog != null && !callLog.isEmpty()) ? callLog.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for a null or empty list; on a non-empty list, an index outside 0..size-1
        // throws from the list itself.
        return (callLog != null && !callLog.isEmpty()) ? callLog.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an entry's id changes whenever entries before it shift.
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;
        // Child views are looked up once per inflated row and kept in a ViewHolder on the row's
        // tag; recycled rows reuse that holder instead of searching the layout again.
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

        final CallLogBean bean = (CallLogBean)this.getItem(pos);
        holder.number.setText(bean.getPhoneNumber());
        String dt = GeneralUtil.getDateInISOFormat(bean.getDateTime());
        dt = GeneralUtil.getFormattedDateString(dt);
        holder.date.setText(dt);
        // The bean is put on each clickable view's tag and the listeners read it back at click
        // time, so a recycled row opens the entry it now shows, not the one it was first built
        // for.
        holder.date.setTag(bean);
        holder.number.setTag(bean);
        holder.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallLogBean bean = (CallLogBean)view.getTag();
                ((CallLogPickerActivity)context).showPopup(bean);
            }
        });
        holder.number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallLogBean bean = (CallLogBean)view.getTag();
                ((CallLogPickerActivity)context).showPopup(bean);
            }
        });
        // Any flag other than exactly IN or OUT, including null, gets the manual icon.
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
