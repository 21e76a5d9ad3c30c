/*
 * Fragments built on this inflate getLayoutId() without attaching it to the container, then
 * receive the finished view in initView. EventBus registration follows the fragment's create and
 * destroy, not its view. A fragment on the back stack therefore keeps receiving events while its
 * view is torn down and rebuilt.
 */
package com.xs.template.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

/**
 * Inflates getLayoutId() and calls initView once the view exists (from onViewCreated, so
 * requireView() works inside initView). Subscribers (@Subscribe methods) are registered with
 * EventBus from onCreate to onDestroy.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (hasSubscribeMethod()) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With attachToRoot false, the fragment manager adds the view to the container itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onDestroy() {
        // isRegistered covers fragments that were never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
