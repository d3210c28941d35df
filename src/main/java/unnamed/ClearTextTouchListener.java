/*
 * Empties a clearable auto-complete field when a touch is released over its clear icon, and hides
 * the icon at the same time. It always returns false, so the field still gets the event for its
 * usual focus and cursor handling.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.cyviria.my.traq.utils.ClearableAutoCompleteEditText;

public final class ClearTextTouchListener
  implements View.OnTouchListener
{
  private ClearableAutoCompleteEditText editText;

  public ClearTextTouchListener(ClearableAutoCompleteEditText paramClearableAutoCompleteEditText)
  {
    this.editText = paramClearableAutoCompleteEditText;
  }

  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // Index 2 of getCompoundDrawables is the right-hand drawable; while no icon is shown there,
    // nothing can be hit.
    if (this.editText.getCompoundDrawables()[2] == null)
      return false;
    // A release over the clear icon empties the field.
    if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP)
      if (paramMotionEvent.getX() > this.editText.getWidth() - this.editText.getPaddingRight() - ClearableAutoCompleteEditText.getClearIcon(this.editText).getIntrinsicWidth())
      {
        this.editText.setText("");
        // The drawables are cleared here directly, so the icon disappears even without relying on
        // any text listener.
        this.editText.setCompoundDrawables(null, null, null, null);
      }
    return false;
  }
}
