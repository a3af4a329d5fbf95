package util

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.capacitorjs.plugins.oppo.R

/**
 * Asks whether to leave the screen. Confirm posts the fragment result "KEY_CLICK_CONFIRM" to the
 * activity's fragment manager; either button dismisses the dialog, as AlertDialog buttons do.
 */
class ExitDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Built in onCreateDialog, so DialogFragment can rebuild the dialog after a configuration
        // change.
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.oppo_plugin_exit_message)
            .setPositiveButton(R.string.oppo_plugin_exit_confirm) { _, _ ->
                parentFragmentManager.setFragmentResult("KEY_CLICK_CONFIRM", Bundle())
            }
            .setNegativeButton(R.string.oppo_plugin_exit_cancel, null)
            .create()
    }
}
