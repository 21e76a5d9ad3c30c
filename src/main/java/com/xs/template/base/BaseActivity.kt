/*
 * Ties each activity's lifetime to UenApp's task stack and to EventBus. onCreate pushes the
 * activity's weak reference and registers the activity if it has a @Subscribe method, and
 * onDestroy undoes both before calling super. Because the reference is weak, the stack itself
 * never keeps a destroyed activity in memory.
 */
package com.xs.template.base

import android.app.Activity
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.xs.template.UenApp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference

/**
 * Root of every screen: keeps the activity on UenApp's task stack while it lives (so
 * UenApp.removeAll() and getTopTask() see it) and registers it with EventBus when it declares an
 * @Subscribe method.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** The one reference pushed on the stack; removeTask matches by identity. */
    private val taskRef = WeakReference<Activity>(this)

    /**
     * Full screen hides the status bar. The window exists before onCreate, so this also works
     * when called before super.onCreate.
     */
    fun setFullScreen(fullScreen: Boolean) {
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UenApp.pushTask(taskRef)
        if (hasSubscribeMethod()) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // isRegistered covers activities that were never registered because they have no
        // @Subscribe method.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        UenApp.removeTask(taskRef)
        super.onDestroy()
    }
}

/**
 * EventBus.register throws for a subscriber without public @Subscribe methods, so only classes
 * that declare one are registered.
 */
internal fun Any.hasSubscribeMethod(): Boolean =
    javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }
