/*
 * Checked exception that carries a message; toString returns only that message, with no class name
 * in front.
 */
package com.dalvara.lum.error;

public class PrivilegedRuntimeException extends Exception {
	private String message;
	
	public PrivilegedRuntimeException(String message){
		this.message = message;
	}
	
	public String toString(){
		return message;
	}

}
