/*
 * Holds the two secrets needed to resume a secure session and mirrors every change into the
 * preferences under two fixed keys. The constructor loads both values. Each update or removal
 * changes the field first and then the preference. Getters read only the fields. Every method
 * holds the object's lock, so a getter never runs between a field write and its preference write.
 */
package com.brivazo.mwcs.library;

import android.content.Context;

import com.brivazo.mwcs.util.PreferenceUtils;

/**
 * Keeps the session-reuse ticket and the server public key in memory and in the preferences, so
 * a new process can resume the secure session. reset drops the ticket; clear drops both.
 */
public class SecretStoreManagerImpl implements SecretStoreManager {

    private static final String KEY_REUSE = "mwcs_socket_reuse";
    private static final String KEY_SERVER_PK = "mwcs_server_pk";

    private final Context context;
    private SocketReuseEntity reuseEntity;
    private ServerPublicKey serverPublicKey;

    public SecretStoreManagerImpl(Context context) {
        this.context = context;
        // A missing value, or a stored value of another type, fails the instanceof check, so the
        // field stays null and its getter returns null until the next update.
        Object reuse = PreferenceUtils.getObject(context, KEY_REUSE);
        if (reuse instanceof SocketReuseEntity) {
            reuseEntity = (SocketReuseEntity) reuse;
        }
        Object pk = PreferenceUtils.getObject(context, KEY_SERVER_PK);
        if (pk instanceof ServerPublicKey) {
            serverPublicKey = (ServerPublicKey) pk;
        }
    }

    @Override
    public synchronized void reset() {
        // The field is cleared before the preference is removed, all under the lock, so no getter
        // returns the ticket once reset has begun.
        reuseEntity = null;
        PreferenceUtils.remove(context, KEY_REUSE);
    }

    @Override
    public synchronized void updateServerPublicKey(byte[] serverPK, int pkVersion) {
        serverPublicKey = new ServerPublicKey(serverPK, pkVersion);
        PreferenceUtils.putObject(context, KEY_SERVER_PK, serverPublicKey);
    }

    @Override
    public synchronized void updateTicket(byte[] aesKey, byte[] ticket, long timeout) {
        // The whole entity is replaced, so nothing of a previous ticket or key survives the
        // update.
        reuseEntity = new SocketReuseEntity(aesKey, ticket, timeout);
        PreferenceUtils.putObject(context, KEY_REUSE, reuseEntity);
    }

    @Override
    public synchronized void clear() {
        // This re-enters reset on the same lock, which Java monitors allow, so the ticket and the
        // key are dropped in one locked step.
        reset();
        serverPublicKey = null;
        PreferenceUtils.remove(context, KEY_SERVER_PK);
    }

    @Override
    public synchronized SocketReuseEntity getSocketReuseEntity() {
        return reuseEntity;
    }

    @Override
    public synchronized ServerPublicKey getServerPublicKey() {
        return serverPublicKey;
    }
}
