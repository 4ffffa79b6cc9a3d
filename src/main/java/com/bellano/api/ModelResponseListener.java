/*
 * Narrows ApiCallback to MGBaseData models and adds no methods.
 */
package com.bellano.api;

import com.bellano.model.MGBaseData;

public interface ModelResponseListener<T extends MGBaseData> extends ApiCallback<T> {
}
