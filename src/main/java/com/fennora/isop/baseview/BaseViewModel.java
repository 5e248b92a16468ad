package com.fennora.isop.baseview;

import androidx.lifecycle.z;

import com.fennora.isop.model.ErrorResponse;
import com.fennora.isop.model.ErrorResponseForPost;

import j.c.c.e;

import java.io.Reader;
import java.lang.reflect.Type;
import java.net.UnknownHostException;

import n.z.c.k_2;

import o.g0;

import r.j_2;
import r.t;

import j.c.c.x.a;

/**
 * Turns any failure into one user-facing message sent to showExceptionMessage.
 */
public class BaseViewModel extends z {

    /**
     * Does nothing by default. Subclasses override it to show the message.
     */
    public void showExceptionMessage(String message) {
    }

    public final void handleException(Throwable e) {
        k_2.e(e, "e");
        if (e instanceof j_2) {
            t httpResponse = ((j_2) e).b();
            // The code is null when the j_2 carries no response, and then no status branch below
            // matches.
            Integer errorCode = httpResponse != null ? Integer.valueOf(httpResponse.b()) : null;
            e gson = new e();
            Type type = new a<ErrorResponse>() { }.getType();
            g0 errorBody = httpResponse != null ? httpResponse.d() : null;
            Reader reader = errorBody != null ? errorBody.a() : null;
            // The error body is read as ErrorResponse. Its message is passed on only for the
            // status codes checked below.
            ErrorResponse errorResponse = (ErrorResponse) gson.h(reader, type);
            // Only 401, 404 and 422 pass the server's message through. Every other status code
            // falls through to the generic text.
            if (errorCode != null && errorCode.intValue() == 401) {
                showExceptionMessage(errorResponse != null ? errorResponse.getMessage() : null);
                return;
            }
            if (errorCode != null && errorCode.intValue() == 404) {
                showExceptionMessage(errorResponse != null ? errorResponse.getMessage() : null);
                return;
            }
            if (errorCode != null && errorCode.intValue() == 422) {
                showExceptionMessage(errorResponse != null ? errorResponse.getMessage() : null);
                return;
            }
        } else if (e instanceof UnknownHostException) {
            // This text must stay equal to BaseViewModelKt.NO_INTERNET.
            showExceptionMessage("No Internet Connected");
            return;
        }
        // Reached for unlisted status codes and for every other exception type.
        showExceptionMessage("Something Went Wrong");
    }



    /**
     * Like handleException, but the body is read as ErrorResponseForPost. Only 401 and 404 show
     * the server's message, so 422 gets the generic text here.
     */
    public final void handleExceptionPostData(Throwable e) {
        k_2.e(e, "e");
        if (e instanceof j_2) {
            t httpResponse = ((j_2) e).b();
            Integer errorCode = httpResponse != null ? Integer.valueOf(httpResponse.b()) : null;
            e gson = new e();
            Type type = new a<ErrorResponseForPost>() { }.getType();
            g0 errorBody = httpResponse != null ? httpResponse.d() : null;
            Reader reader = errorBody != null ? errorBody.a() : null;
            ErrorResponseForPost errorResponse = (ErrorResponseForPost) gson.h(reader, type);
            if (errorCode != null && errorCode.intValue() == 401) {
                showExceptionMessage(errorResponse != null ? errorResponse.getMessage() : null);
                return;
            }
            if (errorCode != null && errorCode.intValue() == 404) {
                showExceptionMessage(errorResponse != null ? errorResponse.getMessage() : null);
                return;
            }

        } else if (e instanceof UnknownHostException) {
            showExceptionMessage("No Internet Connected");
            return;
        }
        showExceptionMessage("Something Went Wrong");
    }
}
