/*
 * Shows a feedback screen in the activity's middle area, where the user picks one of four topic
 * buttons, types a message and sends it through an email app picked from a system chooser. The
 * label of the selected topic button becomes the mail subject, and the topic listeners keep
 * exactly one of the four buttons selected. The incoming state map is linked as the previous
 * screen's state, so both the close button and the back key return there through showPreviousView.
 * saveState records this screen's ID and mode so that a later screen can come back here.
 */
package com.jalreza.android.schedule.views;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedulelib.R;

import java.util.HashMap;
import java.util.regex.Pattern;

public class FeedbackFormView extends MiddleViewTemplate 
{
	private LayoutInflater inflater;
	private Button btnClose;
	private Button btnIdea;
	private Button btnProblem;
	private Button btnQuestion;
	private Button btnPraise;
	private Button btnSend;
	private EditText etEmail;
	private EditText etMessage;
	private ToggleButton tbNewsletter;
	
	/**
	 * Holds the label of the current topic; setupView overwrites it with the Idea button's text,
	 * so this initial value is never sent.
	 */
	private String subject = "0";
	/**
	 * Either "1" or "0", mirroring the newsletter toggle; only mTbNewsletterListener changes it.
	 */
	private String newsletter = "1";

	
	public FeedbackFormView(MainActivity act, HashMap<String, Object> hm)
	{
		// Uses screen ID 9 and the two-argument base constructor, which leaves mode at -1.
		super(act, 9); 
		
		// A map without a previous-bundle key is the calling screen's state, so it is wrapped as
		// the previous bundle of a fresh map. A map that already has that key is this screen's own
		// saved state and is adopted as it is.
		if (!hm.containsKey(GLOBAL_KEY_PREVIOUS_BUNDLE))
		{
			savedState = new HashMap<String, Object>();
			savedState.put(GLOBAL_KEY_PREVIOUS_BUNDLE, hm);
		} else {
			savedState = hm;
		}
		
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		/* inflate layout */
		mActivity.getLayoutMiddle().removeAllViews();
		// The middle container was emptied just above, so the inflated form becomes its only child
		// and is stretched to fill it.
		View middleLayout = inflater.inflate(MainActivity.getLayoutID(R.layout.feedback_form, R.layout.tablet_feedback_form), null);
		mActivity.getLayoutMiddle().addView(middleLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Must run after the layout is attached, because setupView looks up its widgets through
		// the activity.
		setupView();
	}
	
	private void setupView()
	{
		/* finding views */
		btnClose = (Button) mActivity.findViewById(R.id.btnFeedbackClose);
		btnIdea = (Button) mActivity.findViewById(R.id.btnFeedbackIdea);
		btnProblem = (Button) mActivity.findViewById(R.id.btnFeedbackProblem);
		btnQuestion = (Button) mActivity.findViewById(R.id.btnFeedbackQuestion);
		btnPraise = (Button) mActivity.findViewById(R.id.btnFeedbackPraise);
		btnSend = (Button) mActivity.findViewById(R.id.btnFeedbackSend);
		btnClose.setOnClickListener(mBtnCloseListener);
		btnIdea.setOnClickListener(mBtnIdeaListener);
		btnProblem.setOnClickListener(mBtnProblemListener);
		btnQuestion.setOnClickListener(mBtnQuestionListener);
		btnPraise.setOnClickListener(mBtnPraiseListener);
		btnSend.setOnClickListener(mBtnSendListener);
		// Idea is shown as selected from the start, and subject starts with its label to match.
		btnIdea.setSelected(true);
		subject = btnIdea.getText().toString();

		etEmail = (EditText) mActivity.findViewById(R.id.etFeedbackEmail);
		etMessage = (EditText) mActivity.findViewById(R.id.etFeedbackMessage);
		tbNewsletter = (ToggleButton)mActivity.findViewById(R.id.tbFeedbackNewsletter);
		// The toggle starts checked, which matches the initial newsletter value of "1".
		tbNewsletter.setChecked(true);
		tbNewsletter.setOnClickListener(mTbNewsletterListener);
	}
	
	/**
	 * Clears all four topic buttons; each topic listener calls this before selecting its own
	 * button, so only one stays highlighted.
	 */
	private void resetTopBarSelection()
	{
		btnIdea.setSelected(false);
		btnProblem.setSelected(false);
		btnQuestion.setSelected(false);
		btnPraise.setSelected(false);
	}

	private View.OnClickListener mBtnCloseListener = new View.OnClickListener()
	{
	 	public void onClick(View v) 
	 	{
	 		// Returns to the screen stored under the previous-bundle key; if no previous bundle
	 		// exists, nothing happens.
	 		showPreviousView();
	 	}
	};
	
	private View.OnClickListener mBtnIdeaListener = new View.OnClickListener()
	{
	 	public void onClick(View v) 
	 	{
	 		resetTopBarSelection();
	 		btnIdea.setSelected(true);
	 		subject = btnIdea.getText().toString();
	 	}
	};
	
	private View.OnClickListener mBtnProblemListener = new View.OnClickListener()
	{
	 	public void onClick(View v) 
	 	{
	 		resetTopBarSelection();
	 		btnProblem.setSelected(true);
	 		subject = btnProblem.getText().toString();
	 	}
	};
	
	private View.OnClickListener mBtnQuestionListener = new View.OnClickListener()
	{
	 	public void onClick(View v) 
	 	{
	 		resetTopBarSelection();
	 		btnQuestion.setSelected(true);
	 		subject = btnQuestion.getText().toString();
	 	}
	};
	
	private View.OnClickListener mBtnPraiseListener = new View.OnClickListener()
	{
	 	public void onClick(View v) 
	 	{
	 		resetTopBarSelection();
	 		btnPraise.setSelected(true);
	 		subject = btnPraise.getText().toString();
	 	}
	};
	
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
    .compile(
       "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
       "\\@" +
       "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
       "(" +
       "\\." +
       "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
       ")+"
   );
		
	/**
	 * Uses matches(), so the whole string must fit the pattern, not just part of it.
	 */
	private boolean checkEmail(String email) {
	    return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	
	private View.OnClickListener mBtnSendListener = new View.OnClickListener()
	{
	 	public void onClick(View v) 
	 	{
	 		/* message problem */
	 		String messageString = etMessage.getText().toString();
	 		// Only the empty string matches "", so a message made only of spaces passes this check
	 		// and is sent.
	 		if (messageString.matches(""))
	 		{
	 			AlertDialog ad = new AlertDialog.Builder(mActivity).create();
	 	        ad.setMessage(mActivity.getString(R.string.feedback_message_problem));
	 	        ad.setCancelable(true);
	 	        ad.setCanceledOnTouchOutside(true);
	 	        // Closes the alert only; the form keeps its contents so the user can add a
	 	        // message.
	 	        ad.setButton("OK", new DialogInterface.OnClickListener() {
	 	            public void onClick(DialogInterface dialog, int which) {
	 	               dialog.cancel();
	 	            }
	 	        });
	 	        ad.show();
	 	        return;
	 		}
	 		
	 		// ACTION_SENDTO with a mailto URI limits the choice to apps that handle that scheme.
	 		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@feedback.example", null));
	 		i.putExtra(Intent.EXTRA_SUBJECT, subject);
	 		i.putExtra(Intent.EXTRA_TEXT, etMessage.getText());
	 		
	 		try {
	 			// If no activity can take the intent, startActivity throws and a short toast is
	 			// shown instead.
	 			mActivity.startActivity(Intent.createChooser(i, "Send feedback"));
	 		} catch (ActivityNotFoundException ex) { 
	 			Toast.makeText(mActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();                                                                    
	 		}
	 	}
	};
	
	private View.OnClickListener mTbNewsletterListener = new View.OnClickListener()
	{
	 	public void onClick(View v) 
	 	{
	 		// Reads the state after the click has already flipped it, so checking sets newsletter
	 		// to "1" and unchecking sets it to "0".
	 		if (tbNewsletter.isChecked())
	 			newsletter = "1";
	 		else
	 			newsletter = "0";
	 	}
	};
	
	public void handleBackBtn()
	{	
		showPreviousView();
	}
	
	/**
	 * Runs when the screen goes away and hides the keyboard for whichever input field might have
	 * focus.
	 */
	public void onGone()
	{
		hideSoftKeyboard(etEmail);
		hideSoftKeyboard(etMessage);
	}
	
	/**
	 * Stores the screen ID and mode next to the previous-bundle link, so a later screen's
	 * showPreviousView can find this screen's ID.
	 */
	@Override
    public void saveState() {   	
   		savedState.put(GLOBAL_KEY_VIEW_ID, screen);
   		savedState.put(GLOBAL_KEY_MODE, mode);
    }
}
