/*
 * Keeps one full-screen View that ignores touches and uses it as a colored overlay window,
 * attaching and detaching it through a WindowManager. init must run first: it marks the library
 * ready, builds the singleton, restores the saved switch and color from SharedPreferences, and
 * then stores the router. setEnable picks which WindowManager hosts the view. It uses the
 * accessibility service's manager when that service runs and the user chose it, and the app's
 * manager otherwise. setLayerColor paints the view, and doBroadcastChanges lets any registered
 * screen react to changes made elsewhere.
 */
package xin.sparkle.brightness.library;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class BrightnessLayer {

    public static String SP_FILE = "brightness";
    public static String KEY_SWITCH = "_switch";
    public static String KEY_COLOR  = "_color";
    public static String KEY_QUICK_COLORS = "_quick_colors";
    public static String KEY_ACCESSIBILITY_OVERLAY = "brightness_accessibility_overlay";

    static BrightnessLayer instance;
    static boolean inited;

    Context mContext;
    WindowManager.LayoutParams mLayoutParams;
    WindowManager mWindowManager;
    View mLayerView;
    boolean mShowing;
    int layerColor;
    /**
     * Observers are keys of a WeakHashMap, so a Runnable stays registered only while something
     * else still references it; the map values are unused.
     */
    Map<Runnable,Object> mObservers = new WeakHashMap<>();


    BrightnessLayer(Context c) {
        mContext = c.getApplicationContext();
        mWindowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = BrightnessTools.getBrightnessLayoutParams();
        // The overlay's width and height are fixed pixel values, so after a rotation or other
        // configuration change they are recomputed and pushed to the window.
        mLayerView = new View(c) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                mLayoutParams.width = BrightnessTools.getWPixels();
                mLayoutParams.height =BrightnessTools.getHPixels();
                mWindowManager.updateViewLayout(mLayerView, mLayoutParams);
            }
        };
    }

    /**
     * Creates the single instance lazily from the first Context passed in; later contexts are
     * ignored. Throws IllegalStateException until init has run.
     */
    public static BrightnessLayer instance(Context c) {
        if (inited == false) throw new IllegalStateException("请先初始化");
        if (instance == null) instance = new BrightnessLayer(c);
        return instance;
    }

    SharedPreferences getSP() {
        return mContext.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }

    public static void init(Application application, BrightnessRouter.IRouter router)  {
        // The flag must be set before instance() is called below, otherwise that call would throw.
        inited = true;
        instance(application).initAppLaunch();
        BrightnessRouter.init(router);
    }

    private void initAppLaunch() {
        SharedPreferences sp = getSP();
        // The saved color defaults to 0. The overlay comes back on only if the saved switch is on
        // and no overlay permission is still needed.
        int argb = sp.getInt(KEY_COLOR,0);
        boolean canShow = BrightnessTools.isNeedDrawOverlaysPermission(mContext) == false;
        boolean enable = canShow && sp.getBoolean(KEY_SWITCH,false);
        // Showing comes before coloring because setLayerColor does nothing while the overlay is
        // hidden.
        instance.setEnable(enable);
        instance.setLayerColor(argb);
        Log.e("initAppLaunch",String.format("enable:%s, argb:%s",enable,Integer.toHexString(argb)));
    }

    public void setEnable(boolean enable) {
        setEnable(enable,false);
    }


    /**
     * 是否显示遮罩
     * @param enable true:显示,false:隐藏
     * @param force 是否强制
     */
    public void setEnable(boolean enable,boolean force) {
        // Asking for the current state does nothing unless force is set; force re-attaches the
        // view, for example to move it to a different WindowManager.
        if (enable == mShowing && force == false) return;
        //一直显示 先隐藏
        if (force && mShowing) mWindowManager.removeViewImmediate(mLayerView);
        // The accessibility window is used only when the service is running, the API level is 22
        // or higher, and the saved preference asks for it. The view is first removed from the
        // current manager, and the failure when it is not attached is ignored.
        if (BrightnessAccessibilityService.instance != null
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                && isAccessibilityOverlayChecked()) {
            //阔以转换到 windowManager
            WindowManager wm = (WindowManager) BrightnessAccessibilityService.instance.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                try {
                    mWindowManager.removeViewImmediate(mLayerView);
                } catch (Exception ignore) {
                }
                mWindowManager = wm;
                mLayoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT
                        ,WindowManager.LayoutParams.MATCH_PARENT
                        ,WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                        ,WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        |WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        |WindowManager.LayoutParams.FLAG_FULLSCREEN
                        |WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        ,PixelFormat.TRANSLUCENT);
            }
        } else {
            // Otherwise it falls back to the application's WindowManager and the standard overlay
            // parameters.
            mWindowManager =  (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            mLayoutParams = BrightnessTools.getBrightnessLayoutParams();
        }

        mShowing = enable;
        // The size is recomputed on every show, because the screen metrics may have changed since
        // the params were built.
        if (enable) {
            mLayoutParams.width = BrightnessTools.getWPixels();
            mLayoutParams.height = BrightnessTools.getHPixels();
            mWindowManager.addView(mLayerView, mLayoutParams);
        } else {
            // A failed removal, such as when the view was never attached, is logged, and the state
            // still ends up as hidden.
            try {
                mWindowManager.removeViewImmediate(mLayerView);
            } catch (Exception e) {
                mShowing = false;
                Log.e("error",e.getMessage());
            }
        }
    }

    /**
     * Runs every observer still held except exclude, so the component that made the change can
     * skip its own callback.
     */
    void doBroadcastChanges(Runnable exclude) {
        for (Runnable task:mObservers.keySet()) {
            if (task == null || task == exclude) continue;
            task.run();
        }
    }

    public void registerLayerChanged(Runnable changed) {
        mObservers.put(changed,null);
    }

    /**
     * True when the API level supports accessibility overlays and the user has switched the saved
     * preference on.
     */
    boolean userWishAccessibilityOverlay() {
        return BrightnessTools.supportAccessibilityOverlay() && isAccessibilityOverlayChecked();
    }

    private boolean isAccessibilityOverlayChecked() {
        return getSP().getBoolean(KEY_ACCESSIBILITY_OVERLAY,false);
    }

    /**
     * The color is applied and recorded only while the overlay is showing and the color differs;
     * calls made while hidden leave layerColor unchanged.
     */
    public void setLayerColor(int argb) {
        if (mShowing && layerColor != argb) {
            mLayerView.setBackgroundColor(argb);
            layerColor = argb;
        }
    }

    public int getLayerColor() {
        return layerColor;
    }

    public boolean isShowing() {
        return mShowing;
    }


}
