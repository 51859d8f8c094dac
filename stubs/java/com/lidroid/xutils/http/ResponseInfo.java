package com.lidroid.xutils.http;

/**
 * Stands in for the xUtils library's ResponseInfo: the result of a finished request (for a
 * download, the file).
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
