package com.brivazo.android.easycache;

import com.google.gson.Gson;

import java.io.IOException;

public class EasyCache {

    /**
     * Package-private and non-final, so code in this package can replace the default that
     * getDefaultFactory returns.
     */
    static CacheSerializer.SerializerFactory defaultFactory = GsonSerializerFactory.createDefault();

    /**
     * Get The default serializer factory
     * @return Default Factory
     */
    public static CacheSerializer.SerializerFactory getDefaultFactory() {
        return defaultFactory;
    }

    public static class GsonSerializer implements CacheSerializer {

        private final Gson gson;

        public GsonSerializer(final Gson gson) {
            this.gson = gson;
        }

        @Override
        public String toJson(final Object val) throws IOException {
            try {
                return this.gson.toJson(val);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            }

        }

        @Override
        public <T> T fromJson(String json, Class<T> cls) throws IOException {
            try {
                return this.gson.fromJson(json, cls);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            }
        }
    }

    public static class GsonSerializerFactory implements CacheSerializer.SerializerFactory {

        private final Gson gson;

        public GsonSerializerFactory(final Gson gson) {
            this.gson = gson;
        }

        /**
         * Create a GsonSerializerFactory with a default gson
         * @return GsonSerializerFactory
         */
        public static GsonSerializerFactory createDefault() {
            return GsonSerializerFactory.of((new com.google.gson.GsonBuilder()).disableHtmlEscaping().create());
        }

        /**
         * Create GsonSerializerFactory with gson
         * @return GsonSerializerFactory with this.gson = gson
         */
        public static GsonSerializerFactory of(final Gson gson) {
            return new GsonSerializerFactory(gson);
        }

        @Override
        public CacheSerializer create() {
            // Each call makes a new serializer, but all of them hold this factory's single Gson
            // instance.
            return new GsonSerializer(gson);
        }
    }
}
