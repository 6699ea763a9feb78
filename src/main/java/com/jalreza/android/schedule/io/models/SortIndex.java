/*
 * Plain holder of an id, date, index and head id, with no behavior.
 */
package com.jalreza.android.schedule.io.models;

public class SortIndex {
    public int id;
    public long date;
    public int index;
    public int headId;
}
