/*
 * Unchecked exception that only carries a message string.
 */
package com.daltalia.exception;

/**
 * 自定义异常类
 */
public class UserStateException extends RuntimeException{

	private static final long serialVersionUID = 1L;

	public UserStateException(String message){
		super(message);
	}

}
