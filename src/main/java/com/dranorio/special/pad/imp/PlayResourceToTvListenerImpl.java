/*
 * Sends an activity resource to the TV. It forwards the resource's JSON through the running
 * PadService if there is one, opens the external transmit activity for APP resources, and then
 * broadcasts the float-view expand action.
 */
package com.dranorio.special.pad.imp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.service.PadService;
import com.dranorio.special.pad.util.ZYPreference;

public class PlayResourceToTvListenerImpl implements PlayResourceToTvListener {

	private Context mContext;

	public PlayResourceToTvListenerImpl(Context context) {
		mContext = context;
	}

	@Override
	public void playResourceToTv(ActiveResource activeResource) {
		// PadService.instance is a static that can be null. In that case the command is dropped,
		// but the APP launch and the broadcast below still happen.
		if (PadService.instance != null) {
			PadService.instance.sendPadCommand2Tv(activeResource.toJsonStr());
		}

		if (activeResource.getResourceType() == ActiveResource.ResourceType.APP) {
			try {
				Intent intent = new Intent("com.vallaria.icontrol.client.ACTION_TRANSMIT");
				intent.putExtra("config_params", ZYPreference.getInstance(mContext).getServerHostJson());
				mContext.startActivity(intent);

			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, "缺少传屏组件", Toast.LENGTH_SHORT).show();
			}
		}
		mContext.sendBroadcast(new Intent("actcion_expand_floatview"));

	}
}
