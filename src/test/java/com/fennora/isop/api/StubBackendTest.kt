/*
 * Signs in on the stub server and reads the banner list with the returned token, then reads it
 * again without a token and checks that the failure reaches a BaseViewModel as the server's
 * "Unauthenticated." message.
 */
package com.fennora.isop.api

import com.fennora.isop.StubBackend
import com.fennora.isop.baseview.BaseViewModel
import com.fennora.isop.call
import com.fennora.isop.retrofit.WebServiceModule
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StubBackendTest {
    @get:Rule
    val backend = StubBackend()

    @Test
    fun theSettingJoinsTheAppToTheStubServer() {
        // The access token from login is what WebServiceModule(token) sends with each call.
        val token = backend.login("asha@example.com", "asha1234").accessToken
        val banners = call { ApiHelperImpl(WebServiceModule(token).apiService).getBannerList().first() }
        assertEquals(listOf("Ask a question, get answers from mentors", "Join a study gang and learn together"),
            banners.data.map { it.text })

        val messages = ArrayList<String?>()
        // This subclass records each message in place of showing it, so the test can assert on
        // them.
        val viewModel = object : BaseViewModel() {
            override fun showExceptionMessage(message: String?) { messages.add(message) }
        }
        // WebServiceModule() has no token here, so the call fails. catch passes the error to
        // handleException, which calls the overridden showExceptionMessage. collect() makes the
        // flow run.
        call { ApiHelperImpl(WebServiceModule().apiService).getBannerList().catch { viewModel.handleException(it) }.collect() }
        assertEquals(listOf("Unauthenticated."), messages)
    }
}
