/*
 * Feeds BaseViewModel's two handlers with built HttpExceptions and other throwables, and records
 * what each hands to showExceptionMessage. handleException shows the server's "message" for 401,
 * 404 and 422, and handleExceptionPostData does so for 401 and 404 only. Other codes, bodies that
 * are not JSON and non-HTTP errors fall back to SOMETHING_WENT_WRONG. UnknownHostException becomes
 * NO_INTERNET.
 */
package com.fennora.isop.baseview

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException

class BaseViewModelTest {
    /**
     * Keeps the messages in the order the handlers send them, so one list assertion checks every
     * case.
     */
    private class Recorder : BaseViewModel() {
        val messages = ArrayList<String?>()
        override fun showExceptionMessage(message: String?) {
            messages.add(message)
        }
    }

    /**
     * Builds a Retrofit error response with a JSON media type, the shape a failed call hands to
     * the handlers.
     */
    private fun http(code: Int, body: String) =
        HttpException(Response.error<Any>(code, body.toResponseBody("application/json".toMediaTypeOrNull())))

    /**
     * The body shape the server sends with an error: a flag plus the text to show.
     */
    private fun serverSays(message: String) = """{"errors":true,"message":"$message"}"""

    @Test
    fun handleExceptionShowsTheServersMessageOnlyFor401_404_422() {
        val vm = Recorder()
        vm.handleException(http(401, serverSays("Unauthenticated.")))
        vm.handleException(http(404, serverSays("No such question")))
        vm.handleException(http(422, serverSays("The email is taken")))
        vm.handleException(http(500, serverSays("Internal detail")))
        // An empty body on a 500 still ends in the fallback text.
        vm.handleException(http(500, ""))
        // A 404 whose body is HTML cannot be read, so the fallback is shown even though the code
        // is one that shows server text.
        vm.handleException(http(404, "<html>Bad gateway</html>"))
        vm.handleException(UnknownHostException("service.example"))
        vm.handleException(IllegalStateException("boom"))
        assertEquals(listOf("Unauthenticated.", "No such question", "The email is taken", BaseViewModelKt.SOMETHING_WENT_WRONG,
            BaseViewModelKt.SOMETHING_WENT_WRONG, BaseViewModelKt.SOMETHING_WENT_WRONG, BaseViewModelKt.NO_INTERNET, BaseViewModelKt.SOMETHING_WENT_WRONG), vm.messages)
    }

    @Test
    fun handleExceptionPostDataShowsTheServersMessageOnlyFor401_404() {
        val vm = Recorder()
        vm.handleExceptionPostData(http(401, serverSays("Unauthenticated.")))
        // Here "errors" is an object, not a flag, and the "message" beside it is still shown.
        vm.handleExceptionPostData(http(404, """{"errors":{"id":["unknown"]},"message":"Not found"}"""))
        // A 422, which handleException shows, ends in the fallback in this handler.
        vm.handleExceptionPostData(http(422, serverSays("The title is required")))
        vm.handleExceptionPostData(http(401, "<html>Bad gateway</html>"))
        vm.handleExceptionPostData(UnknownHostException("service.example"))
        assertEquals(listOf("Unauthenticated.", "Not found", BaseViewModelKt.SOMETHING_WENT_WRONG, BaseViewModelKt.SOMETHING_WENT_WRONG,
            BaseViewModelKt.NO_INTERNET), vm.messages)
    }
}
