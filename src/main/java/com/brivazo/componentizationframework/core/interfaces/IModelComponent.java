package com.brivazo.componentizationframework.core.interfaces;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * A component with a model of type M, set as an object or as its JSON.
 */
public interface IModelComponent<M> {

    M getModel();

    JsonElement getJsonModel();

    Type getModelType();

    void setModel(M model);

    void setJsonModel(JsonElement json);
}
