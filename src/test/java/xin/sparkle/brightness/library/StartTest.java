/*
 * Replays a process start: it writes the preferences an earlier run would have saved, drops the
 * layer singleton and runs the application's onCreate. The layer is then expected to be showing
 * again in the saved colour only when the switch was saved on and overlay permission is granted. A
 * home screen opened afterwards must show that same colour.
 */
package xin.sparkle.brightness.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import xin.sparkle.brightness.HomeActivity;
import xin.sparkle.brightness.R;

/**
 * The app's start as Android runs it: App from the manifest, then the launcher's HomeActivity.
 */
public class StartTest extends BrightnessTestBase {

    /** Plays a new process start with the preferences saved by an earlier run. */
    void startProcess(boolean switchOn, int color) {
        prefs().edit().putBoolean(BrightnessLayer.KEY_SWITCH, switchOn)
                .putInt(BrightnessLayer.KEY_COLOR, color).commit();
        // Without this, onCreate would reuse the layer built while the preferences were written
        // instead of building a new one from them.
        BrightnessLayer.instance = null;
        app.onCreate();
    }

    @Test
    public void startRestoresSavedLayerAndHomeShowsItsColour() {
        grantOverlay();
        startProcess(true, 0x80112233);

        BrightnessLayer layer = layer();
        assertTrue(layer.isShowing());
        assertEquals(0x80112233, layer.getLayerColor());
        // The colour must reach the view's background, not just the value getLayerColor returns.
        assertEquals(0x80112233, ((ColorDrawable) layer.mLayerView.getBackground()).getColor());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("#80112233", ((TextView) home.findViewById(R.id.result)).getText().toString());
    }

    @Test
    public void startWithoutOverlayPermissionLeavesLayerOff() {
        // The switch is saved on but grantOverlay is not called, so the start must leave the layer
        // hidden.
        startProcess(true, 0x80112233);
        assertFalse(layer().isShowing());
    }
}
