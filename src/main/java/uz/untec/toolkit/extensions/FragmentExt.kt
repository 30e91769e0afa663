package uz.untec.toolkit.extensions

import androidx.activity.OnBackPressedDispatcher
import androidx.fragment.app.Fragment

/** The dispatcher of the activity this fragment is attached to. */
val Fragment.onBackPressedDispatcher: OnBackPressedDispatcher
    get() = requireActivity().onBackPressedDispatcher
