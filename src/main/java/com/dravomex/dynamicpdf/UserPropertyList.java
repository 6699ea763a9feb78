package com.dravomex.dynamicpdf;

import com.dravomex.dynamicpdf.io.DocumentWriter;

/**
 * The list of user properties.
 */
public class UserPropertyList extends AttributeType {
	
	/**
	 * the entries.
	 */
	private UserProperty[] entries = null;
	
	private static byte[] emptyName = new byte[]{'U', 's', 'e', 'r', 'P', 'r', 'o', 'p', 'e', 'r', 't', 'i', 'e', 's'};
	
	/**
	 * the current entry count.
	 */
	private int count = 0;
	
	/**
	 * Constructs a new user property list.
	 */
	public UserPropertyList() {
		entries = new UserProperty[2];
	}
	
	/**
	 * Appends a <code>UserProperty</code> entry to the list.
	 * @param entry the <code>UserProperty</code> entry.
	 */
	private void appendEntry(UserProperty entry){
		if(count==entries.length){
			UserProperty[] newEntries = new UserProperty[entries.length*2];
			System.arraycopy(entries, 0, newEntries, 0, entries.length);				
			this.entries = newEntries;
		}
		entries[count++] = entry;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getType() {
		return count;
	}
	
	/**
	 * Writes the user property list to the underlying document.
	 * @param documentWriter the document writer.
	 */
	@Override
	public void write(DocumentWriter documentWriter) {
		documentWriter.writeDictionaryOpen();
		documentWriter.writeName((byte) 79);
		documentWriter.writeName(emptyName);
		documentWriter.writeName((byte) 80);
		documentWriter.writeArrayOpen();
		for(int i=0; i<count; i++){
			entries[i].write(documentWriter);
		}
		documentWriter.writeArrayClose();
		documentWriter.writeDictionaryClose();
	}
	
	/**
	 * Adds a new number property entry to the list.
	 * @param name the property name.
	 * @param value the property value.
	 */
	public void add(String name, float value){
		appendEntry(new NumberUserProperty(name, value, null, false));
	}
	
	/**
	 * Adds a new number property entry to the list.
	 * @param name the property name.
	 * @param value the property value.
	 * @param prefix the property prefix.
	 */
	public void add(String name, float value, String prefix){
		appendEntry(new NumberUserProperty(name, value, prefix, false));
	}
	
	/**
	 * Adds a new number property entry to the list.
	 * @param name the property name.
	 * @param value the property value.
	 * @param prefix the property prefix.
	 * @param hidden hides the property.
	 */
	public void add(String name, float value, String prefix, boolean hidden){
		appendEntry(new NumberUserProperty(name, value, prefix, hidden));
	}
	
	/**
	 * Adds a new text property entry to the list.
	 * @param name the property name.
	 * @param value the property value.
	 */
	public void add(String name, String value){
		appendEntry(new TextUserProperty(name, value, null, false));
	}
	
	/**
	 * Adds a new text property entry to the list.
	 * @param name the property name.
	 * @param value the property value.
	 * @param prefix the property prefix.
	 */
	public void add(String name, String value, String prefix){
		appendEntry(new TextUserProperty(name, value, prefix, false));
	}
	
	/**
	 * Adds a new text property entry to the list.
	 * @param name the property name.
	 * @param value the property value.
	 * @param prefix the property prefix.
	 * @param hidden hides the property.
	 */
	public void add(String name, String value, String prefix, boolean hidden){
		appendEntry(new TextUserProperty(name, value, prefix, hidden));
	}
	
	/**
	 * Adds a new boolean property entry to the list.
	 * @param name the property name.
	 * @param value the property value.
	 */
	public void add(String name, boolean value){
		appendEntry(new BooleanUserProperty(name, value, null, false));
	}
	
	/**
	 * Adds a new boolean property entry to the list.
	 * @param name the property name.
	 * @param value the property value.
	 * @param prefix the property prefix.
	 */
	public void add(String name, boolean value, String prefix){
		appendEntry(new BooleanUserProperty(name, value, prefix, false));
	}
	
	/**
	 * Adds a new boolean property entry to the list.
	 * @param name the property name.
	 * @param value the property value.
	 * @param prefix the property prefix.
	 * @param hidden hides the property.
	 */
	public void add(String name, boolean value, String prefix, boolean hidden){
		appendEntry(new BooleanUserProperty(name, value, prefix, hidden));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public AttributeOwner getOwner() {
		return AttributeOwner.USERPROPERTIES;
	}
	
}
