/*
 * Dialog cancel listener that calls cancel(true) on the LocalizationTask it was built with. A
 * cancelled dialog therefore asks that task to cancel as well.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.ActLocalizationBottom.LocalizationTask;

public final class CancelOnCancelListener implements DialogInterface.OnCancelListener {
  private LocalizationTask task;

  public CancelOnCancelListener(LocalizationTask localizationcanceltask)
  {
    task = localizationcanceltask;
  }

  public void onCancel(DialogInterface dialoginterface)
  {
    task.cancel(true);
  }
}
