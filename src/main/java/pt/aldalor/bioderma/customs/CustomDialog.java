/*
 * Builds alert dialogs that take their message in the constructor and start non-cancelable by back
 * press or outside touch, so a button must close them. The setCustomListener methods just forward
 * to the standard button setters.
 */
package pt.aldalor.bioderma.customs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class CustomDialog extends AlertDialog.Builder {
	private Activity act;

	public CustomDialog(Activity act, String text) {
		super(act);
		this.act = act;
		setMessage(text);
		setCancelable(false);
	}

	public void setCustomListenerNeutral(String text, DialogInterface.OnClickListener listener) {
		setNeutralButton(text, listener);
	}

	public void setCustomListenerNegative(String text, DialogInterface.OnClickListener listener) {
		setNegativeButton(text, listener);
	}
	public void setCustomListenerPositive(String text, DialogInterface.OnClickListener listener) {
		setPositiveButton(text, listener);
	}
}
