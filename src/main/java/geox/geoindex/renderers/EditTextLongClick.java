/*
 * An EditText that lets the user set the special values "%DK%" or "%REF%" through a long-click
 * dialog and shows either one in bold. On every text change it asks a captured focus listener of a
 * known kind to revalidate. It draws a ruled line under each text line. When given two companion
 * TextViews, it mirrors numeric input into them as a grouped number and as words in the active
 * questionnaire's respondent language.
 */
package geox.geoindex.renderers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import geox.geoindex.R;
import geox.geoindex.utils.Consts;
import geox.geoindex.utils.NumberToArabic;
import geox.geoindex.utils.NumberToFrench;
import geox.geoindex.utils.listeners.BaseAllItemChangeListener;
import geox.geoindex.utils.listeners.EditTextWithCheckBoxChangeListener;
import geox.geoindex.utils.listeners.EditTextWithRadioButtonChangeListener;
import geox.geoindex.utils.listeners.TextInputChangeListenerForFocus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class EditTextLongClick extends EditText implements View.OnLongClickListener
{
  private AlertDialog alert = null;
  private boolean     isDK  = false;
  private boolean     isREF = false;

  /**
   * One span instance is reused: setting it again moves it, and removeSpan clears it.
   */
  private StyleSpan       span                       = new StyleSpan(android.graphics.Typeface.BOLD);
  private boolean         isGridElelemt              = false;
  /**
   * Captured only through setOnFocusChangeListener, and only when the listener is a
   * BaseAllItemChangeListener.
   */
  private BaseAllItemChangeListener focusListener    = null;

  private TextView        textViewForNumericInput       = null;
  private TextView        textViewForNumericInputByWord = null;

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
  {
	super.onTextChanged(text, start, lengthBefore, lengthAfter);
	if (text != null)
	{
	  // Flags are recomputed from the trimmed text, ignoring case; the bold span starts at 0 and
	  // covers the marker's length.
	  isDK = text.toString().trim().equalsIgnoreCase("%DK%");
	  isREF = text.toString().trim().equalsIgnoreCase("%REF%");
	  if (isDK)
	  {
		this.getEditableText().setSpan(span, 0, "%DK%".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	  } else
	  {
		if (isREF)
		{
		  this.getEditableText().setSpan(span, 0, "%REF%".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else
		{

		  this.getEditableText().removeSpan(span);
		}
	  }
	  // Only these three listener types are told to revalidate; a listener of any other type gets
	  // nothing.
	  if (focusListener instanceof TextInputChangeListenerForFocus)
	  {
		
		TextInputChangeListenerForFocus l = (TextInputChangeListenerForFocus) focusListener;
		l.revalidate();
	  } else
	  {
		if (focusListener instanceof EditTextWithRadioButtonChangeListener)
		{
		  
		  EditTextWithRadioButtonChangeListener l = (EditTextWithRadioButtonChangeListener) focusListener;
		  l.revalidate();
		} else
		{
		  if (focusListener instanceof EditTextWithCheckBoxChangeListener)
		  {
			EditTextWithCheckBoxChangeListener l = (EditTextWithCheckBoxChangeListener) focusListener;
			l.revalidate();
		  }
		}

	  }
	  setTextViewsForNumericInputs();
	}
  }

  @Override
  public void setText(CharSequence text, BufferType type)
  {
	super.setText(text, type);
	if (text != null)
	{  
	  isDK = text.toString().trim().equalsIgnoreCase("%DK%");
	  isREF = text.toString().trim().equalsIgnoreCase("%REF%");
	  if (isDK)
	  {
		this.getEditableText().setSpan(span, 0, "%DK%".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	  } else
	  {
		if (isREF)
		{
		  this.getEditableText().setSpan(span, 0, "%REF%".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	  }
	  setTextViewsForNumericInputs();
	}
  }

  @Override
  public void setOnFocusChangeListener(View.OnFocusChangeListener l)
  {
	// The listener is always installed. One of another type leaves any previously captured
	// focusListener unchanged.
	super.setOnFocusChangeListener(l);
	if (l instanceof BaseAllItemChangeListener)
	{
	  focusListener = (BaseAllItemChangeListener) l;
	}
  }

  public EditTextLongClick(Context context)
  {
	super(context);
	this.setOnLongClickListener(this);

	// Built once and reused on every long click: positive sets DK, negative sets REF, neutral just
	// closes.
	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	builder.setMessage(R.string.special_value).setCancelable(false)
	.setPositiveButton(R.string.DK, new DialogInterface.OnClickListener()
	{
	  public void onClick(DialogInterface dialog, int id)
	  {
		setDK_REF_NORMAL(true, false);
		dialog.cancel();
	  }
	}).setNegativeButton(R.string.REF, new DialogInterface.OnClickListener()
	{
	  public void onClick(DialogInterface dialog, int id)
	  {
		setDK_REF_NORMAL(false, true);
		dialog.cancel();
	  }
	}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
	{
	  public void onClick(DialogInterface dialog, int id)
	  {
		dialog.cancel();
	  }
	});

	alert = builder.create();
	// Lets a touch outside the dialog dismiss it.
	alert.setCanceledOnTouchOutside(true);

	// Allocated once so onDraw does not allocate on every frame.
	mRect = new Rect();
	mPaint = new Paint();
	mPaint.setStyle(Paint.Style.STROKE);
	mPaint.setColor(0x800000FF );

	// setHeight takes pixels, so the field is 100 px tall unless its layout overrides this.
	this.setHeight(100);
	this.setMinHeight(100);

  }

  public boolean onLongClick(View view)
  {
	alert.show();
	// True consumes the long click, so the default long-press handling does not also run.
	return true;
  }

  private void setDK_REF_NORMAL(boolean isDK, boolean isREF)
  {
	this.isDK = isDK;
	this.isREF = isREF;
	if (isDK)
	{
	  // setText triggers onTextChanged, which recomputes both flags and applies the bold span.
	  setText("%DK%");			
	} else
	{
	  if (isREF)
	  {
		setText("%REF%");			
	  }
	}
  }

  private Rect mRect;
  private Paint mPaint;


  // Draws a ruled line under each text line.
  @Override
  protected void onDraw(Canvas canvas) {

	  int count = getLineCount();
	  Rect r = mRect;
	  Paint paint = mPaint;

	  for (int i = 0; i < count; i++) {
		  // getLineBounds fills r and returns line i's baseline; the line goes 1 px below it
		  // across r's width.
		  int baseline = getLineBounds(i, r);

		  canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);
	  }
	  
	  // Called after the lines so the text is painted over them.
	  super.onDraw(canvas);
  }
  
  private String getTextForNumericInput()
  {
	  DecimalFormatSymbols symbols = null; 	  
	  String s = "";
	  
	  try{    
  	    // Unparseable text is logged and yields "". Example: "1234567.891" gives "1 234 567.89",
  	    // with at most two decimals and the locale's decimal separator.
  	    Double number = Double.parseDouble(getText().toString());
	    symbols = DecimalFormatSymbols.getInstance(); 
	    symbols.setGroupingSeparator(' ');
	    DecimalFormat formatter = new DecimalFormat("###,###.##",symbols);
	    s = formatter.format(number);
      }catch(Exception e){       
        Log.e("numberformattest",e.toString(), e);   
  	    
	  }
  	  	
	  return s;
  }
  
  private String getTextForNumericInputByWord()
  {
	  try{    
  	    // Only the integer part is spelled out (12.7 becomes 12). Returns "" for any other
  	    // language, and null when parsing or conversion throws.
  	    Double number = Double.parseDouble(getText().toString());
  	    
  	    try{
  			if (QuestionnaireRenderer.getActQuestionnaireRenderer().
						langManager.getRespLangString().trim().equalsIgnoreCase("en_en")) 
	        {
			  // The constructor sets state that the static convertToEnglish reads, and so does the
			  // ar_ar branch for convertToArabic. Only the integer part of the number is converted.
			  new NumberToArabic(new BigDecimal(number.longValue()), NumberToArabic.Currency.AED); 
		   	  return NumberToArabic.convertToEnglish();
	  	    } else
	  	    if (QuestionnaireRenderer.getActQuestionnaireRenderer().
							langManager.getRespLangString().trim().equalsIgnoreCase("fr_fr"))
	        {
		    	return NumberToFrench.convert(number.longValue());
		    } else
		    if (QuestionnaireRenderer.getActQuestionnaireRenderer().
							langManager.getRespLangString().trim().equalsIgnoreCase("ar_ar"))
	        {
			    new NumberToArabic(new BigDecimal(number.longValue()), NumberToArabic.Currency.AED);
		    	return NumberToArabic.convertToArabic();
		    } else
		    {
		    	return "";
		    }
		}catch(Exception e){       
	        Log.e("numberformattest",e.toString(), e);   
     	    
		}
      }catch(Exception e){       
        Log.e("numberformattest",e.toString(), e);   
  	    
	  }
  	  	
	  return null;
  }
  
  private void setTextViewsForNumericInputs()
  {
	  try{ 
	    // Empty text clears the number view and hides the words view. Any exception here is logged
	    // and swallowed.
	    if (textViewForNumericInput != null && getText().toString() != null && getText().toString().length()>0)
	    {			  
		  textViewForNumericInput.setText(getTextForNumericInput());
		  
		  String s = getTextForNumericInputByWord();
		  // Null hides the words view, while "" still shows it, just empty.
		  if (s != null)
		  {
		    textViewForNumericInputByWord.setText(s);
		    textViewForNumericInputByWord.setVisibility(View.VISIBLE);
		  }
		  else
		  {
		    textViewForNumericInputByWord.setVisibility(View.GONE);
		  }
	    } else if (textViewForNumericInput != null)
	    {
		  textViewForNumericInput.setText("");
		  textViewForNumericInputByWord.setVisibility(View.GONE);
	    }
  	  }catch(Exception e){       
        Log.e("numberformattest",e.toString(), e);   
	  }  	
  }
  
  public void setTextViewForNumericInput(TextView textViewForNumericInput, TextView textViewForNumericInputByWord)  
  {
	if (textViewForNumericInput != null)  
	{
	  // Only non-null views are resized, but both references are stored and refreshed at once to
	  // match the current text.
	  textViewForNumericInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,Consts.DEFAULT_TEXT_SIZE_SMALLER);
	}
	if (textViewForNumericInputByWord != null)  
	{
	  textViewForNumericInputByWord.setTextSize(TypedValue.COMPLEX_UNIT_DIP,Consts.DEFAULT_TEXT_SIZE_SMALLER);
	}
    this.textViewForNumericInput = textViewForNumericInput;
    this.textViewForNumericInputByWord = textViewForNumericInputByWord;	 
    setTextViewsForNumericInputs();
  } 
  
}
