/*
 * Serialization wrapper for Cookie, which does not implement Serializable itself. The cookie is
 * held in a transient field and is written and rebuilt by hand.
 */
package com.brivazo.mwpsdk.cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Writes a Cookie field by field for the disk store.
 */
public class SerializableCookie implements Serializable {

    /**
     * Kept fixed so data written earlier can still be read after compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    private transient Cookie cookie;

    public SerializableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        return cookie;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getPath());
        out.writeLong(cookie.getExpiresAt());
    }

    /**
     * Must read in exactly the order writeObject writes: four strings, then the expiry long.
     * Changing one side without the other breaks reading stored cookies.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        String domain = (String) in.readObject();
        String path = (String) in.readObject();
        long expiresAt = in.readLong();
        cookie = new Cookie(name, value, domain, path, expiresAt);
    }
}
