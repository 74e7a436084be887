/*
 * Cling action callback for the SetSpotifyPreset UPnP action. The service constructor looks up
 * that action on the given service, wraps it in a new invocation and sets the KeyIndex input from
 * its argument.
 */
package org.teleal.cling.support.playqueue.callback.info;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Set Spotify preset action
 */
public abstract class SpotifyPresetAction extends ActionCallback {

	/**
	 * Preset key index (default to 0)
	 */
	public int keyIndex = 0;

	private SpotifyPresetAction(ActionInvocation invocation) {
		super(invocation);
	}

	/**
	 * Control upnp invocation.
	 */
	private SpotifyPresetAction(ActionInvocation invocation,
			ControlPoint controlPoint) {
		super(invocation, controlPoint);
	}

	/**
	 * Configures ActionInvocation with required input argumens.
	 */
	private SpotifyPresetAction(Service service, int keyIndex) {
		this(new ActionInvocation(service.getAction("SetSpotifyPreset")));
		// KeyIndex is sent as an unsigned 32-bit value, so the int must not be negative.
		getActionInvocation().setInput("KeyIndex",
				new UnsignedIntegerFourBytes(keyIndex));
	}

}
