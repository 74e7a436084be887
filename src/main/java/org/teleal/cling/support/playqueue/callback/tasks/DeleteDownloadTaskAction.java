package org.teleal.cling.support.playqueue.callback.tasks;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

/**
 * Delete download task action
 * 
 * @see ActionCallback
 */
public final class DeleteDownloadTaskAction extends ActionCallback {

	/**
	 * Upnp action name: "DeleteDownloadTask"
	 */
	public static final String ACTION_NAME = "DeleteDownloadTask";

	/**
	 * Argument key: "TaskID"
	 */
	public static final String TASK_ID_ARG = "TaskID";

	/**
	 * Argument key: "DeleteFile"
	 */
	public static final String DELETE_FILE_ARG = "DeleteFile";

	/**
	 * Argument key: "TaskContext"
	 */
	public static final String TASK_CONTEXT_ARG = "TaskContext";

	/**
	 * 0 don't delete task file(default value)
	 */
	public static final int FILE_DELETE_NO = 0;

	/**
	 * 1 delete task file
	 */
	public static final int FILE_DELETE_YES = 1;

	/**
	 * Controller action constructor
	 */
	private DeleteDownloadTaskAction(ActionInvocation invocation,
								  ControlPoint controlPoint) {
		super(invocation, controlPoint);
	}

	private DeleteDownloadTaskAction(ActionInvocation invocation) {
		super(invocation);
	}

	/**
	 * Configures ActionInvocation with required input argumens.
	 */
	private DeleteDownloadTaskAction(Service service) {
		this(new UnsignedIntegerFourBytes(0), service);
	}

	/**
	 * Configures ActionInvocation with required input argumens.
	 */
	private DeleteDownloadTaskAction(UnsignedIntegerFourBytes serviceId,
	 Service service) {
		// The defaults are no task ID, no context and deleteFile 0. Since 0 is FILE_DELETE_NO, the
		// task file is kept.
		this(service, null, 0, null);
	}

	/**
	 * Configures ActionInvocation with required input argumens.
	 * 
	 * @param service
	 * @param taskID
	 * @param deleteFile
	 * @param taskContext
	 */
	private DeleteDownloadTaskAction(Service service, String taskID, int deleteFile,
											  String taskContext) {
		// The action is resolved by name before any input is set. Inputs follow in the order
		// TaskID, DeleteFile, TaskContext.
		super(new ActionInvocation(service.getAction(ACTION_NAME)));

		// Input
		getActionInvocation().setInput(TASK_ID_ARG,
				taskID);
		// deleteFile is expected to be FILE_DELETE_NO or FILE_DELETE_YES. It goes out as an
		// unsigned four-byte value, so it must not be negative.
		getActionInvocation().setInput(DELETE_FILE_ARG,
				new UnsignedIntegerFourBytes(deleteFile));
		getActionInvocation().setInput(TASK_CONTEXT_ARG,
				taskContext);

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
