package org.velvoNo.helper;

import android.app.Activity;
import android.content.Intent;

/**
 * helper to facilitate applications purchase.
 *
 */
public interface IStoreHelper {
	/**
	 * get the application's license key.
	 * @return
	 */
	String getLicenceKey();
	
	/**
	 * if the app has a store info.
	 * @return
	 */
	boolean hasStoreInfo();
	
	/**
	 * if we donate the application.
	 * @return
	 */
	boolean hasDonate();
	
	/**
	 * initialize iap service.
	 */
	void initializeIap();
	
	/**
	 * do donation purchase.
	 * @param act
	 */
	void doDonationPurchase(Activity act);
	
	/**
	 * handle returned purchase result.
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * Registers a listener for purchase info changes; removeOnPusrcahseInfoChangedListener drops
	 * it again.
	 */
	void addOnPusrcahseInfoChangedListener(OnPurchaseInfoChangedListener listener);
	
	void removeOnPusrcahseInfoChangedListener(OnPurchaseInfoChangedListener listener);
	
	/**
	 * purchase callback.
	 *
	 */
	public static interface OnPurchaseInfoChangedListener {
		/**
		 * Receives the helper that changed, so one listener can serve several helpers.
		 */
		public void onPusrcahseInfoChangedListener(IStoreHelper helper);
	}
}
