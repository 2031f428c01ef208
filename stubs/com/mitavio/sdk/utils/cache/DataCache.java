// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: in-memory values the host hands the SDK.
package com.mitavio.sdk.utils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataCache {
    private static final DataCache INSTANCE = new DataCache();
    private final Map<String, Object> mMem = new ConcurrentHashMap<>();

    public static DataCache getInstance() {
        return INSTANCE;
    }

    public void setMEM(String key, Object value) {
        mMem.put(key, value);
    }

    public Object getMEM(String key) {
        return mMem.get(key);
    }
}
