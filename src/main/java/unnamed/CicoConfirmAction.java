/*
 * Adapts a ConfirmAction so that confirming passes the stored ActCico to
 * ActCico.onLocalizationConfirmed.
 */
package unnamed;

import com.cyviria.my.traq.ActCico;
import com.cyviria.my.traq.ActLocalizationBottom;

public final class CicoConfirmAction implements ActLocalizationBottom.ConfirmAction {
  private ActCico cico;

  public CicoConfirmAction(ActCico cico)
  {
    this.cico = cico;
  }

  /**
   * Leaves cico null, and onConfirm then passes that null on.
   */
  public CicoConfirmAction() {}

  @Override
  public final void onConfirm()
  {
    ActCico.onLocalizationConfirmed(this.cico);
  }
}
