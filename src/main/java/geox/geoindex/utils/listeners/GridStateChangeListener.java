/*
 * Opens and closes a grid question: when closed, the question layout is hidden and the text view
 * listing the chosen responses is shown, and when open the reverse. Clicks and WebView taps toggle
 * the state, and a checked selection closes it after a short delay. Every handled event also goes
 * through the base onChangeGrid, so the responses text can be refreshed.
 */
package geox.geoindex.utils.listeners;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import geox.geoindex.renderers.QuestionnaireRenderer;

import java.util.concurrent.Executor;

import tables.ResponseItem;

public class GridStateChangeListener extends BaseAllItemChangeListener implements View.OnTouchListener
{
	// =========================================================================
	// MEMBERS
	// =========================================================================
	private boolean			isClosed		= true;
	private LinearLayout	questionLayout	= null;
	private TextView		textViewResponses = null;
	/**
	 * Set by a WebView ACTION_DOWN, so that only an ACTION_UP following it toggles the grid; a
	 * touch on any other view clears it.
	 */
	private boolean			downMask		= false;

	// =========================================================================
	// METHODS
	// =========================================================================
	/**
	 * Constructor
	 * 
	 * @param viewer
	 *            // the viewer where the question layout is rendered
	 */
	public GridStateChangeListener(ResponseItem responseItem, QuestionnaireRenderer.QuestionnaireViewer viewer, long actTaskId, int actProject_id,
			LinearLayout questionLayout, TextView textViewResponses)
	{
		super(responseItem, viewer, actTaskId, actProject_id);
		this.questionLayout = questionLayout;
		this.textViewResponses = textViewResponses;
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		// The refresh runs before the toggle.
		setClosed(!isClosed);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		super.onCheckedChanged(buttonView, isChecked);
		
		// Unchecking only refreshes; the grid stays as it is.
		if (isChecked==true)
		{
			// close the grid shortly after a selection
			AsyncTask<Integer, Integer, Integer> asyncTask = new AsyncTask<Integer,Integer,Integer>()
			{
				@Override
				protected Integer doInBackground(Integer... params)
				{
					try
					{
						// Waits 400 ms off the UI thread; onPostExecute then runs on the UI
						// thread, where changing view visibility is allowed.
						Thread.sleep(400);
					} catch (InterruptedException e)
					{
					}
					return null;
				}
				@Override
				protected void onPostExecute(Integer result)
				{
					super.onPostExecute(result);
					setClosed(true);
				}
			};
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
			{
			    // On these versions plain execute uses a serial shared executor; this executor
			    // starts a new thread per task, so the delay is not queued behind other tasks.
			    asyncTask.executeOnExecutor(new Executor()
			    {
					@Override
					public void execute(Runnable command)
					{
						new Thread(command).start();					
					}
				}); 
			}
			else
			{
				asyncTask.execute();
			}
		}
	}

	public void changeCloseState()
	{
		setClosed(!isClosed());
	}

	/**
	 * Sets both views' visibility, so exactly one of the layout and the responses text shows.
	 */
	public void setClosed(boolean isClosed)
	{
		this.isClosed = isClosed;
		if (isClosed == true)
		{
			questionLayout.setVisibility(View.GONE);
			textViewResponses.setVisibility(View.VISIBLE);
		}
		else
		{
			questionLayout.setVisibility(View.VISIBLE);
			textViewResponses.setVisibility(View.GONE);
		}
	}

	public boolean isClosed()
	{
		return isClosed;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		Log.i("geoindex", "onTouch("+this.downMask+") ... " + v.getClass().getSimpleName());
		if (v instanceof WebView && event.getAction() == MotionEvent.ACTION_DOWN)
		{
			onChangeGrid();
			Log.i("geoindex", "onTouch ACTION_DOWN");
			this.downMask = true;
		}
		else if (v instanceof WebView && event.getAction() == MotionEvent.ACTION_UP && this.downMask)
		{
			onChangeGrid();
			Log.i("geoindex", "onTouch ACTION_UP");
			this.downMask = false;
			// A full tap on the WebView, down then up, toggles the grid once.
			setClosed(isClosed == true ? false : true);
		}
		else if (!(v instanceof WebView))
		{
			onChangeGrid();
			Log.i("geoindex", "onTouch false");
			this.downMask = false;
		}
		// Returning false leaves the event unconsumed, so the view's own touch and click handling
		// still runs.
		return false;
	}
}
