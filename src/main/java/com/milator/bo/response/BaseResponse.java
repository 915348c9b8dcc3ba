/*
 * Generic wrapper whose single data field holds a typed response payload.
 */
package com.milator.bo.response;

public class BaseResponse<T> {

	public T data;

}
