package com.yl.hangzhoutransport;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: the app targets SDK 10, as its manifest says, where a service may be started by
 * its action alone, as the app starts its services; Robolectric refuses that at every SDK, so this
 * lets it through.
 * AppHost then builds the service that the manifest maps the action to.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowImplicitServiceIntents extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
