/*
 * Keeps one process-wide registry of message handlers, keyed by each handler's getKey value, so at
 * most one handler is held per key.
 */
package com.bellano.debug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 注册使用了MessageHandler的消息
 */
public class HandlerRegistry {

    private static HandlerRegistry instance;

    // 保存注册成功的Handlers
    private Map<String, MessageHandler> handlers = new ConcurrentHashMap<String, MessageHandler>();

    /**
     * 获取HandlerRegistry单例对象
     * @return handlerRegistry单例
     */
    public static HandlerRegistry getInstance() {
        if (instance == null) instance = new HandlerRegistry();
        return instance;
    }

    /** 注册命令 */
    public synchronized void register(MessageHandler handler) {
        // A handler whose key is already present is ignored, so the first registration for a key
        // wins; synchronization keeps the check and the put together.
        if (!contains(handler)) {
            handlers.put(handler.getKey(), handler);
        }
    }

    /** 注销命令 */
    public synchronized void unregister(MessageHandler handler) {
        // Removal goes by key, so a different handler that shares a registered handler's key
        // removes that entry.
        if (contains(handler)) {
            handlers.remove(handler.getKey());
        }
    }

    /** 判断命令是否已注册 */
    public boolean contains(MessageHandler handler) {
        return handlers.containsKey(handler.getKey());
    }

}
