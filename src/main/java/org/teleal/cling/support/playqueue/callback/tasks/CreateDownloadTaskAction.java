package org.teleal.cling.support.playqueue.callback.tasks;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Create download queue action
 * 
 * @see ActionCallback
 */
public final class CreateDownloadTaskAction extends ActionCallback {

	/**
	 * Upnp action name: "CreateDownloadTask"
	 */
	public static final String ACTION_NAME = "CreateDownloadTask";

	/**
	 * Argument key: "TaskContext"
	 */
	public static final String TASK_CONTEXT_ARG = "TaskContext";

	/**
	 * Controller action constructor
	 */
	private CreateDownloadTaskAction(ActionInvocation invocation,
								  ControlPoint controlPoint) {
		super(invocation, controlPoint);
	}

	private CreateDownloadTaskAction(ActionInvocation invocation) {
		super(invocation);
	}

	/**
	 * Configures ActionInvocation with required input argumens.
	 */
	private CreateDownloadTaskAction(Service service) {
		this(new UnsignedIntegerFourBytes(0), service);
	}

	/**
	 * Configures ActionInvocation with required input argumens.
	 */
	private CreateDownloadTaskAction(UnsignedIntegerFourBytes serviceId,
	 Service service) {
		// By default the task context is sent as null.
		this(service,null);
	}

	/**
	 * Configures ActionInvocation with required input argumens.
	 * 
	 * @param service
	 * @param taskContext
	 *            task context (xml source.)
	 */
	private CreateDownloadTaskAction(Service service, String taskContext) {
		// TaskContext is the only input. It carries the task as XML text and is passed on
		// unchanged.
		super(new ActionInvocation(service.getAction(ACTION_NAME)));

		// Input
		getActionInvocation().setInput(
				TASK_CONTEXT_ARG, taskContext);
	}

	/**
	 * Failure and success are both empty, so the outcome of the call is ignored.
	 */
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {

	}

	@Override
	public void success(ActionInvocation invocation) {

	}

}
