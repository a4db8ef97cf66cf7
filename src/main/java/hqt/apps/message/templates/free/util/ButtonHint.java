/*
 * Long-press listener that toasts the view's content description.
 */
package hqt.apps.message.templates.free.util;

import android.view.View;
import android.widget.Toast;

/**
 * Shows a button's hint, its content description, as a toast on a long press.
 */
public class ButtonHint implements View.OnLongClickListener {

	@Override
	public boolean onLongClick(View v) {
		Toast.makeText(v.getContext(), v.getContentDescription(), Toast.LENGTH_SHORT).show();
		// Returning true consumes the long press, so no ordinary click fires when the press ends.
		return true;
	}
}
