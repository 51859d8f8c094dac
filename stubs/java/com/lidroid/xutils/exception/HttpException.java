package com.lidroid.xutils.exception;

import java.io.IOException;

/**
 * Stands in for the xUtils library's HttpException: why a download failed.
 */
public class HttpException extends IOException {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
