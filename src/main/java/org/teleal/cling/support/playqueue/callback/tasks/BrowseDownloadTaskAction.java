package org.teleal.cling.support.playqueue.callback.tasks;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Browse download queue action
 * 
 * @see ActionCallback
 */
public final class BrowseDownloadTaskAction extends ActionCallback {

	/**
	 * Upnp action name: "BrowseDownloadTask"
	 */
	public static final String ACTION_NAME = "BrowseDownloadTask";

	/**
	 * Argument key: "TaskContext"
	 */
	public static final String TASK_CONTEXT_ARG = "TaskContext";

	/**
	 * Argument key: "Page"
	 */
	public static final String PAGE_ARG = "Page";

	/**
	 * Argument key: "PerPage"
	 */
	public static final String PER_PAGE_ARG = "PerPage";

	/**
	 * Argument key: "TaskName"
	 */
	public static final String TASK_NAME_ARG = "TaskName";

	/**
	 * Controller action constructor
	 */
	private BrowseDownloadTaskAction(ActionInvocation invocation,
			ControlPoint controlPoint) {
		super(invocation, controlPoint);
	}

	private BrowseDownloadTaskAction(ActionInvocation invocation) {
		super(invocation);
	}

	/**
	 * Configures ActionInvocation with required input argumens.
	 */
	private BrowseDownloadTaskAction(Service service) {
		this(new UnsignedIntegerFourBytes(0), service);
	}

	/**
	 * Configures ActionInvocation with required input argumens.
	 */
	private BrowseDownloadTaskAction(UnsignedIntegerFourBytes serviceId,
			Service service) {
		// The defaults are no task name, PerPage 0 and Page 0.
		this(service, null, 0, 0);
	}

	/**
	 * Configures ActionInvocation with required input argumens.
	 * 
	 * @param service
	 * @param taskName
	 * @param perPage
	 * @param page
	 */
	private BrowseDownloadTaskAction(Service service, String taskName,
			int perPage, int page) {
		// The action is resolved by ACTION_NAME before any input is set. Inputs follow in the
		// order TaskName, PerPage, Page. PerPage and Page are unsigned four-byte values, so they
		// must not be negative.
		super(new ActionInvocation(service.getAction(ACTION_NAME)));

		// Input
		getActionInvocation().setInput(TASK_NAME_ARG, taskName);
		getActionInvocation().setInput(PER_PAGE_ARG,
				new UnsignedIntegerFourBytes(perPage));
		getActionInvocation().setInput(PAGE_ARG,
				new UnsignedIntegerFourBytes(page));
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
