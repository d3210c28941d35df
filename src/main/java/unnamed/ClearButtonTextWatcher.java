/*
 * Keeps a clearable auto-complete field's right-hand icon in step with its content. On every text
 * change it shows the clear icon when the field holds text and removes it when the field is empty.
 * The before and after callbacks do nothing, so all the work happens in onTextChanged.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.cyviria.my.traq.utils.ClearableAutoCompleteEditText;

public final class ClearButtonTextWatcher
  implements TextWatcher
{
  /**
   * The field whose icon this watcher switches; it is fixed when the watcher is built.
   */
  private ClearableAutoCompleteEditText editText;

  public ClearButtonTextWatcher(ClearableAutoCompleteEditText paramClearableAutoCompleteEditText)
  {
    this.editText = paramClearableAutoCompleteEditText;
  }

  @Override
  public final void afterTextChanged(Editable paramEditable)
  {
  }

  @Override
  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  @Override
  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    ClearableAutoCompleteEditText localClearableAutoCompleteEditText = this.editText;
    // The clear icon is shown only while there is text.
    localClearableAutoCompleteEditText.setCompoundDrawables(null, null, this.editText.getText().toString().equals("") ? null : ClearableAutoCompleteEditText.getClearIcon(this.editText), null);
  }
}
