/*
 * Lets callers get a service implementation for a given interface class.
 */
package com.fennora.isop.retrofit.networking;

public interface ISOPRetrofitServiceGenerator {
    <S> S getService(Class<S> serviceClass);
}
