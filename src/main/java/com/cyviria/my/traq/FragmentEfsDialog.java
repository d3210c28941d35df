/*
 * Dialog that lists sectioned details for selectedItem in an expandable list. onCreateView shows a
 * progress bar and starts LoadDataTask. The task opens the encrypted database in the background,
 * has TicketInfoBuilder fill a KarteData, and closes the database. onPostExecute calls
 * onDataLoaded on the UI thread, which hides the progress bar and attaches an adapter. The caller
 * must set selectedItem before the view is created; if it is null, the loaded result is null and
 * only the spinner is hidden.
 */
package com.cyviria.my.traq;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.reflect.Array;

import unnamed.EncryptedDbHelper;
import unnamed.ExpandableKarteAdapter;
import unnamed.ReflectionHelper;
import unnamed.ResultCallback4;
import unnamed.TicketInfoBuilder;

public class FragmentEfsDialog extends DialogFragment implements ResultCallback4 {
    // Encoded data for the dialog title
    private static final byte[] TITLE_DATA = {59, 36, 14, -4, 52, 30, 4, 15, 22, 29, 6, 15, 31, 10, 10, 29, -53, 40, 50, 32, -2,
            25, 20, 24};
    private ExpandableListView listView;
    private TextView headline;
	private ProgressBar progressBar;
	Serializable selectedItem;

    /**
     * Inner task that reports back through the dialog reference passed to its constructor, not
     * through the implicit outer instance.
     */
    final class LoadDataTask extends AsyncTask<Serializable, Void, Boolean> {
        private FragmentEfsDialog outer;
        private FragmentEfsDialog dialog;
        private FragmentActivity activity;
        private ExpandableKarteAdapter.KarteData result;
        private SQLiteDatabase database;
        private Serializable selectedItem;
        
        public LoadDataTask(FragmentEfsDialog dialog, FragmentActivity activity) {
            super();
            this.outer = FragmentEfsDialog.this;
            this.dialog = dialog;
            this.activity = activity;
            // Filled in doInBackground and handed to the dialog only when loading succeeded.
            this.result = new ExpandableKarteAdapter.KarteData();
        }

		@Override
		protected final Boolean doInBackground(Serializable... params) {
    		selectedItem = params[0];
			if (selectedItem != null) {
		        database = new EncryptedDbHelper(activity).getReadableDatabase();
		    	new TicketInfoBuilder(database, outer.getActivity()).addSections(result, selectedItem);
		        // Closed right after the builder returns, so the result must not depend on an open
		        // database.
		        database.close();
		        return true;
			}
			return false;
		}

        @Override
        protected final void onPostExecute(Boolean result) {
            if (result) {
                dialog.onDataLoaded(this.result);
            } else {
                // Null tells onDataLoaded that there is nothing to show.
                dialog.onDataLoaded(null);
            }
            super.onPostExecute(result);
        }
    }

    private ExpandableKarteAdapter adapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.dialog_frag_berechtdetails, container);

        listView = (ExpandableListView) v.findViewById(R.id.expLvContents);
        headline = (TextView) v.findViewById(R.id.lblHeadline);
        // The headline is always hidden in this dialog.
        headline.setVisibility(View.GONE);
        progressBar = (ProgressBar) v.findViewById(R.id.progBarWait);

        final Dialog dialog = getDialog();
        dialog.setTitle(decodeTitle());
        setLoading(true);
        LoadDataTask task = new LoadDataTask(this, getActivity());
        // The varargs array is created with the looked-up class as its component type, so
        // selectedItem must be an instance of that class or the store throws ArrayStoreException.
        Serializable[] params = (Serializable[]) Array.newInstance(ReflectionHelper.lookup("\u1d62"), 1);
        params[0] = selectedItem;
        task.execute(params);
        return v;
    }

    @Override
    public final void onDataLoaded(final ExpandableKarteAdapter.KarteData result) {
        setLoading(false);
        // A null result leaves the list visible but without an adapter.
        if (result != null) {
            adapter = new ExpandableKarteAdapter(getActivity(), result);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    private void setLoading(final boolean loading) {
        // The progress bar and the list are always shown exclusively of each other.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        listView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    // Builds the dialog title from TITLE_DATA.
    private static String decodeTitle() {
        byte[] data = TITLE_DATA;
        byte[] bytes = new byte[21];
        int value = 66;
        int pos = 3;
        int i = 0;
        while (true) {
            bytes[i] = (byte) value;
            if (i == 20) {
                return new String(bytes, 0).intern();
            }
            pos++;
            i++;
            value = data[pos] + value - 17;
        }
    }
}
