/*
 * Checked exception that carries only a message text.
 */
package com.dalrevex.api;

/**
 * 加密机调用异常
 */
public class HSMException extends Exception {
	private static final long serialVersionUID = 1L;

	public HSMException(String message) {
		super(message);
	}
}
