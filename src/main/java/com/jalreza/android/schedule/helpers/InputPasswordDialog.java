/*
 * A dialog that asks for a password and compares it with the stored "password_password" setting. A
 * match dismisses the dialog. A mismatch shows an alert with the incorrect-password message and
 * keeps the dialog open for another try.
 */
package com.jalreza.android.schedule.helpers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jalreza.android.schedule.data.Settings;
import com.jalreza.android.schedulelib.R;

public class InputPasswordDialog extends Dialog {

    private String correctPassword;
    private View btnOK;
    private EditText etPassword;
    private Context context;

    public InputPasswordDialog(Context context) {
        super(context);
        this.context = context;

        // Read once, at construction, so later changes to the stored password are not seen by this
        // dialog. If getObject returns null, the toString call throws.
        correctPassword = Settings.getInstance(this.getOwnerActivity()).getObject("password_password").toString();
        buildDialog();
    }

    private void buildDialog() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = mInflater.inflate(R.layout.dialog_type_password, null);

        etPassword = (EditText) dialogView.findViewById(R.id.etDialogPassword);
        btnOK = dialogView.findViewById(R.id.ibTabletPasswordDone);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dateValid())
                    dismiss();
                else
                    showAlertDialog(R.string.password_incorrect);
            }
        });

        setTitle(R.string.dialog_caption_Password);
        setContentView(dialogView);
    }

    /**
     * An exact, case-sensitive match against the stored value; empty input passes only if the
     * stored password is also empty.
     */
    private boolean dateValid() {
        String pass = etPassword.getText().toString();
        return correctPassword.equals(pass);
    }

    /**
     * The alert's OK button has no action of its own; AlertDialog closes itself when one of its
     * buttons is clicked.
     */
    private void showAlertDialog(int resID) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.create();
        dialog.setMessage(context.getString(resID));
        dialog.setPositiveButton(context.getString(R.string.dlg_ok_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dialog.show();
    }
}
