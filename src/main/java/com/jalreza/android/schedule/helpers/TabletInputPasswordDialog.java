/*
 * Tablet-styled, title-less dialog that asks for the stored password and closes only when the
 * typed text matches it exactly. The expected password is read from Settings once, in the
 * constructor. A wrong entry leaves this dialog open and shows a TabletAlertDialog with an OK
 * button on top of it.
 */
package com.jalreza.android.schedule.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedulelib.R;

public class TabletInputPasswordDialog extends Dialog {
	private EditText etPassword;
	private View btnOK;
	private Context context;
	private String correctPassword;

	public TabletInputPasswordDialog(Context context) {
		super(context, R.style.Theme_Dialog_Translucent);
		this.context = context;
		Settings settings = Settings.getInstance(getOwnerActivity());
		// Read once here, so this dialog does not see a password changed after it was built.
		correctPassword = settings.getObject("password_password").toString();
		buildDialog();
	}

	private void buildDialog() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.tablet_dialog_type_password, null);
		etPassword = (EditText) dialogView.findViewById(R.id.etDialogPassword);
		btnOK = dialogView.findViewById(R.id.ibTabletPasswordDone);

		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dateValid()) {
					TabletInputPasswordDialog.this.dismiss();
				} else {
					showAlertDialog(R.string.password_incorrect);
				}
			}
		});

		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(dialogView);
	}

	/**
	 * Exact, case-sensitive match; for example, a stored "Abc" rejects a typed "abc".
	 */
	private boolean dateValid() {
		String pass = etPassword.getText().toString();
		return correctPassword.equals(pass);
	}

	private void showAlertDialog(int resID) {
		TabletAlertDialog dialog = new TabletAlertDialog(context, resID);
		dialog.setPositiveButton(R.string.dlg_ok_btn);
		dialog.show();
	}
}
