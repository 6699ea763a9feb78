/*
 * Tablet version of the set-password dialog, with a translucent theme and no title: the user types
 * a password twice to turn protection on. Set runs dateValid, and only on success puts the enabled
 * flag and the password into Settings, saves them, logs an analytics event, checks the caller's
 * toggle and dismisses. The Cancel button and a system cancel both run resetPassword, which stores
 * the disabled flag and unchecks the toggle.
 */
package com.jalreza.android.schedule.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedule.views.MiddleViewTemplate;
import com.jalreza.android.schedulelib.R;

public class TabletSetPasswordDialog extends Dialog {
	private MiddleViewTemplate middleView;
	/**
	 * The caller's toggle; this dialog sets its checked state from the outcome.
	 */
	private ToggleButton tbPassword;
	private EditText etPassword;
	private EditText etPasswordConfirm;
	private View btnOK;
	private View btnCancel;
	private Context context;

	public TabletSetPasswordDialog(final MiddleViewTemplate v, final ToggleButton tbpassword) {
		super(v.getActivity(), R.style.Theme_Dialog_Translucent);
		middleView = v;
		tbPassword = tbpassword;

		buildDialog();
	}

	private void buildDialog() {
		context = middleView.getActivity();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.tablet_dialog_set_password, null);
		etPassword = (EditText) dialogView.findViewById(R.id.etDialogPassword);
		etPasswordConfirm = (EditText) dialogView.findViewById(R.id.etDialogPasswordConfirm);

		// Set
		btnOK = dialogView.findViewById(R.id.btnDlgPasswordSet);
		// Cancel
		btnCancel = dialogView.findViewById(R.id.btnDlgPasswordCancel);

		// Invalid input keeps the dialog open, since dateValid has already shown the reason in a
		// toast.
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dateValid()) {
					Settings settings = Settings.getInstance(getOwnerActivity());
					settings.dict.put("password_enabled", true);
					settings.dict.put("password_password", etPassword.getText().toString());
					settings.save();
					FlurryAgent.logEvent("settings_password_on");

					tbPassword.setChecked(true);
					TabletSetPasswordDialog.this.dismiss();
				}
			}
		});

		// dismiss does not invoke the cancel listener, so the reset is called directly here.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetPassword();
				TabletSetPasswordDialog.this.dismiss();
			}
		});

		// Has to precede setContentView, because Android throws if a window feature is requested
		// after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(dialogView);
		setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				System.out.println("on Cancel");
				resetPassword();
			}
		});
	}

	/**
	 * Leaves any stored password string untouched; only the enabled flag changes.
	 */
	private void resetPassword() {
		Settings settings = Settings.getInstance(getOwnerActivity());
		settings.dict.put("password_enabled", false);
		settings.save();
		tbPassword.setChecked(false);
	}

	/**
	 * Checks run in order: empty password, empty confirmation, then mismatch; the first failure
	 * shows a centred long toast and returns false. For example, "abc" and "" fails on the
	 * confirmation, while "abc" twice returns true.
	 */
	private boolean dateValid() {
		boolean valid = false;
		String pass = etPassword.getText().toString();
		String passConfirm = etPasswordConfirm.getText().toString();
		if (pass.length() == 0) {
			Toast toast = Toast.makeText(context.getApplicationContext(), R.string.Enter_password, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else if (passConfirm.length() == 0) {
			Toast toast = Toast.makeText(context.getApplicationContext(), R.string.Enter_confirm_pass, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);

			toast.show();
		} else if (!passConfirm.equals(pass)) {
			Toast toast = Toast
					.makeText(context.getApplicationContext(), R.string.password_not_match_msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			valid = true;
		}

		return valid;
	}
}
