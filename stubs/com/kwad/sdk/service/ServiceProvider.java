// Stand-in for the Kuaishou ad SDK (com.kwad), which cannot be had here: the SDK's registry of
// internal services, filled in when the SDK starts.
package com.kwad.sdk.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceProvider {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> void put(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    /** The service registered for the type, or null. */
    public static <T> T get(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
