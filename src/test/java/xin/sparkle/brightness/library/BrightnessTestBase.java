package xin.sparkle.brightness.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/**
 * Shared set-up: the app's preferences, Android's permission grants and a user's drag.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BrightnessTestBase {

    Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetStatics() {
        // Robolectric makes a new App per test; these singletons would keep the last test's one.
        BrightnessLayer.instance = null;
        BrightnessAccessibilityService.instance = null;
        QSTileService.service = null;
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(BrightnessLayer.SP_FILE, Context.MODE_PRIVATE);
    }

    BrightnessLayer layer() {
        return BrightnessLayer.instance(app);
    }

    static void grantOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** AppOpsManager.MODE_ALLOWED grants "modify system settings", MODE_ERRORED denies it. */
    void writeSettings(int mode) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                app.getPackageName(), mode);
    }

    /** Moves a bar as a finger would: start, progress from the user, release. */
    static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
