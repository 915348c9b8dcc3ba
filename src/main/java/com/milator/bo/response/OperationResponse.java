/*
 * Carries a response's single success flag.
 */
package com.milator.bo.response;

public class OperationResponse {
	
	public boolean success;

}
