/*
 * Runs a Quick Settings tile that switches the brightness layer on and off. Taps are timed on a
 * main-looper handler: a lone tap runs the toggle after a short delay, and a second tap inside
 * that window cancels it and opens the home screen instead. The toggle writes the new switch to
 * the layer's shared preferences, enables or disables the layer, and broadcasts the change. The
 * service registers itself with the layer when created, and its run() makes the tile match the
 * stored switch. The static field holds the live instance from onCreate until onDestroy.
 */
package xin.sparkle.brightness.library;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

/**
 * 控制面板 Fast Tile
 */
@TargetApi(24)
public class QSTileService extends TileService implements Runnable {

    /**
     * Milliseconds that decide a double tap; it is also the delay before either click action runs.
     */
    static int DEBOUNCE_MS = 400;
    private long lastMs;

    Handler handler;
    Runnable singleClickRunnable = new Runnable() {
        @Override
        public void run() {
            doSingleClick();
        }
    };
    Runnable doubleClickRunnable = new Runnable() {
        @Override
        public void run() {
            doDoubleClick();
        }
    };


    static QSTileService service;

    @Override
    public void onCreate() {
        super.onCreate();

        service = this;
        handler = new Handler(Looper.getMainLooper());
        // Passes this service as the listener, so run() can bring the tile back in line with the
        // stored switch.
        BrightnessLayer.instance(getApplication()).registerLayerChanged(this);
    }

    @Override
    public void onClick() {
        super.onClick();

        // 两次点击间隔小于 DEBOUNCE_MS 视为双击
        if (System.currentTimeMillis() - lastMs < DEBOUNCE_MS) {
            // Example: taps at 0 and 300 ms. The first posts the single action for 400 ms. The
            // second is 300 ms after it, so it cancels that action and posts the double action,
            // which runs at 700 ms.
            handler.removeCallbacks(singleClickRunnable);
            handler.postDelayed(doubleClickRunnable, DEBOUNCE_MS);
        } else {
            handler.postDelayed(singleClickRunnable, DEBOUNCE_MS);
        }

        // Taken after every tap, so the window always counts from the previous tap.
        lastMs = System.currentTimeMillis();
    }

    private void doSingleClick() {
        Tile tile = getQsTile();
        if (tile == null) {
            return;
        }

        // Stays false when the tile was active, when the overlay permission is missing, and for
        // any other tile state.
        boolean switchNow = false;
        switch (tile.getState()) {
            case Tile.STATE_ACTIVE:
                tile.setState(Tile.STATE_INACTIVE);
                break;

            case Tile.STATE_INACTIVE:
                if (BrightnessTools.isNeedDrawOverlaysPermission(getApplication())) {
                    // A failing toast is swallowed so the home screen still opens.
                    try {
                        Toast.makeText(getApplication(), "请先开启悬浮窗权限", Toast.LENGTH_LONG).show();
                    } catch (Exception ignore) {

                    }
                    openHome();
                    tile.setState(Tile.STATE_INACTIVE);
                } else {
                    tile.setState(Tile.STATE_ACTIVE);
                    switchNow = true;
                }
                break;
        }

        // 更新状态
        BrightnessLayer.instance(getApplication()).getSP().edit().putBoolean(BrightnessLayer.KEY_SWITCH, switchNow).apply();

        // 开关
        BrightnessLayer.instance(getApplication()).setEnable(switchNow, true);
        // 同步通知
        BrightnessLayer.instance(getApplication()).doBroadcastChanges(this);

        // Sends the changed state to the system UI, which does not show it otherwise.
        tile.updateTile();

        hideNotificationsDrawer();
    }

    private void doDoubleClick() {
        openHome();
        hideNotificationsDrawer();
    }

    private void openHome() {
        BrightnessRouter.IRouter router = BrightnessRouter.getRouter();
        if (router != null) {
            Intent intent = router.brightnessHome(this);
            // A new task is needed because the activity is started from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void hideNotificationsDrawer() {
        Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        sendBroadcast(closeIntent);
    }

    @Override
    public void onDestroy() {
        service = null;
        super.onDestroy();
    }

    @Override
    public void run() {
        Tile tile = getQsTile();
        // A tile that is unavailable is left as it is.
        if (tile == null || tile.getState() == Tile.STATE_UNAVAILABLE) {
            return;
        }
        boolean switchNow = BrightnessLayer.instance(getApplication()).getSP().getBoolean(BrightnessLayer.KEY_SWITCH, false);
        // The tile is only redrawn when its state and the stored switch disagree.
        if ((switchNow && tile.getState() == Tile.STATE_INACTIVE)
                || (!switchNow && tile.getState() == Tile.STATE_ACTIVE)
        ) {
            tile.setState(switchNow ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            tile.updateTile();
        }
    }
}
