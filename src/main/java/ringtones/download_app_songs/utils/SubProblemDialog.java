/*
 * Builds a plain message dialog from the sub_problem string with a single OK button.
 */
package ringtones.download_app_songs.utils;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ringtones.download_app_songs.R;

/**
 * Tells the user that premium was recorded but the store no longer reports the purchase.
 */
public class SubProblemDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The null listener means OK only closes the dialog.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.sub_problem)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
