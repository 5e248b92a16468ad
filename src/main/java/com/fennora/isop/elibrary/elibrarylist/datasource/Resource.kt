package com.fennora.isop.elibrary.elibrarylist.datasource

/**
 * A generic class that describes data with its status.
 */
data class Resource<T>(val status: Status, val data: T?, val message: String?) {

    companion object {
        /**
         * The data may be null, as a response's own data field may be.
         */
        fun <T> success(data: T?): Resource<T> {
            return Resource(Status.SUCCESS, data, null)
        }

        /**
         * The error result keeps whatever data is passed, which may be null.
         */
        fun <T> error(msg: String, data: T?): Resource<T> {
            return Resource(Status.ERROR, data, msg)
        }

        /**
         * The data may be null while loading; the type stays Resource<T> so it posts where the
         * result will go.
         */
        fun <T> loading(data: T?): Resource<T> {
            return Resource(Status.LOADING, data, null)
        }
    }
}
