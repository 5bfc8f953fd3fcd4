/*
 * Shows the stored tags that match a search query passed in the intent. The tags are read once
 * through DBUtil in the user's saved sort order and shown in a swipe-to-dismiss list. A swipe
 * removes the row from the adapter at once, but the database delete waits until the undo is
 * discarded, which onPause forces. Edits from the popup return through onPopupOKSelected to
 * updateTagToDB. deleteTag and ignoreTag first ask for confirmation, then write to the database
 * and, on success, change the adapter row at the bean's stored position.
 */
package com.apps.sreeni.qcktag;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.sreeni.qcktag.adapters.QckTagListAdapter;
import com.apps.sreeni.qcktag.beans.QckTagBean;
import com.apps.sreeni.qcktag.util.DBUtil;
import com.apps.sreeni.qcktag.util.L;
import com.apps.sreeni.qcktag.util.SharedPreferenceHelper;

import de.timroes.android.listview.EnhancedListView;

/**
 * Implements the popup listener so PopupDialogFragment can hand the edited text and its bean back
 * to this activity.
 */
public class SearchResultsActivity extends ActionBarActivity implements PopupDialogFragment.PopupDialogFragmentListener {
    private static final String TAG = "QckTag";

    private EnhancedListView listView;
    private QckTagListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "query" extra is the search text and is passed straight through as the tag filter
        // for the database read.
        String query = getIntent().getStringExtra("query");

        initializeUIElements(query);
    }

    private void initializeUIElements(String tag) {
        listView = (EnhancedListView) findViewById(R.id.qcktag_ui_list_view);

        TextView emptyText = (TextView) findViewById(android.R.id.empty);
        // The list shows this text view whenever the adapter holds no rows, for example when no
        // tag matches the query.
        listView.setEmptyView(emptyText);

        // The adapter is filled once here and the list never re-queries, so every later change
        // must be applied to the adapter by hand as well as to the database.
        adapter = new QckTagListAdapter(this, DBUtil.getTagsFromDB(this, tag, SharedPreferenceHelper.getSortOption(this)));

        listView.setAdapter(adapter);

        listView.setDismissCallback(new EnhancedListView.OnDismissCallback() {

            @Override
            public EnhancedListView.Undoable onDismiss(final EnhancedListView enhancedListView, final int pos) {
                // The bean is captured before removal so that undo can put it back at the same
                // position and discard can still delete it.
                final QckTagBean bean = (QckTagBean) adapter.getItem(pos);
                // Only the adapter row goes here; the database keeps the tag until discard runs.
                adapter.remove(pos);

                return new EnhancedListView.Undoable() {

                    // Reimplement some methods of Undoable to customize this undoable

                    @Override
                    public void undo() {
                        // Return the item at its previous position again, so a undo is performed
                        adapter.insert(pos, bean);
                    }

                    @Override
                    public String getTitle() {
                        // Text for the undo bar: the deleted-tag message followed by the tag in
                        // single quotes.
                        return getString(R.string.messgae_deleted_tag) + " '" + bean.getTag() + "'";
                    }

                    @Override
                    public void discard() {
                        // This is the only point where a swiped row is deleted from the database.
                        DBUtil.deleteTagFromDB(SearchResultsActivity.this, bean);
                    }
                };
            }
        });

        listView.enableSwipeToDismiss();
        // The undo bar hides after 2000 ms, and the pending deletion is then discarded.
        listView.setUndoHideDelay(2000);
        // The undo bar's hide countdown starts without waiting for another touch on the list.
        listView.setRequireTouchBeforeDismiss(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no option items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Commits any swipe deletion still waiting on undo, so it reaches the database before the
        // activity leaves the foreground.
        listView.discardUndo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showPopup(QckTagBean bean) {
        PopupDialogFragment popup = new PopupDialogFragment();

        Bundle myBundle = new Bundle();
        // The bean travels in the fragment arguments under "BUNDLE_ARG_BEAN", and the OK result
        // comes back through onPopupOKSelected.
        myBundle.putSerializable("BUNDLE_ARG_BEAN", bean);
        popup.setArguments(myBundle);
        popup.show(getSupportFragmentManager(), "qcktag_popup");
    }

    private void updateTagToDB(String newTag, QckTagBean bean) {
        String oldTag = bean.getTag();

        // The bean takes the new tag before the update, and the old tag is passed separately so
        // DBUtil can locate the stored row.
        bean.setTag(newTag);

        if (DBUtil.updateExistingTag(this, bean, oldTag) == -1) {
            Toast.makeText(this, getString(R.string.message_qcktag_added_error), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.message_qcktag_added), Toast.LENGTH_SHORT).show();
            // A position of -1 updates only the database and leaves the list untouched.
            if (bean.getPosition() != -1) {
                // The adapter's bean at that position gets the new tag, and notifyDataSetChanged
                // redraws the row.
                QckTagBean myAdapterBean = (QckTagBean) adapter.getItem(bean.getPosition());
                myAdapterBean.setTag(newTag);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void deleteTag(final QckTagBean bean) {
        L.confirmDialog(this, getString(R.string.remove_one_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Log.d(TAG, "User clicked Yes. Removing tag.");
                if (DBUtil.deleteTagFromDB(SearchResultsActivity.this, bean) == -1) {
                    Toast.makeText(SearchResultsActivity.this, getString(R.string.message_qcktag_deleted_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SearchResultsActivity.this, getString(R.string.message_qcktag_deleted), Toast.LENGTH_SHORT).show();
                    // The row leaves the list only after the database delete succeeds.
                    adapter.remove(bean.getPosition());
                }
            }
        });
    }

    public void ignoreTag(final QckTagBean bean) {
        L.confirmDialog(this, getString(R.string.ignore_overflow_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String oldTag = bean.getTag();

                // The row is retagged "-IGN-" rather than deleted; on success it is removed from
                // these results.
                bean.setTag("-IGN-");

                if (DBUtil.updateExistingTag(SearchResultsActivity.this, bean, oldTag) == -1) {
                    Toast.makeText(SearchResultsActivity.this, getString(R.string.message_added_ignore_error), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SearchResultsActivity.this, getString(R.string.message_added_ignore), Toast.LENGTH_SHORT).show();
                    if (bean.getPosition() != -1) {
                        adapter.remove(bean.getPosition());
                    }
                }
            }
        });
    }

    @Override
    public void onPopupOKSelected(String value, QckTagBean bean) {
        updateTagToDB(value, bean);
    }
}
