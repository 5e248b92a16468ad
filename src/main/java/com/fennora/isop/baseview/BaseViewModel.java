/*
 * Turns a failed network call's Throwable into one text passed to the overridable
 * showExceptionMessage hook. For a Retrofit HttpException it parses the error body with Gson and,
 * for selected status codes, shows the server's message. An unknown host gives the no-connection
 * text. Anything else, including unparsable bodies and unlisted codes, gives the generic text. The
 * two variants differ in the error model they parse and the codes they accept.
 */
package com.fennora.isop.baseview;

import androidx.lifecycle.ViewModel;

import com.fennora.isop.model.ErrorResponse;
import com.fennora.isop.model.ErrorResponseForPost;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Reader;
import java.lang.reflect.Type;
import java.net.UnknownHostException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

import com.google.gson.reflect.TypeToken;

public class BaseViewModel extends ViewModel {

    /**
     * Empty here; subclasses override it to deliver the text, which may be null when the server
     * sent no message.
     */
    public void showExceptionMessage(String message) {
    }

    /**
     * Parses bodies as ErrorResponse. For example, a 500 passes none of the three code checks and
     * falls through to "Something Went Wrong", as does any IOException other than
     * UnknownHostException.
     */
    public final void handleException(Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
        if (e instanceof HttpException) {
            Response<?> httpResponse = ((HttpException) e).response();
            // The code is null when the HttpException carries no response, and then no status branch below
            // matches.
            Integer errorCode = httpResponse != null ? Integer.valueOf(httpResponse.code()) : null;
            Gson gson = new Gson();
            Type type = new TypeToken<ErrorResponse>() { }.getType();
            ResponseBody errorBody = httpResponse != null ? httpResponse.errorBody() : null;
            Reader reader = errorBody != null ? errorBody.charStream() : null;
            ErrorResponse errorResponse;
            try {
                // Gson returns null for an empty body, so the checks below then pass a null
                // message.
                errorResponse = (ErrorResponse) gson.fromJson(reader, type);
            } catch (JsonParseException notJson) {
                // A body that is not JSON, such as a proxy's HTML page, gets the generic text.
                showExceptionMessage("Something Went Wrong");
                return;
            }
            // Only 401, 404 and 422 show the server's message; each returns early so the generic
            // text at the end is not also shown.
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
            showExceptionMessage("No Internet Connected");
            return;
        }
        // Reached for any other status code and for any exception that is neither HttpException
        // nor UnknownHostException.
        showExceptionMessage("Something Went Wrong");
    }



    /**
     * Same flow, but it parses ErrorResponseForPost and only 401 and 404 use the server's message;
     * a 422 here falls through to the generic text.
     */
    public final void handleExceptionPostData(Throwable e) {
        Intrinsics.checkNotNullParameter(e, "e");
        if (e instanceof HttpException) {
            Response<?> httpResponse = ((HttpException) e).response();
            Integer errorCode = httpResponse != null ? Integer.valueOf(httpResponse.code()) : null;
            Gson gson = new Gson();
            Type type = new TypeToken<ErrorResponseForPost>() { }.getType();
            ResponseBody errorBody = httpResponse != null ? httpResponse.errorBody() : null;
            Reader reader = errorBody != null ? errorBody.charStream() : null;
            ErrorResponseForPost errorResponse;
            try {
                errorResponse = (ErrorResponseForPost) gson.fromJson(reader, type);
            } catch (JsonParseException notJson) {
                showExceptionMessage("Something Went Wrong");
                return;
            }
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
