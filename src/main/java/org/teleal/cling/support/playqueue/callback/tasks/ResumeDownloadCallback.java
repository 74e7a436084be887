/*
 * Sends the service's ResumeDownloadTask UPnP action through cling's ActionCallback, with a task
 * ID and a task context as the TaskID and TaskContext string inputs. Every constructor is private.
 * The service-only and instance-ID forms chain down to the three-argument form with both inputs
 * null. Both the success and failure hooks are empty, so nothing is reported back when the call
 * completes.
 */
package org.teleal.cling.support.playqueue.callback.tasks;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public final class ResumeDownloadCallback extends ActionCallback {

    public static final String ACTION_NAME = "ResumeDownloadTask";
    public static final String TASK_ID_ARG = "TaskID";
    public static final String TASK_CONTEXT_ARG = "TaskContext";

    private ResumeDownloadCallback(final ActionInvocation actionInvocation,
                                   final ControlPoint controlPoint) {
        super(actionInvocation, controlPoint);
    }

    private ResumeDownloadCallback(final ActionInvocation actionInvocation) {
        super(actionInvocation);
    }

    private ResumeDownloadCallback(final Service service) {
        this(new UnsignedIntegerFourBytes(0), service);
    }

    private ResumeDownloadCallback(final UnsignedIntegerFourBytes instanceId,
                                   final Service service) {
        this(service, null, null);
    }

    /**
     * Looks up the action by name on the given service and wraps it in a new invocation; the super
     * call must run first so that getActionInvocation has an invocation to fill.
     */
    private ResumeDownloadCallback(final Service service,
                                   final String taskID,
                                   final String taskContext) {
        super(new ActionInvocation(service.getAction(ACTION_NAME)));
        getActionInvocation().setInput(TASK_ID_ARG, taskID);
        getActionInvocation().setInput(TASK_CONTEXT_ARG, taskContext);
    }

    @Override
    public final void failure(final ActionInvocation invocation,
                              final UpnpResponse operation,
                              final String defaultMsg) { }

    @Override
    public final void success(final ActionInvocation invocation) { }
}
