/*
 * Second registration screen: binds the nickname and address fields to an activity-scoped
 * RegistrationViewModel. Each edit sends the trimmed text to the view model. LiveData flags coming
 * back drive the error messages, decide whether the address field accepts typing, and show a toast
 * when the user is blocked. Validation itself happens in the view model; this fragment only relays
 * input and renders the results.
 */
package uz.untec.homiladorlikdavri.presentation.register

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import uz.untec.homiladorlikdavri.R
import uz.untec.homiladorlikdavri.data.local.pref.Preferences
import uz.untec.toolkit.base.BaseFragment

class RegistrationSecondStepFragment : BaseFragment() {
    lateinit var viewModel: RegistrationViewModel
    override fun initViewModels(savedInstanceState: Bundle?) {
        // Scoped to the activity, so this fragment shares one view model instance, and the
        // nickname and address it holds, with any other fragment of the same activity that
        // requests it.
        viewModel = ViewModelProvider(activity!!).get(RegistrationViewModel::class.java)
    }

    override fun init(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<EditText>(R.id.etNickName).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Reads the field again instead of using s and trims it, so "  anna " reaches the view
            // model as "anna".
            override fun afterTextChanged(s: Editable?) {
                viewModel?.inputNickName(
                    requireView().findViewById<EditText>(R.id.etNickName).getText().toString()
                        .trim()
                )
            }

        })
        // Runs after the watcher is attached, so restoring the saved nickname also fires
        // afterTextChanged and sends it back to the view model for validation.
        requireView().findViewById<EditText>(R.id.etNickName)
            .setText(viewModel?.nickName)

        // A taken nickname is shown in the separate tvErrorNick label, while the format and length
        // problems below use the EditText's own error slot.
        viewModel?.nickNameAllreadytGot?.observe(this) {
            if (it)
                requireView().findViewById<TextView>(R.id.tvErrorNick)
                    .setText(getString(R.string.mavjud_ism))
            else requireView().findViewById<TextView>(R.id.tvErrorNick)
                .setText("")
        }

        viewModel?.incorrectFormatNick?.observe(this) {
            if (it)
                requireView().findViewById<EditText>(R.id.etNickName)
                    .setError(getString(R.string.mumkun_bolmagan_belgi))
            else requireView().findViewById<EditText>(R.id.etNickName)
                .setError(null)
        }
        // Shares the field's error slot with the format check above, so whichever flag emits last
        // decides the message, and a false from either one clears it.
        viewModel?.shouldFillNick?.observe(this) {
            if (it)
                requireView().findViewById<EditText>(R.id.etNickName)
                    .setError(getString(R.string.ism_kichkina))
            else requireView().findViewById<EditText>(R.id.etNickName)
                .setError(null)
        }
        viewModel?.shouldFillAdress?.observe(this) {
            if (it)
                requireView().findViewById<EditText>(R.id.etAddress)
                    .setError(getString(R.string.address_write))
            else requireView().findViewById<EditText>(R.id.etAddress)
                .setError(null)
        }
        // True lets the user type an address; false makes the field non-focusable and fills it
        // from viewModel.address instead.
        viewModel?.shouldHandWriteAddress?.observe(this) {
            if (it)
                requireView().findViewById<EditText>(R.id.etAddress).isFocusableInTouchMode = true
            else {
                requireView().findViewById<EditText>(R.id.etAddress).isFocusable = false
                requireView().findViewById<EditText>(R.id.etAddress).setText(viewModel.address)

            }
        }



        requireView().findViewById<EditText>(R.id.etAddress).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                viewModel?.inputAddress(
                    requireView().findViewById<EditText>(
                        R.id.etAddress
                    ).getText().toString().trim()
                )
            }

        })

        // Shows the toast on every emission, whatever its value, and appends the device id in
        // parentheses.
        viewModel?.userBlockedOrError?.observe(this, {
            Toast.makeText(
                requireActivity(),
                getString(R.string.black_list) + " (" + Preferences.deviceId + ")",
                Toast.LENGTH_SHORT
            ).show()
        })

    }

    override fun getLayout(): Int {
        return R.layout.fragment_second_step_registration
    }

}
