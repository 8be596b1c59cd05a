/*
 * Shows an alert with a title, a message and an OK button, all built from fragment arguments
 * packed by newInstance. Both OK and cancel send the host activity through its back handling. The
 * network-check flag is read from the arguments in onCreateDialog, so isNeedCheckNetwork reports
 * false until the dialog has been created.
 */
package com.galtelix.roar.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ErrorMessageDialog extends DialogFragment {

    public static final String TAG = "ErrorMessageDialog";

    private static final String PARAM_TITLE = "PARAM_TITLE";
    private static final String PARAM_MESSAGE = "PARAM_MESSAGE";
    private static final String PARAM_IS_NEED_CHECK_ERROR = "PARAM_IS_NEED_CHECK_ERROR";

    private boolean isNeedCheckNetwork;

    public static ErrorMessageDialog newInstance(String title, String message, boolean isNeedCheck) {
        ErrorMessageDialog errorDialog = new ErrorMessageDialog();
        Bundle arguments = new Bundle();
        arguments.putString(PARAM_TITLE, title);
        arguments.putString(PARAM_MESSAGE, message);
        arguments.putBoolean(PARAM_IS_NEED_CHECK_ERROR, isNeedCheck);
        errorDialog.setArguments(arguments);
        return errorDialog;
    }

    public boolean isNeedCheckNetwork() {
        return isNeedCheckNetwork;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling is treated like OK: the host activity handles it as a back press.
        getActivity().onBackPressed();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The flag is read here rather than in newInstance, so it is restored from the arguments
        // each time the dialog is recreated.
        isNeedCheckNetwork = arguments.getBoolean(PARAM_IS_NEED_CHECK_ERROR, false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(arguments.getString(PARAM_MESSAGE))
               .setTitle(arguments.getString(PARAM_TITLE))
               .setCancelable(false)
               .setIcon(0)
               .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       getActivity().onBackPressed();
                   }
               });
        return builder.show();
    }

}
