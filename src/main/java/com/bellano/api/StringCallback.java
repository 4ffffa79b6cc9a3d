/*
 * Callback interface that fixes ApiCallback's type to String and adds no methods.
 */
package com.bellano.api;

public interface StringCallback extends ApiCallback<String> {

}
