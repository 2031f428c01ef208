// Stand-in for DSBridge (wendu.dsbridge), which cannot be had here: a WebView whose page calls "namespace.method" on Java objects through one bridge object, and whose Java side calls the page's handlers.
package wendu.dsbridge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The page talks to Java through the object added under {@link #BRIDGE_NAME}:
 * {@code _dsbridge.call("tapColor.invokeUnityAsync", '{"data":"hi","callback":"onResult"}')}.
 * The result comes back as JSON text {@code {"code":0,"data":...}} ({@code {"code":-1,"data":"<error>"}} if refused);
 * an async method's result is handed to the page as {@code onResult({"code":0,"data":...})}.
 * Java calls the page as {@code _dsbridgeHandle("method", [args...])}.
 * {@code window.close()} from the page is the call {@code "_dsb.closePage"}.
 */
public class DWebView extends WebView {

    public static final String BRIDGE_NAME = "_dsbridge";
    public static final String PAGE_HANDLER = "_dsbridgeHandle";

    public interface JavascriptCloseWindowListener {
        boolean onClose();
    }

    private final Map<String, Object> mJavascriptObjects = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private JavascriptCloseWindowListener mJavascriptCloseWindowListener;

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        addJavascriptObject(new InnerJavascriptObject(), "_dsb");
    }

    public void addJavascriptObject(Object object, String namespace) {
        mJavascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    public void setJavascriptCloseWindowListener(JavascriptCloseWindowListener listener) {
        mJavascriptCloseWindowListener = listener;
    }

    /**
     * Evaluated at once; DSBridge queues calls made before the page's bridge is ready, but here a
     * call made before the page defines _dsbridgeHandle is lost.
     */
    public void callHandler(String method, Object[] args) {
        String js = PAGE_HANDLER + "(" + JSONObject.quote(method) + "," + new JSONArray(Arrays.asList(args)) + ")";
        evaluateOnMain(js);
    }

    private void evaluateOnMain(final String js) {
        mMainHandler.post(() -> evaluateJavascript(js, null));
    }

    private static String result(int code, Object data) {
        try {
            return new JSONObject().put("code", code).put("data", data).toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }

    /** The object the page sees under {@link #BRIDGE_NAME}. */
    public class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argsJson) {
            int dot = methodName.lastIndexOf('.');
            String namespace = dot < 0 ? "" : methodName.substring(0, dot);
            String name = methodName.substring(dot + 1);
            Object target = mJavascriptObjects.get(namespace);
            if (target == null) {
                return result(-1, "no object under namespace \"" + namespace + "\"");
            }
            Object data;
            final String callback;
            try {
                JSONObject args = new JSONObject(argsJson == null || argsJson.isEmpty() ? "{}" : argsJson);
                data = args.opt("data");
                callback = args.optString("callback", null);
            } catch (JSONException e) {
                return result(-1, "bad arguments: " + e.getMessage());
            }
            Method method = findMethod(target.getClass(), name, Object.class);
            boolean async = false;
            if (method == null) {
                method = findMethod(target.getClass(), name, Object.class, CompletionHandler.class);
                async = method != null;
            }
            if (method == null || !method.isAnnotationPresent(JavascriptInterface.class)) {
                return result(-1, "no @JavascriptInterface method " + methodName);
            }
            try {
                if (async) {
                    CompletionHandler<Object> handler = new CompletionHandler<Object>() {
                        @Override
                        public void complete(Object retValue) {
                            evaluateOnMain(callback + "(" + result(0, retValue) + ")");
                        }
                    };
                    method.invoke(target, data, handler);
                    return result(0, null);
                }
                return result(0, method.invoke(target, data));
            } catch (Exception e) {
                return result(-1, "call " + methodName + " failed: " + e);
            }
        }
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>... types) {
        try {
            return cls.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private class InnerJavascriptObject {
        @JavascriptInterface
        public void closePage(Object msg) {
            mMainHandler.post(() -> {
                if (mJavascriptCloseWindowListener == null || mJavascriptCloseWindowListener.onClose()) {
                    Context context = getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });
        }
    }
}
