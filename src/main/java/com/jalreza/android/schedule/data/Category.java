package com.jalreza.android.schedule.data;

/**
 * A category row of the older database (available_tasks_table): id, name, colour and sort key.
 */
public class Category {

	public int id;
	public String name;
	public int color;
	public int sortKey;

	public Category(int id, String name, int color, int sortKey) {
		this.id = id;
		this.name = name;
		this.color = color;
		this.sortKey = sortKey;
	}

	/**
	 * A category made without a sort key gets 0.
	 */
	public Category(int id, String name, int color) {
		this(id, name, color, 0);
	}

	public String getLabel() {
		return name;
	}
}
