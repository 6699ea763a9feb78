/*
 * Builds a login dialog with email and password fields from a layout, taking its context and title
 * text from the given MiddleViewTemplate's activity. The OK button reads both fields and passes
 * them to areFieldsValid, which shows a centred toast for the first problem it finds; Cancel
 * dismisses the dialog.
 */
package com.jalreza.android.schedule.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalreza.android.schedule.views.MiddleViewTemplate;
import com.jalreza.android.schedulelib.R;

import java.util.regex.Pattern;

public class CloudSyncLoginDialog extends Dialog
{
	private MiddleViewTemplate middleView;
	private EditText		   etEMail;
	private EditText		   etPassword;
	private View			   btnOK;
	private View			   btnCancel;
	private Context			   context;
	
	
	public CloudSyncLoginDialog(MiddleViewTemplate middleView)
	{
		super(middleView.getActivity());

        this.middleView = middleView;
        buildDialog();
	}
	
	
	private void buildDialog() 
	{ 
		// Stored here because areFieldsValid later uses it to build toasts, so it must be set
		// before any button can be clicked.
		context = middleView.getActivity();
		LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = lf.inflate(R.layout.dialog_cloud_sync_login, null);
        etEMail = (EditText)layout.findViewById(R.id.etDialogCloudSyncLoginEmail);
        etPassword = (EditText)layout.findViewById(R.id.etDialogCloudSyncLoginPassword);
        btnOK = layout.findViewById(R.id.btnDlgCloudSyncLoginOk);
        btnCancel = layout.findViewById(R.id.btnDlgCloudSyncLoginCancel);

        btnOK.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String email = etEMail.getText().toString();
				String password = etPassword.getText().toString();
				
				if (areFieldsValid(email, password))
				{
                
				}
			}
		});
        
        btnCancel.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View paramView) 
			{
				dismiss();
			}
		});
								
		setTitle(middleView.getActivity().getString(R.string.settings_login));
		setContentView(layout);			

		setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				// nothing to do when the dialog is cancelled.
			}
		});
	}
	
	
	/**
	 * Checks that email and password are correct.
	 * @param email - text of the email field.
	 * @param password - text of the password field.
	 * @return true if the fields are valid.
	 */
	private boolean areFieldsValid(String email, String password)
	{
		Toast toast;
		boolean flag = false;
		String EMAIL_PATTERN = "\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b";

		// Checks run in order and stop at the first failure, so only one message shows: empty
		// email, then bad format, then empty password.
		if (email.length() == 0)
		{
			toast= Toast.makeText(context.getApplicationContext(), R.string.Enter_email, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if(Pattern.matches(EMAIL_PATTERN, email)==false)
		{
			toast= Toast.makeText(context.getApplicationContext(), R.string.Invalid_email, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if(password.length() == 0)
		{	
			// The password is only checked for being non-empty; no length or content rules apply.
			toast= Toast.makeText(context.getApplicationContext(), R.string.Enter_password, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else
		{
			flag = true;
		}
		
		return flag;
	}
	
	
}
