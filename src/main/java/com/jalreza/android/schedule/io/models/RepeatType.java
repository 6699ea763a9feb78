/*
 * Maps the integer ids kept in RecurrenceRule.repeatType to string resource ids for a singular
 * name and a plural unit name. getTypeFromId scans values() and returns NONE for any unknown id.
 * MONTHLY_DOW and MONTHLY_DOM share both string resources, so only their ids tell them apart.
 */
package com.jalreza.android.schedule.io.models;

import com.jalreza.android.schedulelib.R;

public enum RepeatType{
    NONE(-1, R.string.none, R.string.none),
    DAILY(0, R.string.daily, R.string.days),
    WEEKLY(1, R.string.weekly, R.string.weeks),
    MONTHLY_DOW(2,R.string.monthly, R.string.months),
    MONTHLY_DOM(3,R.string.monthly, R.string.months),
    YEARLY(4, R.string.annually, R.string.years);

    private int mTypeId;
    private int mTypeNameId;
    private int mPluralNameID;

    RepeatType(int typeId, int typeNameId, int pluralNameID) {
        mTypeId = typeId;
        mTypeNameId = typeNameId;
        mPluralNameID = pluralNameID;
    }

    public static RepeatType getTypeFromId(int id){
        for (RepeatType repeatType: values()) {
            if(repeatType.getTypeId() == id) return repeatType;
        }
        return RepeatType.NONE;
    }

    public int getTypeNameId(){
        return mTypeNameId;
    }

    public int getPluralNameID(){
        return mPluralNameID;
    }

    public int getTypeId(){
        return mTypeId;
    }
}
