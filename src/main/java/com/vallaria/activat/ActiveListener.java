/*
 * Callback that receives an activation result as a JSON string.
 */
package com.vallaria.activat;

public interface ActiveListener {
   public void onActiveResult(String result);
}
