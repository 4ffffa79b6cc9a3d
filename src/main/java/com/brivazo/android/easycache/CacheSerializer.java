package com.brivazo.android.easycache;

import java.io.IOException;

/**
 * The interface that's responsible for cache data serialize to string and deserialize to object.
 *
 */
public interface CacheSerializer {

    /**
     * Factory that creates cache serializers
     */
    interface SerializerFactory {
        /**
         * The Gson-backed factory in EasyCache returns a new serializer on each call, all sharing
         * that factory's Gson.
         */
        CacheSerializer create();
    }

    /**
     * Serialize the object to a string
     */
    String toJson(Object val) throws IOException;

    /**
     * Deserialize the string to an object
     * @param <T> Type of the object
     * @throws java.io.IOException
     */
    <T> T fromJson(String json, Class<T> cls) throws IOException;

}
