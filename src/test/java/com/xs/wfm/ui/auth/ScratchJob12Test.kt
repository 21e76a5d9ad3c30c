package com.xs.wfm.ui.auth

import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.xs.wfm.AppHost
import com.xs.wfm.R
import com.xs.wfm.stub.BackendStub
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScratchJob12Test {
    companion object { @BeforeClass @JvmStatic fun backend() { AppHost.startBackend() } }

    @Test fun picasso() {
        BackendStub.reset()
        AppHost.signIn()
        org.robolectric.shadows.ShadowLog.stream = System.out
        Picasso.get().isLoggingEnabled = true
        val show = AppHost.launch(AuthShowActivity::class.java)
        AppHost.settle(2000)
        println("SCRATCH texts=" + AppHost.visibleTexts(show))
        val iv = show.findViewById<ImageView>(R.id.iv_front)
        println("SCRATCH drawable=" + iv.drawable + " w=" + iv.width)
        val f = AuthShowActivity::class.java.getDeclaredField("viewModel"); f.isAccessible = true
        val vm = f.get(show) as AuthViewModel
        println("SCRATCH path=" + vm.frontPath.value + " back=" + vm.backPath.value)
        AppHost.settle(5000)
        println("SCRATCH drawable1b=" + iv.drawable)
        Picasso.get().isLoggingEnabled = true
        Picasso.get().load(BackendStub.baseUrl + "files/sample_idcard.png").into(iv, object : com.squareup.picasso.Callback {
            override fun onSuccess() { println("SCRATCH ok") }
            override fun onError(e: Exception) { println("SCRATCH err $e"); e.printStackTrace(System.out) }
        })
        AppHost.settle(3000)
        println("SCRATCH drawable2=" + iv.drawable)
    }
}
