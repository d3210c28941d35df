/*
 * On each timer run, hands the held ActCico to the static ActCico.onTimerTick callback.
 */
package unnamed;

import com.cyviria.my.traq.ActCico;

import java.util.TimerTask;

public final class CicoRefreshTask extends TimerTask {
	private ActCico cico;
	
	public CicoRefreshTask(ActCico cico)
	{
		this.cico = cico;
	}
	
	@Override
	public final void run() {
		ActCico.onTimerTick(cico);
	}
}
