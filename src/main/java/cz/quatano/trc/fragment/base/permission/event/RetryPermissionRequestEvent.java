/*
 * Empty event type posted when confirming the dialog should trigger a new permission request.
 */
package cz.quatano.trc.fragment.base.permission.event;

public class RetryPermissionRequestEvent {
}
