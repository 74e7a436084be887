/*
 * Cling action callback for the BrowseMedia UPnP action. The full constructor looks up the action
 * on the service and builds an invocation. It sets object ID, browse flag, media type and filter
 * as given, plus PerPage and Page as unsigned 32-bit values. The shorter constructors chain down
 * to it with null strings and zero paging.
 */
package org.teleal.cling.support.playqueue.callback.tasks;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Browse music action
 * 
 * @see ActionCallback
 */
public final class BrowseMediaAction extends ActionCallback {

	public static final String ACTION_NAME = "BrowseMedia";
	public static final String FILTER_ARG = "Filter";
	public static final String BROWSE_FLAG_ARG = "BrowseFlag";
	public static final String MEDIA_TYPE_ARG = "MediaType";
	public static final String OBJECT_ID_ARG = "ObjectID";
	public static final String PAGE_ARG = "Page";
	public static final String PER_PAGE_ARG = "PerPage";
	/**
	 * Name of an output argument; no constructor sets it as input.
	 */
	public static final String RESULT_ARG = "Result";
	private BrowseMediaAction(ActionInvocation invocation,
			ControlPoint controlPoint) {
		super(invocation, controlPoint);
	}

	private BrowseMediaAction(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}

	private BrowseMediaAction(Service service) {
		this(new UnsignedIntegerFourBytes(0), service);
	}

	private BrowseMediaAction(UnsignedIntegerFourBytes instanceId, Service service) {
		this(service, null, null, null, null, 0, 0);
	}
	
	private BrowseMediaAction(Service service, String objectId, String browseFlag, String mediaType,
			String filter, int perPage, int page) {
		super(new ActionInvocation(service.getAction(ACTION_NAME)));

		// Input
		getActionInvocation().setInput(OBJECT_ID_ARG,
				objectId);
		getActionInvocation().setInput(BROWSE_FLAG_ARG,
				browseFlag);
		getActionInvocation().setInput(MEDIA_TYPE_ARG,
				mediaType);
		getActionInvocation().setInput(FILTER_ARG,
				filter);
		// Negative perPage or page values do not fit the unsigned type.
		getActionInvocation().setInput(PER_PAGE_ARG,
				new UnsignedIntegerFourBytes(perPage));
		getActionInvocation().setInput(PAGE_ARG,
				new UnsignedIntegerFourBytes(page));
	
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {

	}

	@Override
	public void success(ActionInvocation invocation) {

	}

}
