package geox.geoindex.renderers;

import android.app.AlertDialog;
import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Span over an instruction icon in a question text: a tap shows the instruction in an alert.
 */
public class ClickableSpanWithAlertText extends ClickableSpan {
	private String text = null;
	private Context context = null;

	/**
	 * context has to be able to show a dialog, because onClick builds an AlertDialog with it.
	 */
	public ClickableSpanWithAlertText(String text, Context context) {
		this.text = text;
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		// The alert has no title, and OK only closes it.
		new AlertDialog.Builder(context)
				.setMessage(text)
				.setPositiveButton(android.R.string.ok, null)
				.create()
				.show();
	}
}
