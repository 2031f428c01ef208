/*
 * Robolectric run of the cold start from the launcher intent. The steps are: the application
 * class, then the consent popup, then tapping Allow, then a faked all-granted permission answer.
 * The answer finishes the splash, and the game activity is built from the intent the splash
 * started. Native graphics mode gives real drawing, so save can render a view into a PNG. At the
 * end the SysAuthorize analytics events must show each step with result 1.
 */
package com.pelvenia.color.paint.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitavio.sdk.core.OmManager;
import com.priletec.ads.KKApplication;
import com.priletec.analytics.Analytics;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as a phone runs it: KKApplication, then SplashActivity from the launcher; on a
 * first run with permissions denied the consent popup shows, Allow is tapped, the permission
 * answer comes back and the game screen opens. Each step is printed and each screen saved under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void firstRunShowsConsentThenGameScreen() throws Exception {
        step("application " + RuntimeEnvironment.getApplication().getClass().getSimpleName() + " created");
        assertTrue(RuntimeEnvironment.getApplication() instanceof KKApplication);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // The popup is shown by posted work, so the main looper is drained before looking for it.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("consent popup", popup);
        assertTrue(popup.isShowing());
        TextView content = popup.getContentView().findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("《隐私政策》"));
        step("consent popup shown: " + save(popup.getContentView(), "1-consent.png"));

        popup.getContentView().findViewById(R.id.btn_allow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        // The Allow tap asks for permissions under request code 101, and the same code is passed
        // back in the answer below.
        assertEquals(101, request.requestCode);
        step("Allow tapped, permissions asked for: " + String.join(", ", request.requestedPermissions));

        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission is answered as granted.
        int[] granted = new int[request.requestedPermissions.length];
        splash.get().onRequestPermissionsResult(101, request.requestedPermissions, granted);
        assertFalse(popup.isShowing());
        assertTrue(splash.get().isFinishing());
        // The splash finishes with the alpha_in enter animation as it hands over to the game
        // screen.
        assertEquals(R.anim.alpha_in, shadowOf(splash.get()).getPendingTransitionEnterAnimationResourceId());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        step("permissions answered, starting " + next.getComponent().getShortClassName());

        // The game activity is built from the exact intent the splash started, so its extras reach
        // it unchanged.
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup unityRoot = game.get().findViewById(R.id.unity_root);
        assertTrue(unityRoot.getChildAt(0) instanceof UnityPlayer);
        assertEquals(View.GONE, game.get().findViewById(R.id.purchase_pb).getVisibility());
        step("game screen shown with the Unity player: " + save(game.get().getWindow().getDecorView(), "2-game.png"));
        // The app key comes from the manifest metadata.
        assertEquals("YOUR_AD_APP_KEY", OmManager.getInstance().getAppKey());
        step("ad layer initialised with the manifest's app key");

        StringBuilder steps = new StringBuilder();
        for (Analytics.Event event : Analytics.instance().getEvents()) {
            // Each SysAuthorize event adds its steps and result, so a granted open step reads
            // "open1".
            if ("SysAuthorize".equals(event.name)) steps.append(event.properties.optString("steps")).append(event.properties.optInt("result")).append(' ');
        }
        assertTrue("SysAuthorize events sent: " + steps, steps.toString().endsWith("open1 all1 phonebook1 "));
    }

    private static void step(String text) {
        // The "[start]" prefix makes these lines easy to pick out of the test output.
        System.out.println("[start] " + text);
    }

    private static String save(View view, String name) throws Exception {
        // A popup's content view has not been laid out, so a width of 0 gets an exact 1080 by 1920
        // measure and layout before drawing.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // ARGB_8888 keeps the alpha channel, so see-through parts stay see-through in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
