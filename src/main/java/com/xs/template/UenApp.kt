/*
 * Abstract Application that stores itself as a process-wide instance, tracks activities in a
 * shared stack of weak references, and sets up crash reporting and networking at startup.
 * attachBaseContext stores the instance first. onCreate then starts Bugly, passes the subclass's
 * HttpConfig to RetrofitManager, and fills AppConfig's client fields. The companion pushes,
 * removes and finishes tracked activities, and exitApp clears user data before killing the
 * process.
 */
package com.xs.template

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import com.tencent.bugly.Bugly
import com.tencent.bugly.crashreport.CrashReport
import com.xs.template.config.AppConfig
import com.xs.template.config.HttpConfig
import com.xs.template.net.RetrofitManager
import java.lang.ref.WeakReference
import java.util.Stack
import java.util.concurrent.ConcurrentLinkedQueue

abstract class UenApp : Application() {
    companion object {
        const val TAG = "APP"
        private lateinit var app: UenApp
        internal val activities = Stack<WeakReference<Activity>>()
        private val urlQueue = ConcurrentLinkedQueue<String>()

        fun getUrlQueue(): ConcurrentLinkedQueue<String> {
            return urlQueue
        }

        fun getApplication(): UenApp {
            return app
        }

        val application: UenApp @JvmName("application") get() = app

        /**
         * java.util.Stack.peek throws EmptyStackException when nothing is tracked, and this
         * returns null if the top activity has been collected.
         */
        fun getTopTask(): Activity? {
            return activities.peek().get()
        }

        fun pushTask(task: WeakReference<Activity>) {
            activities.push(task)
        }

        fun removeTask(task: WeakReference<Activity>) {
            activities.remove(task)
        }

        fun removeTask(taskIndex: Int) {
            if (activities.size > taskIndex) {
                activities.removeAt(taskIndex)
            }
        }

        /**
         * Walks from the newest entry down to index 1 and finishes each live activity, so the
         * first-pushed one at index 0 stays open; no entries are removed from the stack here.
         */
        fun removeToTop() {
            (activities.size - 1 downTo 1).asSequence()
                .filter { activities[it].get() != null }
                .forEach { activities[it].get()?.finish() }
        }

        fun removeAll() {
            // 移除所有非正常关闭的Activity
            val list = arrayListOf<WeakReference<Activity>>()
            for (activityRef in activities) {
                // Cleared references also pass this test, but the finish call below skips them.
                if (activityRef.get()?.isFinishing != true) {
                    list.add(activityRef)
                }
            }
            for (activity in list) {
                activity.get()?.finish()
            }
        }

        fun cleanData() {
            AppConfig.apply {
                accessToken = ""
                userName = ""
                userId = ""
                userPhone = ""
            }
        }

        fun exitApp() {
            cleanData()
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Set here rather than in onCreate so getApplication works during startup; since app is
        // lateinit, any access before this throws.
        app = this
    }

    override fun onCreate() {
        super.onCreate()
        // 激活bugly升级功能
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", true)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true)
        initHttpConfig(getHttpConfig())
        AppConfig.apply {
            // Builds a string of the form Android_<model>_<release>_<version>_WFM.
            clientInfo = "Android_${Build.MODEL}_${Build.VERSION.RELEASE}_${getAppVersion()}_WFM"
            clientVersion = getAppVersion()
        }
    }

    private fun getAppVersion(): String {
        with(getApplication()) {
            return packageManager.getPackageInfo(packageName, 0).versionName
        }
    }

    abstract fun getHttpConfig(): HttpConfig

    private fun initHttpConfig(config: HttpConfig) {
        RetrofitManager.get().init(config)
    }
}
