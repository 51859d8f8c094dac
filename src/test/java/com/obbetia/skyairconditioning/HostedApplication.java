package com.obbetia.skyairconditioning;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.obbetia.service.SmartService;
import com.obbetia.util.MyApplication;

import org.robolectric.Robolectric;

/**
 * MyApplication as Android starts it. Robolectric runs no service on bindService, so the host's
 * part is done first: SmartService is created and its binder registered for bindService.
 */
public class HostedApplication extends MyApplication {

	public static SmartService service;

	@Override
	public void onCreate() {
		service = Robolectric.buildService(SmartService.class).create().get();
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, SmartService.class),
				service.onBind(new Intent("com.obbetia.service.SMART_SERVICE")));
		super.onCreate();
	}
}
