package com.xs.wfm.ui.setting

import android.content.Intent
import com.xs.wfm.AppHost
import com.xs.wfm.stub.BackendStub
import com.xs.wfm.ui.main.MainCoreActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScratchJob8Test {
    companion object { @BeforeClass @JvmStatic fun backend() { AppHost.startBackend() } }
    @Test fun page2() {
        BackendStub.reset()
        AppHost.signIn()
        val m = AppHost.launch(MainCoreActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainCoreActivity::class.java).putExtra("page", 2))
        AppHost.settle(500)
        println("JOB8 page2 ok " + AppHost.visibleTexts(m))
    }
}
