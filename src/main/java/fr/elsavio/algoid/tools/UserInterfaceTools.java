/*
 * Static helpers for toasts, opening a URL in another app, and building several kinds of
 * AlertDialog: plain messages, confirmation, text entry, item lists, web pages, surveys, reminders
 * and custom views. Every dialog method creates an AlertDialog.Builder, sets a title or message
 * and an optional content view, attaches buttons whose handlers cancel the dialog and sometimes
 * call a caller-supplied listener, then shows it. displayError alone builds its dialog inside a
 * Runnable posted to a given Handler. The other methods build and show the dialog on the calling
 * thread. The listener interfaces declared here carry the user's answer back to the caller.
 */
package fr.elsavio.algoid.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import fr.elsavio.algoid.R;
import fr.elsavio.algoid.view.HelpView;

import java.util.List;

public class UserInterfaceTools 
{
	/**
	 * The private constructor prevents instances, since every member is static.
	 */
	private UserInterfaceTools()
	{
		super();
	}
	
	/**
	 * The int overloads take a string resource ID and the String overloads take literal text. The
	 * short and long variants differ only in how long the toast stays on screen.
	 */
	public static void toastShort(Context context, int textID)
    {
        Toast toast= Toast.makeText(context, textID, Toast.LENGTH_SHORT);
        toast.show();
    }

	public static void toastShort(Context context, String text)
    {
        Toast toast= Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

	public static void toastLong(Context context, int textID)
    {
        Toast toast= Toast.makeText(context, textID, Toast.LENGTH_LONG);
        toast.show();
    }

	public static void toastLong(Context context, String text)
    {
        Toast toast= Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }
    
    /**
     * Sends an ACTION_VIEW intent, so the system picks an app able to open the URI. startActivity
     * throws ActivityNotFoundException when no app can handle it.
     */
    public static void browse(Context context, String url)
    {
		Intent browser = new Intent(Intent.ACTION_VIEW);
		browser.setData(Uri.parse(url));
        context.startActivity(browser);
    }
    
	/**
	 * The error is logged right away on the calling thread. The dialog is built inside a Runnable
	 * posted to the handler, so it runs on that handler's thread.
	 */
	public static void displayError(final Context context, final Handler handler, final String message)
	{
		Log.e(context.getClass().getName(), String.format("AL error occured : %s !", message));

		handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);

				dialog.setTitle(R.string.dialog_title);
				dialog.setIcon(R.drawable.alert);
				// The message is shown after a fixed "Error occured :" prefix line.
				dialog.setMessage(String.format("Error occured :\n%s", message));
				
				dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
				{  
					public void onClick(DialogInterface dialog, int id) 
					{  
						dialog.cancel();
					}  
				});  				
				
				dialog.show();				
			}
		});
	}
    
	/**
	 * Shows the title and message with only a Cancel button and no icon.
	 */
	public static void alertDialog(Context context, int titleID, int messageId)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(context.getString(titleID));
		dialog.setMessage(context.getString(messageId));
		
		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int id) 
			{  
				dialog.cancel();
			}  
		});  				
		
        dialog.show();
	}
	
	/**
	 * Uses the fixed error title resource and the alert icon, so the caller supplies only the
	 * message.
	 */
	public static void errorDialog(Context context, int messageId)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(context.getString(R.string.dialog_error_title));
		dialog.setIcon(R.drawable.alert);
		dialog.setMessage(context.getString(messageId));
		
		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int id) 
			{  
				dialog.cancel();
			}  
		});  				
		
        dialog.show();
	}

	/**
	 * OK cancels the dialog and then calls the listener. Cancel only closes it. The listener is
	 * called without a null check, so it must not be null if OK can be pressed.
	 */
	public static void confirmDialog(Context context, int titleID, int messageId, final OnConfirmDialogOkClickListener listener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(context.getString(titleID));
		dialog.setMessage(context.getString(messageId));
		
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int id) 
			{  
				dialog.cancel();
				listener.onConfirmDialogClickOk(dialog);
			}  
		});  				

		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int id) 
			{  
				dialog.cancel();
			}  
		});  				
		
        dialog.show();
	}
	
	/**
	 * Listener interface which is issued when user validates a confirm dialog.
	 */
	public interface OnConfirmDialogOkClickListener
	{
		public void onConfirmDialogClickOk(DialogInterface dialog);
	}
	
	/**
	 * Listener interface for DialogInterface.OnClickListener which is issued when
	 * user validates a string dialog.
	 */
	public interface OnStringDialogOkClickListener
	{
		public void onStringDialogClickOk(DialogInterface dialog, String string);
	}

	/**
	 * Displays a dialog which allows user to edit/enter a string.
	 * @param context Dialog's parent context.
	 * @param value String initial value (pass "" or null for void value).
	 * @param titleID id of the dialog's title.
	 * @param messageId id of the dialog's message.
	 * @param inputType dialog's entry type.
	 * @param inputFilters filters applied to the entry.
	 * @param listener listener which is issued when user validates (using DialogInterface.OnClickListener.)
	 */
	public static void stringDialog(Context context, CharSequence value, int titleID, int messageId, int inputType, InputFilter[] inputFilters, final OnStringDialogOkClickListener listener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		// Declared final so the OK handler can read whatever the field holds at the moment of the
		// click, not the initial value.
		final EditText text= new EditText(context);
		text.setText(value);
		text.setInputType(inputType);
		text.setFilters(inputFilters);

		dialog.setTitle(context.getString(titleID));
		dialog.setMessage(context.getString(messageId));
		dialog.setView(text);
		
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int id) 
			{  
				dialog.cancel();
				// The EditText object still exists after cancel, so its text can still be read
				// here.
				listener.onStringDialogClickOk(dialog, text.getText().toString());
			}  
		});  				

		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int id) 
			{  
				dialog.cancel();
			}  
		});  				
		
		dialog.show();
	}

	/**
	 * The array resource supplies the items, and which is the tapped item's position in that
	 * array. A null listener simply makes a tap close the list.
	 */
	public static void listDialog(Context context, int titleID, int arrayId, final DialogInterface.OnClickListener listener) 
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(context.getString(titleID));

		dialog.setItems(arrayId, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// The listener runs before the dialog is cancelled, so it sees the dialog still
				// open.
				if (listener!=null)
					listener.onClick(dialog, which);
				dialog.cancel();
			}
		});
		
		dialog.show();
	}

	public static void listDialog(Context context, int titleID, List<String> names, final DialogInterface.OnClickListener listener) 
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(context.getString(titleID));

		// The list's order is kept in the array, so which indexes names directly. For example,
		// tapping the second entry gives which equal to 1.
		dialog.setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				if (listener!=null)
					listener.onClick(dialog, which);
				dialog.cancel();
			}
		});
		
		dialog.show();
	}

	/**
	 * Shows a HelpView loaded with the URL as the dialog body, with one OK button that closes it.
	 */
	public static void webDialog(Context context, int titleID, String url)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(context.getString(titleID));
		
		HelpView view= new HelpView(context);
		view.loadUrl(url);
		dialog.setView(view);
		
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int id) 
			{  
				dialog.cancel();
			}  
		});  				
		
		dialog.show();		
	}
	
    /**
     * Has no buttons and returns the shown dialog, so the caller must dismiss it. A ViewGroup
     * argument picks this overload over the View one, which adds a Cancel button.
     */
    public static AlertDialog viewDialog(Context context, int titleID, ViewGroup view)
    {
		AlertDialog.Builder dialog= new AlertDialog.Builder(context);

		dialog.setTitle(context.getString(titleID));
		dialog.setView(view);
				
		return dialog.show();
    }
    
	/**
	 * The positive button carries the againID caption and calls the listener before closing. The
	 * negative button carries the OK caption and only closes the dialog.
	 */
	public static void whatsNewDialog(Context context, int titleID, int againID, String url, final OnConfirmDialogOkClickListener listener)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(context.getString(titleID));
		
		HelpView view= new HelpView(context);
		view.loadUrl(url);
		dialog.setView(view);
		
		dialog.setPositiveButton(againID, new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int id) 
			{
				listener.onConfirmDialogClickOk(dialog);
				dialog.cancel();
			}  
		});  				

		dialog.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int id) 
			{  
				dialog.cancel();
			}  
		});  				
		
		dialog.show();		
	}
	
	/**
	 * Response listener interface for user Survey.
	 */
	public interface OnSurveyChoiceListener
	{
		public void onSurveyChoice(int choice);
	}

	/**
	 * User Survey dialog box.
	 * @param context parent Context.
	 * @param introID ressource ID of survey's intro message text.
	 * @param surveyID ressource ID of the validation button's caption.
	 * @param listener survey listener.
	 * @param responseIDs ressource ID of survey responses.
	 */
	public static void surveyDialog(Context context, int introID, int surveyID, final OnSurveyChoiceListener listener, int...responseIDs)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		LinearLayout view= new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		
		TextView intro= new TextView(context);
		intro.setText(context.getString(introID));
		intro.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		intro.setPadding(25, 15, 25, 15);
		view.addView(intro);
		
		final RadioGroup rg= new RadioGroup(context);
		view.addView(rg);
        for(int i=0; i<responseIDs.length; i++)
        {
        	RadioButton rb= new RadioButton(context);
        	rb.setText(context.getString(responseIDs[i]));
        	// The tag stores the button's position in responseIDs, which the listener receives as
        	// the choice. For responses {A, B, C}, picking B gives 1.
        	rb.setTag(i);
        	rg.addView(rb);
        }

		dialog.setView(view);

		dialog.setNeutralButton(surveyID, new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int id) 
			{  
				// getCheckedRadioButtonId returns -1 when nothing is selected, the lookup then
				// yields null, and the listener is skipped.
				final RadioButton item= (RadioButton) rg.findViewById(rg.getCheckedRadioButtonId());
				
				if (item != null)
				{
					listener.onSurveyChoice((Integer)item.getTag());
				}
				
				dialog.cancel();
			}  
		});  				
		
		dialog.show();		
	}

	/**
	 * User reminder dialog with given values and listeners.
	 * @param context Dialog's parent context.
	 * @param titleID the ressource ID of the dialog's title.
	 * @param introID the ressource ID of the dialog's message.
	 * @param okID the ressource ID of the "OK" button's caption.
	 * @param remindeID the ressource ID of the "Later" button's caption.
	 * @param neverID the ressource ID of the "Never" button's caption.
	 * @param okListener listener which is issued when user validates (using DialogInterface.OnClickListener.)
	 * @param neverListener listener which is issued when user asks never again for reminding (using DialogInterface.OnClickListener.)
	 */
	public static void reminderDialog(Context context, int titleID, int introID, int okID, int remindeID, int neverID, final OnConfirmDialogOkClickListener okListener, final OnConfirmDialogOkClickListener neverListener)
	{
		// Offers up to three buttons. OK calls okListener and closes, the "later" button only
		// closes, and an optional "never" button calls neverListener and closes.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(context.getString(titleID));
		
		TextView textView= new TextView(context);
		textView.setText(introID);
		textView.setPadding(25, 15, 25, 15);
		textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		dialog.setView(textView);

		dialog.setPositiveButton(okID, new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int id) 
			{
				okListener.onConfirmDialogClickOk(dialog);
				dialog.cancel();
			}  
		});  				

		dialog.setNeutralButton(remindeID, new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();
			}  
		});  				
		
		// Passing -1 as neverID leaves out the "never" button, and neverListener is then never
		// called and may be null.
		if(neverID != -1)
		{
			dialog.setNegativeButton(neverID, new DialogInterface.OnClickListener() 
			{  
				public void onClick(DialogInterface dialog, int id) 
				{  
					neverListener.onConfirmDialogClickOk(dialog);
					dialog.cancel();
				}  
			});  				
		}
		
		dialog.show();		
	}
	
    /**
     * Same as the ViewGroup overload but adds a Cancel button. The shown dialog is returned so the
     * caller can dismiss it from code.
     */
    public static AlertDialog viewDialog(Context context, int titleID, View view)
    {
		AlertDialog.Builder dialog= new AlertDialog.Builder(context);

		dialog.setTitle(context.getString(titleID));
		dialog.setView(view);

		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		{  
			public void onClick(DialogInterface dialog, int id) 
			{  
				dialog.cancel();
			}  
		});  				
		
		return dialog.show();
    }
}
