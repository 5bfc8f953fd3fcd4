/*
 * Backs the main tag list: each row shows a tag label, a phone number, a formatted date and a
 * direction icon, plus an overflow button with per-entry actions. The adapter edits the list it
 * was given in place through insert, remove, removeAll and removeAllUntagged, and calls
 * notifyDataSetChanged after each change so the list view rebinds its rows through getView. The
 * tag value -DEF- marks an untagged entry throughout: it changes the label, the row background,
 * the contact insert and what removeAllUntagged drops. Tag taps and the delete and ignore actions
 * go back to the hosting activity, and only do something when that is a QckTagUIActivity or a
 * SearchResultsActivity.
 */
package com.apps.sreeni.qcktag.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.sreeni.qcktag.QckTagUIActivity;
import com.apps.sreeni.qcktag.R;
import com.apps.sreeni.qcktag.SearchResultsActivity;
import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.util.GeneralUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class QckTagListAdapter extends BaseAdapter {

    private Context context = null;
    private List<QckTagBean> beans = null;

    public QckTagListAdapter(Context context, List<QckTagBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public int getCount() {
        return (beans != null && !beans.isEmpty()) ? beans.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Null for a null or empty list; on a non-empty list, out-of-range indexes throw from the
        // list.
        return (beans != null && !beans.isEmpty()) ? beans.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as id, so ids are not stable across insert or remove.
        return i;
    }

    /**
     * Guarded against an empty list only; pos must be in 0..size-1.
     */
    public void remove(int pos){
        if ( beans != null && !beans.isEmpty() ){
            beans.remove(pos);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the list object passed to the constructor, so the caller's reference sees it empty
     * too.
     */
    public void removeAll() {
        if ( beans != null ){
            beans.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * pos may equal size to append; a null list ignores the call.
     */
    public void insert(int pos, QckTagBean bean){
        if ( beans != null ){
            beans.add(pos, bean);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;
        // Row views are found once when the layout is inflated and kept on the row's tag for
        // reuse.
        if ( convertView == null ){
            LayoutInflater vi = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item_qcktag_ui, null);
            TextView tag = (TextView)v.findViewById(R.id.list_item_tag);
            TextView number = (TextView)v.findViewById(R.id.list_item_number);
            TextView date = (TextView)v.findViewById(R.id.list_item_date);
            ImageView inout = (ImageView)v.findViewById(R.id.list_item_inout);
            LinearLayout layout = (LinearLayout)v.findViewById(R.id.list_item_layout);
            ImageButton overflowButton = (ImageButton)v.findViewById(R.id.list_item_overflow);
            holder = new ViewHolder(tag, number,date,inout, layout, overflowButton);
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }


        final QckTagBean bean = (QckTagBean)this.getItem(pos);
        // Untagged entries show a prompt instead of the raw -DEF- marker.
        if ( "-DEF-".equals(bean.getTag())) {
            holder.tag.setText("Touch to tag");
        }else{
            holder.tag.setText(bean.getTag());
        }
        // The bean is stamped with its row on every getView call, so after an insert or remove the
        // stored position only catches up once that row is bound again.
        bean.setPosition(pos);
        // The listener reads the bean from the view's tag at click time, so recycled rows act on
        // the entry they currently show.
        holder.tag.setTag(bean);
        holder.tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QckTagBean bean = (QckTagBean)view.getTag();
                // Under any other context type the tap does nothing.
                if ( context instanceof QckTagUIActivity) {
                    ((QckTagUIActivity) context).showPopup(bean);
                }else if (context instanceof SearchResultsActivity){
                    ((SearchResultsActivity) context).showPopup(bean);
                }
            }
        });
        // Untagged rows get a separate background colour so they stand out from tagged ones.
        if ( "-DEF-".equals(bean.getTag())){
            holder.layout.setBackgroundColor(this.context.getResources().getColor(R.color.list_item_background_untagged));
        }else{
            holder.layout.setBackgroundColor(this.context.getResources().getColor(R.color.list_item_background));
        }
        holder.number.setText(bean.getPhoneNumber());
        holder.date.setText(GeneralUtil.getFormattedDateString(bean.getDate()));
        // Only exact IN or OUT pick a direction icon; null or any other flag shows the manual one.
        if ( "IN".equals(bean.getInOutFlag())){
            holder.inout.setImageDrawable(this.context.getResources().getDrawable(R.drawable.incoming));
        }else if ( "OUT".equals(bean.getInOutFlag())){
            holder.inout.setImageDrawable(this.context.getResources().getDrawable(R.drawable.outgoing));
        }else{
            holder.inout.setImageDrawable(this.context.getResources().getDrawable(R.drawable.manual));
        }

        holder.overflowButton.setTag(bean);
        holder.overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                final QckTagBean bean = (QckTagBean)view.getTag();
                // A new PopupMenu is built on every tap, anchored to the overflow button itself.
                PopupMenu popup = new PopupMenu(context, view);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The bean is read again from the anchor view's tag at the moment an item
                        // is chosen.
                        QckTagBean bean = (QckTagBean)view.getTag();
                        if ( item.getItemId() == R.id.overflow_call ) {
                            // Uri.encode escapes characters such as + and space, so "+1 555"
                            // becomes tel:%2B1%20555 and the number stays one URI part;
                            // ACTION_DIAL only opens the dialer with it filled in.
                            String uri = "tel:" + Uri.encode(bean.getPhoneNumber());
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                            context.startActivity(intent);
                        }else if ( item.getItemId() == R.id.overflow_sms ){
                            // SENDTO with an smsto: URI targets messaging apps, with the number as
                            // the recipient.
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("smsto:" + Uri.encode(bean.getPhoneNumber())));
                            context.startActivity(intent);
                        }else if ( item.getItemId() == R.id.overflow_delete){
                            // Delete and ignore go to whichever of the two activities hosts the
                            // adapter; under any other context these items do nothing.
                            if ( context instanceof QckTagUIActivity) {
                                ((QckTagUIActivity) context).deleteTag(bean);
                            }else if ( context instanceof SearchResultsActivity) {
                                ((SearchResultsActivity) context).deleteTag(bean);
                            }
                        }else if ( item.getItemId() == R.id.overflow_ignore ){
                            if ( context instanceof QckTagUIActivity) {
                                ((QckTagUIActivity) context).ignoreTag(bean);
                            }else if ( context instanceof SearchResultsActivity) {
                                ((SearchResultsActivity) context).ignoreTag(bean);
                            }
                        }else if (item.getItemId() == R.id.overflow_add_to_calendar){
                            GeneralUtil.addToCalendar(context, bean.getTag(), bean.getPhoneNumber());
                        }else if ( item.getItemId() == R.id.overflow_share){
                            GeneralUtil.showShareChooser(context, bean.getTag(), bean.getPhoneNumber());
                        }else if ( item.getItemId() == R.id.overflow_addcontact ){
                            Intent intentInsertEdit = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                            intentInsertEdit.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                            // An untagged entry supplies no name, so the contact form only gets
                            // the phone number.
                            if ( !"-DEF-".equals(bean.getTag())) {
                                intentInsertEdit.putExtra(ContactsContract.Intents.Insert.NAME, bean.getTag());
                            }
                            intentInsertEdit.putExtra(ContactsContract.Intents.Insert.PHONE, bean.getPhoneNumber());
                            context.startActivity(intentInsertEdit);
                        }
                        // Returning true marks every click as handled, including item ids not
                        // matched above.
                        return true;
                    }
                });

                // Force the popup menu to show icons via the hidden helper
                try {
                    // Scans the popup's declared fields for one named mPopup, then calls
                    // setForceShowIcon(true) on its value by reflection; if the field or method is
                    // absent or inaccessible, the exception is swallowed and the menu still shows,
                    // just without icons.
                    Field[] fields = popup.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(popup);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                } catch (Exception e) {

                }
                popup.show();
            }
        });

        return v;
    }

    private class ViewHolder {

        public TextView tag;
        public TextView number;
        public TextView date;
        public ImageView inout;
        public LinearLayout layout;
        public ImageButton overflowButton;

        public ViewHolder(TextView tag, TextView number, TextView date, ImageView inout, LinearLayout layout, ImageButton overflowButton) {
            this.tag = tag;
            this.number = number;
            this.date = date;
            this.inout = inout;
            this.layout = layout;
            this.overflowButton = overflowButton;
        }
    }

    /**
     * Untagged entries are collected first and removed afterwards, because removing from the list
     * while the for-each loop walks it would throw ConcurrentModificationException. The view is
     * only notified when something was actually removed.
     */
    public void removeAllUntagged() {
        if ( beans != null ){
            List<QckTagBean> removeList = new ArrayList<>();
            for ( QckTagBean bean: beans  ){
                if ( "-DEF-".equals(bean.getTag()) ){
                    removeList.add(bean);
                }
            }
            if ( !removeList.isEmpty() ){
                beans.removeAll(removeList);
                notifyDataSetChanged();
            }
        }
    }
}
