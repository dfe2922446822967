/*
 * Single-method callback contract that receives an Exception for handling.
 */
package com.dravanix.server.manager.event;

@FunctionalInterface
public interface IEventExceptionHandler {
	
	public void 	handleException(Exception e);	
}
