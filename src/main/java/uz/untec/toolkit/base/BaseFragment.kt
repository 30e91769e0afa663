/*
 * Gives fragments a fixed setup order. A subclass supplies a layout id and two hooks, and the base
 * class inflates the layout and calls the hooks after the view is created.
 */
package uz.untec.toolkit.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Inflates getLayout(); once the view exists, initViewModels runs, then init.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayout(): Int

    abstract fun initViewModels(savedInstanceState: Bundle?)

    abstract fun init(view: View, savedInstanceState: Bundle?)

    /**
     * attachToRoot is false: the container only supplies layout params, and the FragmentManager
     * adds the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getLayout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // View models are ready before init runs, so init can observe or read them.
        initViewModels(savedInstanceState)
        init(view, savedInstanceState)
    }
}
