package cz.quatano.trc.fragment.base.permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.squareup.otto.Bus;

import cz.quatano.trc.R;
import cz.quatano.trc.fragment.base.permission.event.PermissionDialogCanceledEvent;
import cz.quatano.trc.fragment.base.permission.event.PermissionsDeniedEvent;
import cz.quatano.trc.fragment.base.permission.event.RetryPermissionRequestEvent;

/**
 * Permission dialog which posts the user's decision as events on a shared {@link Bus bus}.
 */

public class PermissionDialogFragment extends DialogFragment {

    /**
     * Created on first use by getBus and static, so every dialog instance and every registered
     * subscriber share this one bus.
     */
    private static Bus bus;

    static Bus getBus() {
        return bus == null ? bus = new Bus() : bus;
    }

    /**
     * showPermRatioDialog decides which event the positive button posts and whether a negative
     * button exists; both arguments are read back under these keys in onCreateDialog.
     */
    public static PermissionDialogFragment newInstance(int textStringID, boolean showPermRatioDialog) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ERROR_TEXT_STRING_RES_ID", textStringID);
        bundle.putBoolean("showPermRatioDialog", showPermRatioDialog);

        PermissionDialogFragment dialog = new PermissionDialogFragment();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The static bus keeps registered objects until unregister is called, so every register
     * needs a matching unregister.
     */
    public static void register(Object object) {
        getBus().register(object);
    }

    public static void unregister(Object object) {
        getBus().unregister(object);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // title and message
        alertDialogBuilder.setTitle(R.string.permission_dialog_title);
        alertDialogBuilder.setMessage(getArguments().getInt("KEY_ERROR_TEXT_STRING_RES_ID"));

        // positive button
        // With the flag set, confirming asks for a retry; without it, confirming reports the
        // permissions as denied.
        alertDialogBuilder.setPositiveButton(R.string.permission_dialog_positive, (dialog, which) -> {
            if (getArguments().getBoolean("showPermRatioDialog")) {
                getBus().post(new RetryPermissionRequestEvent());
            } else {
                getBus().post(new PermissionsDeniedEvent());
            }
        });
        // not cancelable
        alertDialogBuilder.setCancelable(false);

        // Only the non-rationale variant offers a negative button, so
        // PermissionDialogCanceledEvent is never posted when the flag is set.
        if (!getArguments().getBoolean("showPermRatioDialog")) {
            DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getBus().post(new PermissionDialogCanceledEvent());
                }
            };

            // negative button
            alertDialogBuilder.setNegativeButton(R.string.dialog_cancel, onCancelListener);
        }

        return alertDialogBuilder.create();
    }
}
