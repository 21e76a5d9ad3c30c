/*
 * Subclasses inherit both hooks. JUnit runs the companion's @BeforeClass method before any test of
 * each subclass, and BackendStub.reset runs before every test, so a test may edit the stub's data
 * freely.
 */
package com.xs.wfm

import com.xs.wfm.stub.BackendStub
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Base of the tests that run the app against the backend stand-in: one server for the run, reseeded before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            AppHost.startBackend()
        }
    }

    @Before
    fun reseedBackend() {
        BackendStub.reset()
    }
}
