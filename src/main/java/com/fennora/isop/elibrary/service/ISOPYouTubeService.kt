package com.fennora.isop.elibrary.service

import com.fennora.isop.elibrary.model.ELibrary
import com.fennora.isop.elibrary.model.ELibraryDetail
import com.fennora.isop.optimization.questionlist.model.GeneralResponse

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The e-library's videos, page by page, and their likes.
 */
interface ISOPYouTubeService {

    @GET("live/api/v1/elibrary")
    fun getELibraryList(@Query("page") page: Int): Observable<ELibrary>

    @GET("live/api/v1/elibrary/{id}/like")
    fun perFormLike(@Path("id") id: String): Observable<Response<GeneralResponse>>

    /** One video by its e-library id: GET live/api/v1/elibrary/{id}. */
    @GET("live/api/v1/elibrary/{id}")
    fun getELibraryItem(@Path("id") id: String): Observable<ELibraryDetail>
}
