/*
 * Three states a request can be in: loading, success or error.
 */
package com.fennora.isop.elibrary.elibrarylist.datasource;

public enum Status {
    LOADING,
    SUCCESS,
    ERROR
}
