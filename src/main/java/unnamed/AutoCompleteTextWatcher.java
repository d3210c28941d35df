package unnamed;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import com.cyviria.my.traq.utils.EFAAutoCompleteTextView;

/**
 * This TextWatcher is assigned to an {@link EFAAutoCompleteTextView} object and allows it to
 * listen to changes and to start a delayed search.
 */
public final class AutoCompleteTextWatcher implements TextWatcher {
	private EFAAutoCompleteTextView view;
	private EFAAutoCompleteTextView.SearchRunnable pendingSearch;
	private Handler handler;
	private boolean changed;

	public AutoCompleteTextWatcher(EFAAutoCompleteTextView view) {
		this.view = view;
		changed = false;
	}

	@Override
	public final void onTextChanged(CharSequence chars, int p1, int p2, int p3) {
		// Set on the first edit and never reset, so after that every later edit triggers a search.
		changed = true;
	}

	@Override
	public final void beforeTextChanged(CharSequence charSequence, int start, int end, int posDelta) { }

	@Override
	public final void afterTextChanged(Editable editable) {
		if (changed) {
			// just stop pending requests
			EFAAutoCompleteTextView.getSearchTask(view).cancel(true);
			if (handler != null) {
				// Removing the pending runnable debounces typing: only the last edit within the
				// delay starts a search.
				handler.removeCallbacks(pendingSearch);
			}

			// fetch new requests asynchronously
			if (editable.length() > 3) {
				handler = new Handler();
				pendingSearch = view.new SearchRunnable(editable.toString());
				handler.postDelayed(pendingSearch, EFAAutoCompleteTextView.getDelayMillis());
			}
		}
	}
}
