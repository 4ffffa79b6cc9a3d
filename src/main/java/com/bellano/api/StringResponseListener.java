/*
 * Fixes ApiCallback to String results and adds no methods.
 */
package com.bellano.api;

public interface StringResponseListener extends ApiCallback<String> {
}
