/*
 * Checks the quick-settings tile and the accessibility service against the shared layer and
 * preferences. A tile tap is debounced, so tests advance the main looper by DEBOUNCE_MS before
 * checking. Two taps inside that window count as a double tap and open HomeActivity instead of
 * toggling the layer. The tile service is set up fresh for each test, and the home screen's switch
 * reaches it too.
 */
package xin.sparkle.brightness.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.service.quicksettings.Tile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import xin.sparkle.brightness.HomeActivity;
import xin.sparkle.brightness.R;

public class ServicesTest extends BrightnessTestBase {

    QSTileService tile = Robolectric.setupService(QSTileService.class);

    void waitPastDebounce() {
        // idleFor advances Robolectric's looper clock and runs the delayed work that falls within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QSTileService.DEBOUNCE_MS));
    }

    void assertOpenedHome() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void tileSingleTapTurnsLayerOnThenOff() throws Exception {
        grantOverlay();
        tile.onClick();
        waitPastDebounce();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertTrue(layer().isShowing());
        assertTrue(prefs().getBoolean(BrightnessLayer.KEY_SWITCH, false));

        // Real time must also pass between the taps, because idleFor moves only the looper's
        // clock; the second tap is then a new single tap, not the second half of a double tap.
        Thread.sleep(QSTileService.DEBOUNCE_MS + 50);
        tile.onClick();
        waitPastDebounce();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertFalse(layer().isShowing());
        assertFalse(prefs().getBoolean(BrightnessLayer.KEY_SWITCH, true));
    }

    @Test
    public void tileTapWithoutOverlayPermissionStaysOffAndOpensHome() {
        // Without overlay permission, a single tap leaves the tile inactive and the layer hidden
        // and opens the home screen.
        tile.onClick();
        waitPastDebounce();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertFalse(layer().isShowing());
        assertOpenedHome();
    }

    @Test
    public void tileDoubleTapOpensHomeAndLeavesLayer() {
        grantOverlay();
        tile.onClick();
        // Both taps land before the debounce wait, so together they form a double tap.
        tile.onClick();
        waitPastDebounce();
        assertOpenedHome();
        assertFalse(layer().isShowing());
    }

    @Test
    public void homeSwitchUpdatesTile() {
        grantOverlay();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tile reaches STATE_ACTIVE with no tap of its own, so the home switch must update the
        // tile service that is already set up.
        home.findViewById(R.id.switch_btn).performClick();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void accessibilityServiceRunsOnlyWhileConnected() {
        ServiceController<BrightnessAccessibilityService> controller =
                Robolectric.buildService(BrightnessAccessibilityService.class).create();
        assertFalse(BrightnessAccessibilityService.isAccessibilityServiceRunning());
        controller.get().onServiceConnected();
        assertTrue(BrightnessAccessibilityService.isAccessibilityServiceRunning());
        controller.destroy();
        assertFalse(BrightnessAccessibilityService.isAccessibilityServiceRunning());
    }
}
