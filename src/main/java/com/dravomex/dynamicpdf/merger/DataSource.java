package com.dravomex.dynamicpdf.merger;

public abstract class DataSource
{
	DataSource()
	{
	}
	
	public abstract ResourceSource open();

	public static boolean enabled;
}
