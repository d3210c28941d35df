package unnamed;

import android.content.DialogInterface;

import com.cyviria.my.traq.ActLocalizationBottom.LocalizationCancelTask;

/**
 * Cancels the localization task when the dialog button is pressed, passing true so a running task
 * may be interrupted.
 */
public final class CancelOnClickListener implements DialogInterface.OnClickListener {
  private LocalizationCancelTask task;

  public CancelOnClickListener(LocalizationCancelTask localizationcanceltask)
  {
    task = localizationcanceltask;
  }

  public void onClick(DialogInterface dialoginterface, int i)
  {
    task.cancel(true);
  }
}
