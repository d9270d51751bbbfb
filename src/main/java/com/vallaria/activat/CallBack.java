/*
 * Callback interface that receives a single string result from a caller.
 */
package com.vallaria.activat;

public interface CallBack {
	public void execute(String result);
}
