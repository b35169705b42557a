/*
 * A checked exception that carries only a message, with no error code.
 */
package com.ixtaro.izzixoemapi32.izzix32;

public class Izzix32Exception extends Exception{
	public Izzix32Exception(final String msg){
		super(msg);
	}
}
