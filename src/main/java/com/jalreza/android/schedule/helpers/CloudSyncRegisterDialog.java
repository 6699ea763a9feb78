/*
 * Builds a sign-up dialog with email, password and confirmation fields, taking its context and
 * title from the MiddleViewTemplate's activity. OK reads all three fields and closes the dialog
 * only when areFieldsValid accepts them; otherwise a centred toast names the first problem and the
 * dialog stays open. Cancel simply dismisses it.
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

public class CloudSyncRegisterDialog extends Dialog
{
	private MiddleViewTemplate middleView;
	private EditText		   etEMail;
	private EditText		   etPassword;
	private EditText		   etPasswordConfirm;
	private View			   btnOK;
	private View			   btnCancel;
	private Context			   context;
	
	
	public CloudSyncRegisterDialog(MiddleViewTemplate middleView)
	{
		super(middleView.getActivity());

        this.middleView = middleView;
        buildDialog();
	}
	
	
	private void buildDialog() 
	{ 
		// Saved for areFieldsValid, which builds its toasts from this context's application
		// context.
		context = middleView.getActivity();
		LayoutInflater lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = lf.inflate(R.layout.dialog_cloud_sync_register, null);

		etEMail = (EditText)layout.findViewById(R.id.etDialogCloudSyncEmail);
        etPassword = (EditText)layout.findViewById(R.id.etDialogCloudSyncPassword);
        etPasswordConfirm = (EditText)layout.findViewById(R.id.etDialogCloudSyncConfirm);
        btnOK = layout.findViewById(R.id.btnDlgCloudSyncOk);
        btnCancel = layout.findViewById(R.id.btnDlgCloudSyncCancel);

        btnOK.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				String email = etEMail.getText().toString();
				String password = etPassword.getText().toString();
				String passwordConfirm = etPasswordConfirm.getText().toString();

				// Failed validation leaves the dialog open, so the user can correct the fields
				// already typed.
				if (areFieldsValid(email, password, passwordConfirm))
				{
					dismiss();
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
								
		setTitle(middleView.getActivity().getString(R.string.dialog_cloud_sync_register));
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
	 * Checks that email and passwords are correct.
	 * @param email - text of the email field.
	 * @param password - text of the password field.
	 * @param passwordConfirm - text of the password confirm field.
	 * @return true if the fields are valid.
	 */
	private boolean areFieldsValid(String email, String password, String passwordConfirm)
	{
		Toast toast;
		boolean flag = false;
		String EMAIL_PATTERN = "\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b";

		// Only the first failing check shows a toast; the order is empty email, bad email format,
		// empty password, empty confirmation, then mismatch.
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
			toast= Toast.makeText(context.getApplicationContext(), R.string.Enter_password, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if(passwordConfirm.length() == 0)
		{
			toast= Toast.makeText(context.getApplicationContext(), R.string.Enter_confirm_pass, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else if (!passwordConfirm.equals(password))
		{
			toast= Toast.makeText(context.getApplicationContext(), R.string.password_not_match_msg, Toast.LENGTH_LONG);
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
