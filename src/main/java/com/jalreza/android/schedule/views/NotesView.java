/*
 * Shows a text editor for the notes of one task and writes the edited text back into that task.
 * The constructor replaces the activity's middle layout with the notes layout and records the
 * incoming bundle and screen id in savedState. It then reads the task from the bundle and, on
 * large screens, moves the save action to the top bar. Either save control runs saveTextAndGoBack,
 * which stores the text and returns to the previous view. onGone hides the keyboard that
 * setupScreen opened.
 */
package com.jalreza.android.schedule.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalreza.android.schedule.MainActivity;
import com.jalreza.android.schedule.io.models.Task;
import com.jalreza.android.schedulelib.R;

import java.util.HashMap;

public class NotesView extends MiddleViewTemplate 
{
    private Task eventToEdit;
    private EditText edt;

    public NotesView(MainActivity activity, HashMap<String, Object> bundle) {
        super(activity, 10, - 1);

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Clearing the container first leaves the inflated notes layout as its only child, so the
        // findViewById lookups below resolve inside this screen.
        mActivity.getLayoutMiddle().removeAllViews();
        mActivity.getLayoutMiddle().addView(inflater.inflate(MainActivity.getLayoutID(R.layout.content_tasks_notes, R.layout.tablet_content_tasks_notes), null), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        savedState = new HashMap<String, Object>(2);
        // The caller's bundle is kept so saveTextAndGoBack can later flag it on large screens.
        savedState.put("PREVIOUS_BUNDLE", bundle);
        savedState.put("GLOBAL_KEY_VIEW_ID", screen);

        // Must run before setupScreen, which dereferences eventToEdit right away.
        readBundle(bundle);
        setupScreen();

        if (MainActivity.is_large_screen)
        {
            layoutTopPanel();
            setupTopPanel();
        }
    }

    @Override
    public void handleBackBtn() {
        showPreviousView();
    }

    public void readBundle(HashMap<String, Object> bundle)
    {
        // Precondition: the bundle holds a Task under this key; without it setupScreen fails when
        // it reads the task's notes.
        eventToEdit = (Task) bundle.get("TASKS_EDIT_KEY_EVENT");
    }

    private void setupScreen()
    {
        View btnSave = mActivity.getLayoutMiddle().findViewById(R.id.taskNotesTvSave);
        edt = (EditText) mActivity.getLayoutMiddle().findViewById(R.id.taskNotesEdt);
        // Null or empty notes both open as an empty editor.
        edt.setText(TextUtils.isEmpty(eventToEdit.event.notes) ? "" : eventToEdit.event.notes);
        edt.requestFocus();

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is opened together with the focus request and closed again in onGone.
        imm.showSoftInput(edt, InputMethodManager.SHOW_FORCED);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTextAndGoBack();
            }
        });
    }

    public void saveTextAndGoBack()
    {
        // Changes the shared Task object in place; nothing is persisted here, and the previous
        // screen sees the text through the same object.
        eventToEdit.event.notes = edt.getText().toString();

        if (MainActivity.is_large_screen)
        {
            HashMap<String, Object> prevState = (HashMap<String, Object>) savedState.get("PREVIOUS_BUNDLE");
            // Marks the caller's bundle so the previous screen knows it holds changes not yet
            // saved.
            prevState.put("TASKS_EDIT_KEY_HAS_NOT_SAVED_DATA", true);
        }

        showPreviousView();
    }

    private void setupTopPanel()
    {
        topPanelLabel.setVisibility(View.VISIBLE);
        topPanelLabel.setText(R.string.Notes);
        topPanelButtonRight.setImageResource(mActivity.getThemeAttribute(R.attr.btn_topbar_checkmark));
        topPanelButtonRight.setVisibility(View.VISIBLE);
        topPanelButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTextAndGoBack();
            }
        });

        // On large screens the top-bar checkmark replaces the in-layout save button and caption.
        mActivity.getLayoutMiddle().findViewById(R.id.taskNotesTvSave).setVisibility(View.GONE);
        mActivity.getLayoutMiddle().findViewById(R.id.taskNotesTvGlobalCaption).setVisibility(View.GONE);
    }

    @Override
    public void onGone() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the editor's window token, so this depends on setupScreen having assigned edt.
        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }
}
