/*
 * Starts the backend once before the test and keeps the latest Activity in screen. After each 200
 * ms of settling, AppHost.follow reports any screen the current one has opened, and that screen
 * becomes the one watched until the time runs out. Only the last screen reached is printed and
 * saved to target/start/screen.png.
 */
package com.xs.wfm

import android.app.Activity
import android.content.Intent
import com.xs.wfm.ui.SplashActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start (not a test: surefire runs it only when asked with -Dtest=AppStart). Launches the app as Android
 * does, from the launcher, follows the screens it opens, then prints what the screen holds and writes a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            AppHost.startBackend()
        }
    }

    @Test
    fun start() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        var screen: Activity = AppHost.launch(SplashActivity::class.java, launcher)
        // The wait comes from the wfm.start.seconds system property and is 3 seconds by default. A
        // value that is not a whole number makes toLong throw.
        val seconds = System.getProperty("wfm.start.seconds", "3").toLong()
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            AppHost.settle(200)
            // follow gives null while nothing new has opened, so screen keeps the last screen
            // found.
            AppHost.follow(screen)?.let { screen = it }
        }
        println("== screen: ${screen.javaClass.simpleName}")
        AppHost.visibleTexts(screen).forEach { println("  $it") }
        val png = File("target/start/screen.png")
        AppHost.screenshot(screen, png)
        println("== screenshot: ${png.absolutePath}")
    }
}
