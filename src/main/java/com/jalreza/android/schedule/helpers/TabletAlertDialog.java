/*
 * Builds a title-less, full-screen dialog that shows a title, a message and one or two buttons,
 * and reports the user's choice as a boolean. The constructor inflates and installs the layout, so
 * the text setters can be called right after construction. setPositiveButton and setNegativeButton
 * each attach a handler that sends true or false to the listener from setDialogResult and then
 * dismisses the dialog. The listener is read only when a button is clicked, so it can be
 * registered before or after the buttons are set up.
 */
package com.jalreza.android.schedule.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedulelib.R;

public class TabletAlertDialog extends Dialog {
	
    private View btnOK;
    private View btnCancel;
    private View alertDialogView;
    private int messageID;
    private TextView tvTitle;
    private TextView tvMessage;
    private Context context;
    
    private boolean callbackValue;

    public interface AlertDialogListener {
    	public void onClick(boolean value);
    }

    private AlertDialogListener mListener;
    
    /**
     * A message ID of 0 leaves the layout's own message text in place. The no-title feature is
     * requested before buildDialog calls setContentView, because Android accepts window features
     * only before content is set.
     */
    public TabletAlertDialog(final Context context, int message) {
        super(context, R.style.Theme_Dialog_Translucent);
        messageID = message;
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        buildDialog();
    }
    
    private void buildDialog() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	alertDialogView = inflater.inflate(R.layout.tablet_dialog_alert, null);
        tvTitle = (TextView) alertDialogView.findViewById(R.id.tvTabletAlertTitle);
        tvMessage = (TextView) alertDialogView.findViewById(R.id.tvTabletAlertMessage);
        // 0 is never a valid resource ID, so it is used to mean "no message given".
        if(messageID !=0){
        tvMessage.setText(messageID);
        }
        // ok
        btnOK = alertDialogView.findViewById(R.id.btnTabletAlertOk);
        btnCancel = alertDialogView.findViewById(R.id.btnTabletAlertCancel);
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(alertDialogView);
    }

    /**
     * The OK button has no click handler until this is called. If no listener has been registered,
     * a click only dismisses the dialog.
     */
    public void setPositiveButton(int messageID) {
    	((Button) btnOK).setText(messageID);
        btnOK.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		callbackValue = true;
        		if(mListener!=null)
        			mListener.onClick(callbackValue);
        		TabletAlertDialog.this.dismiss();
        	}
        });
    }

    /**
     * This shows the cancel button and divider. It also gives OK the theme's left-button selector
     * through MainActivity.getThemeAttribute, so the context passed to the constructor must be a
     * MainActivity before this is called.
     */
    public void setNegativeButton(int messageID) {
    	btnCancel.setVisibility(View.VISIBLE);
    	btnOK.setBackgroundResource(((MainActivity)context).getThemeAttribute(R.attr.tab_popup_btn_left_selector));
    	View divider = alertDialogView.findViewById(R.id.ivDivider);
    	divider.setVisibility(View.VISIBLE);
    	
    	((Button) btnCancel).setText(messageID);
        btnCancel.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// false marks the negative choice, as opposed to true from OK.
        		callbackValue = false;
        		if(mListener!=null)
        			mListener.onClick(callbackValue);
        		TabletAlertDialog.this.dismiss();
        	}
        });
    }

	public void setAlertTitle(int id) {
		tvTitle.setText(id);
	}
	
	public void setAlertTitle(String title) {
		tvTitle.setText(title);
	}
	public void setAlertMessage(String mess) {
		tvMessage.setText(mess);
	}

    /**
     * The stored listener is looked up on each click, so replacing it takes effect for the next
     * click.
     */
    public void setDialogResult(final AlertDialogListener listener) {
        mListener = listener;
    }
}
