// Stand-in for the mediation SDK (com.mitavio.sdk), which cannot be had here: builds the errors adapters report for init, load checks, loads and shows.
package com.mitavio.sdk.mediation;

public class AdapterErrorBuilder {
    public static AdapterError buildInitError(String adType, String adapterName, String error) {
        return new AdapterError("Init", adType, adapterName, error);
    }

    public static AdapterError buildLoadCheckError(String adType, String adapterName, String error) {
        return new AdapterError("LoadCheck", adType, adapterName, error);
    }

    public static AdapterError buildLoadError(String adType, String adapterName, String error) {
        return new AdapterError("Load", adType, adapterName, error);
    }

    public static AdapterError buildShowError(String adType, String adapterName, String error) {
        return new AdapterError("Show", adType, adapterName, error);
    }
}
