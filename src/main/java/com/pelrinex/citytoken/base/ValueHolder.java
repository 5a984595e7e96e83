/*
 * Immutable wrapper around a single string set at construction.
 */
package com.pelrinex.citytoken.base;

public class ValueHolder {
	private String value;
	public ValueHolder(String value){
		this.value = value;
	}
	public String getValue(){
		return value;
	}
}
