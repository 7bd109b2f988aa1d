/*
 * Keeps a single instance of each service class in a static map and creates it on the first
 * getService call.
 */
package com.valrera.android.xsbusi;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance of each service class, created on first use.
 */
public class ServiceManager {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /**
     * Synchronized, so two threads cannot both create the same service. Creation needs an
     * accessible no-argument constructor; if it fails, the error is wrapped in an
     * IllegalStateException, nothing is cached, and the next call tries again.
     */
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("无法创建服务 " + clazz.getName(), e);
            }
            services.put(clazz, service);
        }
        return clazz.cast(service);
    }
}
