/*
 * Lets UI tests drive the app under Robolectric the way a device would. launch runs a screen
 * through its lifecycle after the process-start steps, and follow launches whatever screen the app
 * asked for next. idle, waitUntil and settle pump the main looper while real background threads
 * reach BackendStub. visibleTexts and screenshot read the outcome, and closeLeftovers resets
 * static state that outlives a single test. providersOf remembers the Application whose providers
 * were already made, so process start happens once per test.
 */
package com.xs.wfm

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.xs.wfm.ui.login.LoginActivity
import com.xs.wfm.ui.login.LoginViewModel
import com.xs.wfm.stub.BackendStub
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The host's part of a run under Robolectric: starts the backend stand-in before the Application is created, launches
 * activities the way Android does (including those the app starts itself), runs the main loop while the app's
 * background calls reach the stand-in, and reads what the screen holds.
 */
object AppHost {

    /** Starts the backend stand-in and points the app at it; call from @BeforeClass, before the Application exists. */
    fun startBackend(): BackendStub = BackendStub.start().also { it.configureApp() }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        startProcess()
        // The intent is passed on when given, so the screen sees its extras.
        val controller = if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)
        // setup takes the screen through create, start and resume to visible, and the extra idle
        // runs work it posted during that.
        return controller.setup().get().also { idle() }
    }

    /**
     * Compared by identity with the current Application, which Robolectric creates anew for each
     * test.
     */
    private var providersOf: Application? = null

    /**
     * At a test's first launch (a new Application): closes what earlier tests left, then creates the manifest's content
     * providers, as Android does before any activity.
     */
    private fun startProcess() {
        val app = RuntimeEnvironment.getApplication()
        if (providersOf === app) return
        providersOf = app
        // Leftovers are closed before the providers are created.
        closeLeftovers()
        // providers is null when the manifest declares none, and the safe call then skips the
        // loop.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    /** Runs the main loop once, letting posted work and due timers run. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main loop until [done] holds, while background threads (network calls) finish; fails after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
        // done is checked after each idle, so a condition already met returns on the first pass
        // without sleeping.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
            // The sleep gives background threads time to run, since idle alone would spin without
            // waiting for them.
            Thread.sleep(10)
        }
    }

    /** Runs the main loop for [ms] of real time (background calls finish meanwhile). */
    fun settle(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        // A final idle runs whatever the last background call posted after the loop ended.
        idle()
    }

    /**
     * Signs in as a user does: the login screen, a code from the stand-in's SMS outbox, the login button; answers the
     * screen the app opens then (the main tabs).
     */
    fun signIn(phone: String = BackendStub.PROVIDER_PHONE): Activity {
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.et_phone_login).setText(phone)
        login.findViewById<View>(R.id.tv_get_code).performClick()
        // Polls the SMS outbox until a code for this phone exists under the same "100006" key used
        // on the next line.
        waitUntil { BackendStub.lastCode(phone, "100006") != null }
        login.findViewById<EditText>(R.id.et_code_login).setText(BackendStub.lastCode(phone, "100006"))
        login.findViewById<View>(R.id.tv_login).performClick()
        var next: Activity? = null
        // follow gives null until the login response has made the app start its next screen; the
        // first screen it launches is kept in next.
        waitUntil { follow(login)?.also { next = it } != null }
        // next is set here, because waitUntil returns only after follow has given a screen.
        return next!!
    }

    /**
     * Starts the next app screen that was asked for (since the last call), as Android would, or answers null when none
     * was. System intents (permission requests, the camera...) are skipped: Robolectric records them all in one queue.
     */
    fun follow(from: Activity): Activity? {
        while (true) {
            // Each started intent leaves the queue once; one with no component is dropped and the
            // next is read.
            val intent = shadowOf(from).nextStartedActivity ?: return null
            val name = intent.component?.className ?: continue
            // The same intent is handed on, so the new screen gets its extras.
            return launch(Class.forName(name).asSubclass(Activity::class.java), intent)
        }
    }

    /** The dialogs shown and still showing. */
    fun dialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The texts a user sees on the activity and on the dialogs over it, in screen order. */
    fun visibleTexts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        collect(activity.window.decorView, out)
        // Dialog texts come after the activity's, in the order the dialogs were shown.
        dialogs().forEach { d -> d.window?.decorView?.let { collect(it, out) } }
        return out
    }

    private fun collect(view: View, out: MutableList<String>) {
        // A view that is not visible skips its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            // An empty field contributes its hint instead, and text that is blank after that is
            // dropped.
            val text = view.text?.toString().orEmpty().ifEmpty { view.hint?.toString().orEmpty() }
            if (text.isNotBlank()) out.add(text)
        }
        // Children are walked in index order, which is their drawing order.
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    /** Draws the activity, and each dialog over it, into a PNG. */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        // At least one pixel each way, since createBitmap throws for zero sizes, as on a window
        // not yet laid out.
        val w = root.width.coerceAtLeast(1)
        val h = root.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        dialogs().forEach { d ->
            val v = d.window?.decorView ?: return@forEach
            // Each dialog first dims everything drawn so far, so stacked dialogs darken the layers
            // below them.
            canvas.drawColor(0x66000000)
            canvas.save()
            // A 1080x1920 root with a 900x600 dialog gives an offset of (90, 660).
            canvas.translate(((w - v.width) / 2).toFloat(), ((h - v.height) / 2).toFloat())
            v.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        // PNG ignores the quality value; use closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Destroys the screens earlier tests left open and forgets FileProvider's cached roots (earlier tests' folders), as
     * the end of their process would: statics (UenApp's stack, EventBus subscribers, the SMS countdown, FileProvider's
     * cache) outlive a test under Robolectric. Runs by itself at a test's first launch.
     */
    fun closeLeftovers() {
        val instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation()
        // References that give null are skipped, and runCatching keeps one failing destroy from
        // stopping the rest.
        com.xs.template.UenApp.activities.mapNotNull { it.get() }.forEach {
            runCatching { instrumentation.callActivityOnDestroy(it) }
        }
        // Cleared after destroying, so the stack keeps no entries for screens that are gone.
        com.xs.template.UenApp.activities.clear()
        LoginViewModel.countValue = -1L
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
    }
}
