/*
 * Contract for sending one activity resource to the TV.
 */
package com.dranorio.special.pad.imp;

import com.dranorio.special.pad.data.bean.ActiveResource;

public interface PlayResourceToTvListener {
	void playResourceToTv(ActiveResource activeResource);
}
