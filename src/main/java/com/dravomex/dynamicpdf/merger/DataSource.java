package com.dravomex.dynamicpdf.merger;

public abstract class DataSource
{
	DataSource()
	{
	}
	
	public abstract ResourceSource open();

	/** Opens the source to load an object from it. */
	public ResourceSource getKey()
	{
		return open();
	}

	public static boolean enabled;
}
