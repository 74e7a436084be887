package org.teleal.cling.support.playqueue.callback.tasks;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Delete media action
 * 
 * @see ActionCallback
 */
public final class DeleteMediaAction extends ActionCallback {

	/**
	 * Upnp action name: "DeleteMedia"
	 */
	public static final String ACTION_NAME = "DeleteMedia";

	/**
	 * Argument key: "ObjectID"
	 */
	public static final String OBJECT_ID_ARG = "ObjectID";

	/**
	 * Argument key: "MediaType"
	 */
	public static final String MEDIA_TYPE_ARG = "MediaType";

	/**
	 * Argument key: "Filter"
	 */
	public static final String FILTER_ARG = "Filter";

	/**
	 * Argument key: "FileID"
	 */
	public static final String FILE_ID_ARG = "FileID";

	/**
	 * Controller action constructor
	 */
	private DeleteMediaAction(ActionInvocation invocation,
								 ControlPoint controlPoint) {
		super(invocation, controlPoint);
	}

	private DeleteMediaAction(ActionInvocation invocation) {
		super(invocation);
	}

	/**
	 * Configures ActionInvocation with required input argumens.
	 *
	 * @param service
	 */
	private DeleteMediaAction(Service service) {
		// The instance value 0 is passed along, and the next overload falls back to all-null
		// inputs.
		this(new UnsignedIntegerFourBytes(0), service);
	}

	/**
	 * Configures ActionInvocation with required input argumens.
	 *
	 * @param service
	 */
	private DeleteMediaAction(UnsignedIntegerFourBytes serviceId,
	 Service service) {
		this(service, null, null, null, null);
	}

	/**
	 * Configures ActionInvocation with required input argumens.
	 * 
	 * @param service
	 * @param objectId
	 * @param mediaType
	 * @param filter
	 * @param fileId
	 */
	private DeleteMediaAction(Service service, String objectId, String mediaType,
										 String filter, String fileId) {
		// All four inputs are strings passed on unchanged, in the order ObjectID, MediaType,
		// Filter, FileID. There are no paging values.
		super(new ActionInvocation(service.getAction(ACTION_NAME)));

		// Input
		getActionInvocation().setInput(OBJECT_ID_ARG, objectId);
		getActionInvocation().setInput(MEDIA_TYPE_ARG, mediaType);
		getActionInvocation().setInput(FILTER_ARG, filter);
		getActionInvocation().setInput(FILE_ID_ARG, fileId);
	}

	/**
	 * Both callbacks are empty, so the outcome of the call is ignored.
	 */
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {

	}

	@Override
	public void success(ActionInvocation invocation) {

	}

}
