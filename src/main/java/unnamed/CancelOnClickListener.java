/*
 * Dialog click listener that calls cancel(true) on its LocalizationTask for any button, because
 * the button index i is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.ActLocalizationBottom.LocalizationTask;

public final class CancelOnClickListener implements DialogInterface.OnClickListener {
  private LocalizationTask task;

  public CancelOnClickListener(LocalizationTask localizationcanceltask)
  {
    task = localizationcanceltask;
  }

  public void onClick(DialogInterface dialoginterface, int i)
  {
    task.cancel(true);
  }
}
