/*
 * Shows the entries returned by DBUtil.getIgnoreList in a list where the only action is swiping an
 * entry away. A swipe removes the entry from the adapter at once and offers undo; the database row
 * is deleted only when the undo chance lapses. As a result, an undone swipe never touches storage.
 */
package com.apps.sreeni.qcktag;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.apps.sreeni.qcktag.adapters.IgnoreListAdapter;
import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.util.DBUtil;

import de.timroes.android.listview.EnhancedListView;

public class IgnoreListActivity extends ActionBarActivity {
    private EnhancedListView listView;
    private IgnoreListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        initUIElements();
    }

    private void initUIElements() {
        listView = (EnhancedListView) findViewById(R.id.ignore_list);
        adapter = new IgnoreListAdapter(this, DBUtil.getIgnoreList(this));
        TextView emptyText = (TextView) findViewById(android.R.id.empty);
        listView.setEmptyView(emptyText);
        listView.setAdapter(adapter);

        // Can only delete items on swipe
        listView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
            @Override
            public EnhancedListView.Undoable onDismiss(EnhancedListView listView, final int pos) {
                // The item is captured before it is removed so that undo can put the same object
                // back at the same position.
                final QckTagBean bean = (QckTagBean) adapter.getItem(pos);
                adapter.remove(pos);
                return new EnhancedListView.Undoable() {

                    // Reinsert the item to the adapter
                    @Override
                    public void undo() {
                        adapter.insert(pos, bean);
                    }

                    // Return a string for the undo-hint
                    @Override
                    public String getTitle() {
                        String tagname = bean.getTag();

                        // The placeholder tags "-DEF-" and "-IGN-" are shown as the phone number
                        // instead, so the hint names the number the user actually swiped.
                        if ("-DEF-".equals(bean.getTag()) || "-IGN-".equals(bean.getTag())) {
                            tagname = bean.getPhoneNumber();
                        }

                        return getString(R.string.messgae_deleted_tag) + " '" + tagname + "'";
                    }

                    // Perform the final deletion
                    @Override
                    public void discard() {
                        // This is the only step that changes the database, and it runs only once
                        // the undo chance has passed.
                        DBUtil.deleteTagFromDB(IgnoreListActivity.this, bean);
                    }
                };
            }
        });

        listView.enableSwipeToDismiss();
        // The undo hint stays up for 3500 ms before the deletion is discarded to the database.
        listView.setUndoHideDelay(3500);
        // The undo hint hides after the delay even if the user never touches the screen.
        listView.setRequireTouchBeforeDismiss(false);
    }
}
