/*
 * Declares one setter through which an adapter is handed a ResourceManager together with a
 * ResourceManagerActivity.ResourceInterface.
 */
package com.dranorio.special.pad.adapter;

import com.dranorio.special.pad.activity.ResourceManagerActivity;
import com.dranorio.special.pad.manager.ResourceManager;

public interface ThemeDownloadAdapterInterface {
	public void setDownloadManager(ResourceManager mOtherDownMager,ResourceManagerActivity.ResourceInterface resourceInterface);
}
