/*
 * Describes where connection secrets are kept: a server public key with its version, and an AES
 * key with a ticket and an expiry for reusing a connection. EMPTY is an implementation that
 * ignores every update and returns null from both getters, so callers of any implementation must
 * handle null.
 */
package com.brivazo.mwcs.library;

import java.io.Serializable;

public interface SecretStoreManager {

    SecretStoreManager EMPTY = new SecretStoreManager() {

        @Override
        public void reset() {

        }

        @Override
        public void updateServerPublicKey(byte[] serverPK, int version) {

        }

        @Override
        public void updateTicket(byte[] aesKey, byte[] ticket, long timeout) {

        }

        @Override
        public void clear() {

        }

        @Override
        public SocketReuseEntity getSocketReuseEntity() {
            return null;
        }

        @Override
        public ServerPublicKey getServerPublicKey() {
            return null;
        }

    };

    void reset();

    void updateServerPublicKey(byte[] serverPK, int pkVersion);

    void updateTicket(byte[] aesKey, byte[] ticket, long timeout);

    void clear();

    SocketReuseEntity getSocketReuseEntity();

    ServerPublicKey getServerPublicKey();

    /**
     * Stores the arrays it is given by reference; toString prints only their lengths, never their
     * bytes.
     */
    class SocketReuseEntity implements Serializable {
        private byte[]  aesKey;
        private byte[] ticket;
        private long timeout;

        public byte[] getAesKey() {
            return aesKey;
        }

        public byte[] getTicket() {
            return ticket;
        }

        public long getTimeout() {
            return timeout;
        }

        public SocketReuseEntity(byte[] aesKey, byte[] ticket, long timeout) {
            this.aesKey = aesKey;
            this.ticket = ticket;
            this.timeout = timeout;
        }

        @Override
        public String toString() {
            return "SocketReuseEntity{" +
                    "aesKey.len=" + (aesKey != null ? aesKey.length : "null") +
                    ", ticket.len=" + (ticket != null ? ticket.length : "null") +
                    ", timeout=" + timeout +
                    '}';
        }

        /**
         * aes key是否过期
         */
        public boolean isExpired() {
            long now = System.currentTimeMillis();
            // timeout is an absolute wall-clock deadline in milliseconds. With timeout 1000, a
            // check at 1000 is still valid and one at 1001 is expired.
            return now > timeout;
        }
    }

    /**
     * Pairs the server public key bytes with the version number passed alongside them in
     * updateServerPublicKey.
     */
    class ServerPublicKey implements Serializable {
        private byte[] serverPK;
        private int version;

        public byte[] getServerPK() {
            return serverPK;
        }

        public int getVersion() {
            return version;
        }

        public ServerPublicKey(byte[] serverPK, int version) {
            this.serverPK = serverPK;
            this.version = version;
        }
    }


}
