/*
 * Contract for id-bearing, labelled items whose checked flag can be set or flipped.
 */
package com.jalreza.android.schedule.data;

public interface Checkable
{

	public int getId();

	public boolean isChecked();

	public void setChecked(boolean bIsChecked);

	public void toggleChecked();

	public String getLabel();

}
