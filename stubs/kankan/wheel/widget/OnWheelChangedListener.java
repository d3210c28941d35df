// Stand-in for the kankan Android wheel widget (outside code served by no registry): the listener
// that WheelView.addChangingListener takes; app.wheel.SelectionHolder implements it.
package kankan.wheel.widget;

public interface OnWheelChangedListener {

	/** Called when the wheel's current item changes from oldValue to newValue. */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
