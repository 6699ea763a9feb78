/*
 * Wraps an action dictionary read from a source PDF so it can be written back under the A key and
 * inspected for its kind. draw copies the dictionary unchanged, while getActionType scans it on
 * demand and maps a numeric name code to an ImportedActionType constant.
 */
package com.dravomex.dynamicpdf.merger;

import com.dravomex.dynamicpdf.Action;
import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * Represents an action that is defined for outlines,
 * annotations, or bookmarks.
 */
public class ImportedAction extends Action {

    /**
     * Stays null until a scan finds a recognised code and is never reset, so a later scan with no
     * match keeps the previous value.
     */
    private ImportedActionType actionType;
    private DictionaryObject actionData;

    public ImportedAction(DictionaryObject action){
        actionData = action;
    }

    /**
     * Walks every entry, but only an entry with key number 19 counts, and if several occur the
     * last one wins; its value is cast to NameObject, so a value of another type throws
     * ClassCastException.
     */
    private void determineActionType(){
        DictionaryEntry entry;
        NameObject value = null;
        for(entry = actionData.getFirstEntry(); entry != null; entry = entry.getNext()){
            switch(entry.getKey().getNumber()){
                case 19:
                    value =(NameObject)entry.getValue();
                break;
            }
        }
        // Each listed name number maps to exactly one constant; an unlisted number leaves
        // actionType unchanged.
        if(value != null){
            switch(value.getNumber()){
                case 2028847:
                    actionType = ImportedActionType.GO_TO;
                    break; 
                case 129846226:
                    actionType = ImportedActionType.GO_TO_REMOTE;
                    break;
                case 129846213:
                    actionType = ImportedActionType.GO_TO_EMBEDDED;
                    break;
                case 210197387:
                    actionType = ImportedActionType.LAUNCH;
                    break;
                case 346237253:
                    actionType = ImportedActionType.THREAD;
                    break;
                case 87177:
                    actionType = ImportedActionType.URI;
                    break;
                case 331307940:
                    actionType = ImportedActionType.SOUND;
                    break;
                case 230648421:
                    actionType = ImportedActionType.MOVIE;
                    break;
                case 2267429:
                    actionType = ImportedActionType.HIDE;
                    break;
                case 243718500:
                    actionType = ImportedActionType.NAMED;
                    break;
                case 667736004:
                    actionType = ImportedActionType.SUBMIT_FORM;
                    break;
                case 311281113:
                    actionType = ImportedActionType.RESET_FORM;
                    break;
                case 1034229459:
                    actionType = ImportedActionType.IMPORT_DATA;
                    break;
                case 692974695:
                    actionType = ImportedActionType.JAVA_SCRIPT;
                    break;
                case 349703058:
                    actionType = ImportedActionType.SET_OCG_STATE;
                    break;
                case 306475719:
                    actionType = ImportedActionType.RENDITION;
                    break;
                case 348789683:
                    actionType = ImportedActionType.TRANSITION;
                    break;
                case 65524356:
                    actionType = ImportedActionType.GO_TO_3DVIEW;
                    break;
            }
        }
    }

    @Override
    public void draw(DocumentWriter writer) {
        // Writes the A key and then the stored dictionary as it is, including entries that
        // determineActionType ignores.
        writer.writeName((byte)'A');
        this.actionData.draw(writer);

    }

    /**
     * Get the action type.
     * 
     * @return The ImportedActionType for this action.
     */
    public ImportedActionType getActionType() {
        // The scan runs again on every call; a null actionData skips it and returns the current
        // actionType, which is null on a fresh object.
        if(actionData != null){
            this.determineActionType();
        }
        return actionType;
    }
    


}
