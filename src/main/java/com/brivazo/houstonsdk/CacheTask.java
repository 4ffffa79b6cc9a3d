/*
 * Runs one cache-backed job in a fixed order: setKey and setCallback, then prepareEntity, then
 * run. prepareEntity builds the entity from the raw string and stamps it with the stored key and
 * the subclass's cacheSign. Without an entity or a callback, execute reports an error when a
 * callback exists and otherwise does nothing.
 */
package com.brivazo.houstonsdk;

public abstract class CacheTask<T extends CacheEntity2> implements Runnable {

    private HoustonKey key;

    private TaskCallback callback;

    protected T entity;

    @Override
    public final void run() {
        execute();
    }

    final void setKey(HoustonKey key) {
        this.key = key;
    }

    final T prepareEntity(String rawJsonString) {
        entity = createEntity(rawJsonString);
        if (entity == null) {
            return null;
        }
        entity.key = key;
        entity.cacheSign = cacheSign();
        return entity;
    }

    final void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    final void execute() {
        if (entity == null || callback == null) {
            if (callback != null) {
                callback.onError("entity or callback should not be null!");
            }
            return;
        }
        try {
            HoustonEngine.getInstance().register(entity);
            // Whatever extData holds after register is moved out and the field cleared, so extData
            // is empty when applyData starts and the string arrives as its first argument.
            String localExtData = entity.extData;
            entity.extData = "";
            applyData(localExtData, entity);
            callback.onSuccess(entity);
        } catch (Throwable throwable) {
            // Any Throwable from register, applyData or onSuccess is reported through onError with
            // its message, which may be null.
            callback.onError(throwable.getMessage());
        }
    }

    protected abstract T createEntity(String rawJsonString);

    protected abstract String cacheSign();

    protected abstract void applyData(String cache, T data);

    protected boolean isAsync() {
        return false;
    }

    interface TaskCallback {
        void onSuccess(CacheEntity2 entityCopy);

        void onError(String msg);
    }
}
