/*
 * Forwards register and purchase events to an optional analytics class that is looked up by
 * reflection, so the app runs whether or not that class is on the classpath. The shared instance
 * first runs checkPddExist, which initialises that class and caches its two static report methods.
 * The report calls then invoke those cached methods and do nothing until that check has succeeded.
 */
package com.pelvenia.color.paint.cn.thirdparty;

import android.app.Application;

import java.lang.reflect.Method;

/**
 * Pdd sdk统计工具类
 */
public class PddHelper {
    private Method registerMethod;
    private Method purchaseMethod;
    /**
     * Set only when init ran and both report methods resolved; any failure leaves it false, so
     * reports sent before or without a successful check are skipped.
     */
    private boolean isPddExist;
    private static PddHelper sPddHelper = new PddHelper();

    public static PddHelper getInstance() {
        return sPddHelper;
    }


    public void checkPddExist(Application application, boolean isDebug) {
        try {
            Class clazz = Class.forName("com.picfun.pinduoduo.PddConfig");
            Method method = clazz.getMethod("init", Application.class, boolean.class);
            method.invoke(null, application, isDebug);
            registerMethod = clazz.getMethod("reportRegister", String.class, boolean.class);
            purchaseMethod = clazz.getMethod("reportPurchase", String.class, long.class, boolean.class);
            isPddExist = true;
        } catch (Exception e) {
            isPddExist = false;
        }
    }

    /**
     * 注册
     *
     * @param ref       注册方法
     * @param successed 注册是否成功
     */
    public void reportRegisterEvent(String ref, boolean successed) {
        if (isPddExist) {
            invokeMethod(null, registerMethod, ref, successed);
        }
    }


    /**
     * 支付
     *
     * @param ref        支付方式
     * @param amount     金额
     * @param successful 是否成功
     */
    public void reportPurchaseEvent(String ref, long amount, boolean successful) {
        if (isPddExist) {
            invokeMethod(null, purchaseMethod, ref, amount, successful);
        }
    }


    /**
     * Exceptions from the reflective call, including ones thrown inside the target method, are
     * caught here, so a failed report never reaches the caller.
     */
    private void invokeMethod(Object target, Method method, Object... args) {
        try {
            method.invoke(target, args);
        } catch (Exception e) {
            printLog(e.getMessage());
        }
    }

    private void printLog(Object msg) {
    }
}
