/*
 * Text field that lists suggestions from an AutoCompleteTask. The task reports back through
 * onSuggestions, which swaps the adapter's items. A SearchRunnable starts a new task for the typed
 * text only when the current one has finished. Picking a suggestion stores the item as the view's
 * tag.
 */
package com.cyviria.my.traq.utils;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

import unnamed.AutoCompleteTask;
import unnamed.AutoCompleteTextWatcher;
import unnamed.JsonStringReader;
import unnamed.SuggestionAdapter;

/**
 * An Auto Complete Text View which lists suggestions depending on how a user
  * has typed
 */
public class EFAAutoCompleteTextView extends ClearableAutoCompleteEditText implements AutoCompleteTask.SuggestionCallback {

    private static final Long delayMillis = 100L;

    private SuggestionAdapter adapter;
    private Context context;
    private AutoCompleteTask searchTask;

    public EFAAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        searchTask = new AutoCompleteTask(context, this);
        adapter = new SuggestionAdapter(context);
        this.context = context;
        setAdapter(adapter);
        addTextChangedListener(new AutoCompleteTextWatcher(this));
    }

    public static AutoCompleteTask getSearchTask(
        EFAAutoCompleteTextView view) {
        return view.searchTask;
    }

    public static Long getDelayMillis() {
        return EFAAutoCompleteTextView.delayMillis;
    }

    /**
     * Called when the user picks a suggestion: the tag keeps the whole object, while the field
     * shows its string value, or an empty string for any other type.
     */
    @Override protected CharSequence convertSelectionToString(Object selectedItem) {
        setTag(selectedItem);
        return selectedItem instanceof JsonStringReader
            ? ((JsonStringReader) selectedItem).getStringValue()
            : "";
    }

    @Override public final void onSuggestions(ArrayList<JsonStringReader> suggestions) {
        // A null list leaves the current suggestions in place.
        if (suggestions != null) {
            adapter.items = suggestions;
            adapter.notifyDataSetChanged();
        }
    }

    public final class SearchRunnable implements Runnable {

        private final String text;

        private EFAAutoCompleteTextView dependency
            = EFAAutoCompleteTextView.this;

        public SearchRunnable(String text) {
            this.text = text;
        }

        @Override public final void run() {
            // While the previous search is still running, this text is dropped, not queued. A
            // fresh task is built for each search instead of reusing the finished one.
            if (getSearchTask(dependency).finished) {
                dependency.searchTask
                    = new AutoCompleteTask(dependency.getContext(),
                        dependency
                );
                getSearchTask(dependency).execute(text);
            }
        }
    }
}
