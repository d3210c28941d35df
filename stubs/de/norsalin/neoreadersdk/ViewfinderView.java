// Stand-in for the NeoReader SDK's ViewfinderView (the scanner library, served by no registry): the
// camera view that decodes a code and reports it to its listener. There is no camera here: a test or
// a try hands over what the camera "sees" with show(code), or makes the scan give up with fail(reason);
// the running scanner (between startScanning and stopScanning) passes it on, a later one if none runs.
package de.norsalin.neoreadersdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ViewfinderView extends View {

	public interface Listener {
		void onCodeScanned(byte[] code);

		void onScanFailed(String reason);
	}

	private static byte[] pendingCode;
	private static String pendingReason;
	private static ViewfinderView running;

	private Listener listener;

	public ViewfinderView(Context context) {
		super(context);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void startScanning() {
		running = this;
		deliver();
	}

	public void stopScanning() {
		if (running == this) {
			running = null;
		}
	}

	/** The camera sees this code. */
	public static void show(byte[] code) {
		pendingCode = code;
		pendingReason = null;
		if (running != null) {
			running.deliver();
		}
	}

	/** The scan gives up for this reason. */
	public static void fail(String reason) {
		pendingCode = null;
		pendingReason = reason;
		if (running != null) {
			running.deliver();
		}
	}

	// Reported on the main thread, as a camera callback would be.
	private void deliver() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (running != ViewfinderView.this || listener == null || (pendingCode == null && pendingReason == null)) {
					return;
				}
				byte[] code = pendingCode;
				String reason = pendingReason;
				pendingCode = null;
				pendingReason = null;
				if (code != null) {
					listener.onCodeScanned(code);
				} else {
					listener.onScanFailed(reason);
				}
			}
		});
	}
}
