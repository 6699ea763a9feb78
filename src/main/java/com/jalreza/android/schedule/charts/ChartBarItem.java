/*
 * Plain holder for one chart row: a label plus planned and actual percentages, each with its own
 * colour, read by the tablet bar list adapter.
 */
package com.jalreza.android.schedule.charts;

public class ChartBarItem {
	public String name;
	public int percentsPlanned;
	public int colorPlanned;
	public int percentsActual;
	public int colorActual;


	public ChartBarItem(String name, int percentsPlanned, int colorPlanned, int percentsActual, int colorActual) {
		this.name = name;
		this.percentsPlanned = percentsPlanned;
		this.colorPlanned = colorPlanned;
		this.percentsActual = percentsActual;
		this.colorActual = colorActual;
	}
}
