/*
 * Drives HomeActivity under Robolectric and checks what its controls do to the shared
 * BrightnessLayer, the stored preferences, system settings and dialogs. Each test sets permissions
 * and seeded values first and only then opens the screen. Views are found through the home field,
 * which always holds the most recently opened activity. Static singletons are cleared after each
 * test by the base class, so a layer or service from one test never reaches the next.
 */
package xin.sparkle.brightness.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import xin.sparkle.brightness.HomeActivity;
import xin.sparkle.brightness.MoreActivity;
import xin.sparkle.brightness.R;

public class HomeScreenTest extends BrightnessTestBase {

    HomeActivity home;

    /**
     * Each call replaces home, so view() and text() then search the newest activity. A test that
     * needs an earlier screen must keep the returned reference, as
     * switchOnOneHomeKeepsColourSetOnAnother does.
     */
    HomeActivity openHome() {
        return home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The quick-colour swatch grid. Its adapter items are maps, read by the key "bg" in
     * unreadableStoredQuickColoursAreSkipped.
     */
    GridView grid() {
        return view(R.id.quick_setting_items);
    }

    @Test
    public void switchShowsAndHidesLayerWithOverlayPermission() {
        grantOverlay();
        openHome();
        Switch aSwitch = view(R.id.switch_btn);

        // The first click shows the layer and stores the switch as true; the second hides it and
        // stores false. The opposite defaults in getBoolean make each check fail if the key was
        // never written.
        aSwitch.performClick();
        assertTrue(layer().isShowing());
        assertTrue(prefs().getBoolean(BrightnessLayer.KEY_SWITCH, false));

        aSwitch.performClick();
        assertFalse(layer().isShowing());
        assertFalse(prefs().getBoolean(BrightnessLayer.KEY_SWITCH, true));
    }

    @Test
    public void switchWithoutOverlayPermissionAsksAndStaysOff() {
        // grantOverlay is not called, so the overlay check fails. performClick toggles the switch,
        // yet it must end unchecked and nothing may be stored.
        openHome();
        Switch aSwitch = view(R.id.switch_btn);
        aSwitch.performClick();

        assertEquals("该功能需要开启悬浮窗权限！", latestDialogMessage());
        assertFalse(aSwitch.isChecked());
        assertFalse(layer().isShowing());
        assertFalse(prefs().getBoolean(BrightnessLayer.KEY_SWITCH, false));
    }

    @Test
    public void colourBarsSetLayerTitlesResultAndStoredColour() {
        grantOverlay();
        openHome();
        ((Switch) view(R.id.switch_btn)).performClick();

        // Each drag sets one channel: alpha 0x80, red 0x10, green 0x20, blue 0x30 combine as ARGB
        // 0x80102030. The titles show the decimal values 128, 16, 32 and 48, and result shows the
        // hex form with a leading '#'.
        drag(view(R.id.alpha_bar), 0x80);
        drag(view(R.id.red_bar), 0x10);
        drag(view(R.id.green_bar), 0x20);
        drag(view(R.id.blue_bar), 0x30);

        assertEquals(0x80102030, layer().getLayerColor());
        assertEquals("#80102030", text(R.id.result));
        assertEquals("透明值： 128", text(R.id.alpha_title));
        assertEquals("红色： 16", text(R.id.red_title));
        assertEquals("绿色： 32", text(R.id.green_title));
        assertEquals("蓝色： 48", text(R.id.blue_title));
        assertEquals(0x80102030, prefs().getInt(BrightnessLayer.KEY_COLOR, 0));
    }

    @Test
    public void switchOnOneHomeKeepsColourSetOnAnother() {
        grantOverlay();
        HomeActivity first = openHome();
        // A second home replaces home, so the following views belong to it while first stays open
        // behind it.
        openHome();
        ((Switch) view(R.id.switch_btn)).performClick();
        drag(view(R.id.alpha_bar), 0x80);

        // Switching off broadcasts the change to the first home, which mirrors the new colour.
        ((Switch) view(R.id.switch_btn)).performClick();
        // Alpha 0x80 with red, green and blue left at zero gives 0x80000000.
        assertEquals(0x80000000, prefs().getInt(BrightnessLayer.KEY_COLOR, 0));
        // The first home never had its bar touched, so progress 0x80 can only come from the
        // broadcast it received.
        assertEquals(0x80, ((SeekBar) first.findViewById(R.id.alpha_bar)).getProgress());
    }

    @Test
    public void systemBrightnessBarWritesLevelAndLeavesAutomaticMode() {
        // Automatic mode is set beforehand, so the test can see the drag switch it to manual.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        writeSettings(AppOpsManager.MODE_ALLOWED);
        openHome();

        drag(view(R.id.sys_brightness_bar), 77);

        assertEquals(77, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(
                app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals("系统亮度：77", text(R.id.sys_brightness_title));
        // With the permission allowed, no dialog may appear.
        assertNull(latestDialogMessage());
    }

    @Test
    public void systemBrightnessBarWithoutPermissionAsksOnReleaseAndWritesNothing() {
        // A known level of 30 is seeded so the test can prove the drag to 200 wrote nothing and
        // the title still shows the stored value.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 30);
        writeSettings(AppOpsManager.MODE_ERRORED);
        openHome();

        drag(view(R.id.sys_brightness_bar), 200);

        assertEquals("该功能需要‘修改系统设置权限’", latestDialogMessage());
        assertEquals(30, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals("系统亮度：30", text(R.id.sys_brightness_title));
    }

    @Test
    public void quickColoursAddApplyMoveFirstAndRemove() {
        grantOverlay();
        openHome();
        ((Switch) view(R.id.switch_btn)).performClick();
        // With no quick colours stored, the grid's root stays hidden.
        assertEquals(View.GONE, view(R.id.quick_setting_root).getVisibility());

        drag(view(R.id.alpha_bar), 0x40);
        view(R.id.add_quick_setting).performClick();
        drag(view(R.id.alpha_bar), 0x90);
        view(R.id.add_quick_setting).performClick();
        // Newest first: alpha 0x90 with zero colour is 0x90000000, stored as the signed int
        // -1879048192, before 0x40000000, which is 1073741824.
        assertEquals("-1879048192,1073741824", prefs().getString(BrightnessLayer.KEY_QUICK_COLORS, ""));
        assertEquals(2, grid().getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.quick_setting_root).getVisibility());

        // Tapping the second swatch applies 0x40000000 and moves it first.
        grid().getAdapter().getView(1, null, grid()).performClick();
        assertEquals(0x40, ((SeekBar) view(R.id.alpha_bar)).getProgress());
        assertEquals(0x40000000, layer().getLayerColor());
        assertEquals("1073741824,-1879048192", prefs().getString(BrightnessLayer.KEY_QUICK_COLORS, ""));

        // Long-pressing swatch 0 and confirming removes it; after two rounds the list is empty.
        // idle() runs the work the confirm posts to the main looper before the next round.
        for (int i = 0; i < 2; i++) {
            grid().getAdapter().getView(0, null, grid()).performLongClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        // An empty list is stored as "" rather than by removing the key; the null default would
        // expose a removal.
        assertEquals("", prefs().getString(BrightnessLayer.KEY_QUICK_COLORS, null));
        assertEquals(View.GONE, view(R.id.quick_setting_root).getVisibility());
    }

    @Test
    public void unreadableStoredQuickColoursAreSkipped() {
        // "oops" and the empty token between the two commas cannot be read, so only 12 and -5
        // become swatches.
        prefs().edit().putString(BrightnessLayer.KEY_QUICK_COLORS, "12,oops,,-5").commit();
        openHome();
        assertEquals(2, grid().getAdapter().getCount());
        assertEquals(-5, ((java.util.Map<?, ?>) grid().getAdapter().getItem(1)).get("bg"));
    }

    @Test
    public void accessibilityOverlayBoxNeedsRunningService() {
        openHome();
        CheckBox box = view(R.id.accessibility_overlay);
        box.performClick();

        assertEquals("该功能需要开启辅助服务！", latestDialogMessage());
        assertFalse(box.isChecked());
        assertFalse(prefs().getBoolean(BrightnessLayer.KEY_ACCESSIBILITY_OVERLAY, false));
    }

    @Test
    public void accessibilityOverlayBoxMovesShowingLayerToServiceWindow() {
        grantOverlay();
        BrightnessAccessibilityService service = Robolectric.setupService(BrightnessAccessibilityService.class);
        // setupService does not connect the service, so onServiceConnected is called by hand to
        // set the static instance the home screen checks.
        service.onServiceConnected();
        openHome();
        ((Switch) view(R.id.switch_btn)).performClick();

        ((CheckBox) view(R.id.accessibility_overlay)).performClick();

        assertTrue(prefs().getBoolean(BrightnessLayer.KEY_ACCESSIBILITY_OVERLAY, false));
        BrightnessLayer layer = layer();
        assertTrue(layer.isShowing());
        // Once the box is checked, a showing layer must sit in the service's own window manager as
        // an accessibility overlay, still attached to a parent.
        assertSame(service.getSystemService(Context.WINDOW_SERVICE), layer.mWindowManager);
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, layer.mLayoutParams.type);
        assertTrue(layer.mLayerView.getParent() != null);
    }

    @Test
    public void moreOpensForResultAndItsColoursShowOnReturn() {
        openHome();
        view(R.id.more).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MoreActivity.class.getName(), started.intent.getComponent().getClassName());

        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, started.intent).setup().get();
        GridView presets = more.findViewById(R.id.ku_provided);
        presets.getAdapter().getView(0, null, presets).performClick();
        more.finish();
        // The result code is RESULT_CANCELED, yet home must still reload the colours stored by
        // More, which shows that it reloads whatever the result.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());

        assertEquals(View.VISIBLE, view(R.id.quick_setting_root).getVisibility());
        assertEquals(1, grid().getAdapter().getCount());
    }
}
