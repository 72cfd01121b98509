/*
 * Carries one socket response as an int, a string, a single payload item or a list of them. With
 * no constructor, each field starts as 0 or null until set.
 */
package com.lorneto.canak101okey.models;

import java.util.ArrayList;

public class SocketResponseItem 
{
	private int intValue;
	private String stringValue;
	private ArrayList<SocketResponseInnerItem> array;
	private SocketResponseInnerItem item;
	
	public int getIntValue() {
		return intValue;
	}
	
	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}
	
	public ArrayList<SocketResponseInnerItem> getArray() {
		return array;
	}
	
	public void setArray(ArrayList<SocketResponseInnerItem> array) {
		this.array = array;
	}
	
	public SocketResponseInnerItem getItem() {
		return item;
	}
	
	public void setItem(SocketResponseInnerItem item) {
		this.item = item;
	}
	
	public String getStringValue() {
		return stringValue;
	}
	
	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}
}
