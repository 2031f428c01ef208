/*
 * Covers three things: PddHelper's reports arriving in PddConfig.reports, PddHelper staying silent
 * and not throwing when the com.picfun classes cannot load, and SPFUtils and AnalyticsPrefers
 * reading back what they stored. The second test gets that missing-SDK state by defining a private
 * copy of PddHelper in its own class loader and calling it through reflection.
 */
package com.pelvenia.color.paint.cn.thirdparty;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.mitavio.sdk.utils.AnalyticsPrefers;
import com.picfun.pinduoduo.PddConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** PDD reports and the stored flags and ids. */
@RunWith(RobolectricTestRunner.class)
public class PddHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void reportsReachPddSdkFoundAtAppStart() {
        // The list is static, so it is cleared for the expected list to match exactly.
        PddConfig.reports.clear();
        PddHelper.getInstance().reportRegisterEvent("wechat", true);
        PddHelper.getInstance().reportPurchaseEvent("alipay", 600, false);
        // Each report is colon-joined, e.g. a purchase with "alipay", 600, false becomes
        // "purchase:alipay:600:false".
        assertEquals(List.of("register:wechat:true", "purchase:alipay:600:false"), PddConfig.reports);
    }

    /** PddHelper loaded where the PDD SDK (com.picfun.pinduoduo) cannot be seen. */
    @Test
    public void withoutPddSdkNothingIsReportedOrThrown() throws Exception {
        PddConfig.reports.clear();
        String name = PddHelper.class.getName();
        ClassLoader parent = getClass().getClassLoader();
        // The compiled bytes come from the parent's resources, so the child can define its own
        // copy instead of getting the parent's class, which can reach the SDK.
        byte[] code = parent.getResourceAsStream(name.replace('.', '/') + ".class").readAllBytes();
        Class<?> c = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                // Refusing every com.picfun name makes any SDK reference from the copy fail to
                // resolve, as if the SDK were absent.
                if (n.startsWith("com.picfun")) {
                    throw new ClassNotFoundException(n);
                }
                // Only PddHelper itself is defined here; every other name goes to the parent as
                // usual.
                return n.equals(name) ? defineClass(n, code, 0, code.length) : super.loadClass(n, resolve);
            }
        }.loadClass(name);
        // The copy is a distinct Class from PddHelper, so it is reached only by reflection;
        // getInstance is static, hence the null target.
        Object helper = c.getMethod("getInstance").invoke(null);
        c.getMethod("checkPddExist", Application.class, boolean.class).invoke(helper, app, true);
        c.getMethod("reportRegisterEvent", String.class, boolean.class).invoke(helper, "qq", true);
        // PddConfig here is the parent's class, which the copy cannot reach, so an empty list
        // shows nothing went through.
        assertEquals(List.of(), PddConfig.reports);
    }

    @Test
    public void storedFlagsReadBackAndEmptyIdsKeepStoredOnes() {
        // Read before any write, so this is the default value.
        assertEquals(false, SPFUtils.getShowPermission(app));
        SPFUtils.setShowPermission(app, true);
        SPFUtils.setOppoHasAdjust(app, true);
        AnalyticsPrefers.setUserOAID(app, "oaid");
        AnalyticsPrefers.setGpsAdId(app, "adid");
        AnalyticsPrefers.setUserGAID(app, "gaid");
        // Empty and null ids must both leave the stored OAID and GPS ad id untouched.
        for (String empty : new String[]{"", null}) {
            AnalyticsPrefers.setUserOAID(app, empty);
            AnalyticsPrefers.setGpsAdId(app, empty);
        }
        // Unlike the other two ids, the GAID is expected to be replaced by "", as the last
        // expected entry shows.
        AnalyticsPrefers.setUserGAID(app, "");
        assertEquals(List.of(true, true, "oaid", "adid", ""), List.of(SPFUtils.getShowPermission(app),
                SPFUtils.getOppoHasAdjust(app), AnalyticsPrefers.getUserOAID(app), AnalyticsPrefers.getGpsAdId(app),
                AnalyticsPrefers.getUserGAID(app)));
    }
}
