package cz.quatano.trc.dialog;

/**
 * Simple interface for detection of dialog cancel events
 */
public interface OnCancelListener {
	/**
	 * Takes no arguments, so implementers get no request code and no dialog reference.
	 */
	void onCancel();
}
