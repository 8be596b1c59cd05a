/*
 * Declares a generic hook that builds and returns an API client object.
 */
package com.galtelix.roar.network.api;

public interface IApiController<E> {
    E initApiController();
}
