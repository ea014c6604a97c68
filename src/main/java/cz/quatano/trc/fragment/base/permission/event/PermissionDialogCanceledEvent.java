/*
 * Empty event type posted on the permission bus when the dialog's cancel button is pressed.
 */
package cz.quatano.trc.fragment.base.permission.event;

public class PermissionDialogCanceledEvent {
}
