/*
 * Static helpers for the overlay window parameters, a screen size with an extra margin, API-level
 * feature checks, permission checks, and reading or writing system brightness through
 * Settings.System. BrightnessLayer builds its default window params here and sizes the overlay
 * with getWPixels and getHPixels.
 */
package xin.sparkle.brightness.library;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;

class BrightnessTools {


    static WindowManager.LayoutParams getBrightnessLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        // Android O and later need TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // The window is not touchable, not focusable and not touch-modal, so all input passes
        // through to the apps below. The layout flags let the window extend past the screen's
        // limits.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = BrightnessTools.getWPixels();
        layoutParams.height = BrightnessTools.getHPixels();
        layoutParams.x = 0;
        layoutParams.y = 0;
        // TRANSLUCENT keeps the alpha channel of the view's background color, so the content below
        // shows through.
        layoutParams.format = PixelFormat.TRANSLUCENT;
        return layoutParams;
    }

    /**
     * 是否支持辅助功能显示
     */
    static boolean supportAccessibilityOverlay() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * 是否需要申请悬浮窗权限
     */
    static boolean isNeedDrawOverlaysPermission(Context c) {
        // Always false below API 23; from API 23 it is true only while the draw-overlays
        // permission has not been granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(c);
    }

    /**
     * 读取系统亮度
     */
    static int getSystemBrightness(Context c) {
        // Returns 0 when the brightness setting is absent.
        return Settings.System.getInt(c.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    /**
     * 是否需要申请系统设置权限
     */
    static boolean isNeedSystemSettingPermission(Context c) {
        // Same pattern as the overlay check: false below API 23, otherwise true while the app may
        // not write system settings.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(c);
    }

    static void setSystemBrightness(Context c,int brightness) {
        // Automatic brightness is turned off first so that the written value is the one in effect.
        setSystemBrightnessManualMode(c);
        ContentResolver resolver = c.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    static void setSystemBrightnessManualMode(Context c) {
        ContentResolver resolver = c.getContentResolver();
        try {
            // The mode is written only when it is currently automatic; if the setting is missing,
            // the exception is printed and nothing is written.
            int mode = Settings.System.getInt(resolver,Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(resolver,Settings.System.SCREEN_BRIGHTNESS_MODE,Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    static boolean supportQSTile() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }


    static int getWPixels() {
        // Display width plus a 100 dp margin. At density 3 with a 1080 px width this gives 1080 +
        // 300 = 1380 px.
        return Resources.getSystem().getDisplayMetrics().widthPixels + BrightnessTools.dp2px();
    }

    static int getHPixels() {
        return Resources.getSystem().getDisplayMetrics().heightPixels + BrightnessTools.dp2px();
    }

    static int dp2px() {
        // Converts 100 dp with the system display density and truncates to int; for example,
        // density 2.0 gives 200.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100,Resources.getSystem().getDisplayMetrics());
    }
}
