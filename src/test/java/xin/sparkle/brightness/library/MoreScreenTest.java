/*
 * Checks MoreActivity's colour entry, preset swatches and menu by reading the comma-separated
 * quick-colour string it stores. JUnit builds a new test object for each test, so every test
 * starts with a freshly set up activity. submit types text into the field and presses the add
 * button, after which the stored string, the latest dialog and the field are inspected.
 */
package xin.sparkle.brightness.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import xin.sparkle.brightness.MoreActivity;
import xin.sparkle.brightness.R;

public class MoreScreenTest extends BrightnessTestBase {

    MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();

    void submit(String typed) {
        EditText field = more.findViewById(R.id.add_my_colors);
        field.setText(typed);
        more.findViewById(R.id.add_submit).performClick();
    }

    String field() {
        return ((EditText) more.findViewById(R.id.add_my_colors)).getText().toString();
    }

    String stored() {
        return prefs().getString(BrightnessLayer.KEY_QUICK_COLORS, "");
    }

    @Test
    public void typedColoursAreAddedFirstWithAlphaClamped() {
        // The seeded "1" shows that new colours go in front of the existing ones.
        prefs().edit().putString(BrightnessLayer.KEY_QUICK_COLORS, "1").commit();
        // ASCII and full-width commas and semicolons, newlines and spaces all split tokens. Each
        // token is put first in turn, so the last one ends up at the front: #FF000007 is stored
        // with alpha E1 as 0xE1000007, then 0x10000006 (268435462) down to 0x10000001, then 1.
        submit("#10000001，#10000002;#10000003；#10000004\n#10000005 #10000006,#FF000007");

        assertEquals((0xE1000007) + ",268435462,268435461,268435460,268435459,268435458,268435457,1", stored());
        assertEquals(MoreDelegate.SUCCESS_ADDED, latestDialogMessage());
        // The field is cleared only after a successful add.
        assertEquals("", field());
    }

    @Test
    public void sameHighAlphaColourTypedTwiceIsKeptOnceFirst() {
        submit("#FFFFFFFF");
        submit("#20000000");
        submit("#FFFFFFFF");
        // #FFFFFFFF is stored as 0xE1FFFFFF both times, so the second submit moves the same value
        // to the front instead of adding a copy. 0x20000000 is 536870912.
        assertEquals((0xE1FFFFFF) + ",536870912", stored());
    }

    @Test
    public void badTokenOrOnlySeparatorsSaveNothing() {
        // One unreadable token rejects the whole input: nothing is stored and the typed text stays
        // in the field.
        submit("#10000001, blue2");
        assertEquals("颜色值：blue2格式错误", latestDialogMessage());
        assertEquals("", stored());
        assertEquals("#10000001, blue2", field());

        // Input made only of separators yields no tokens and gets a different prompt from a format
        // error.
        submit(" ，;\n");
        assertEquals("请先输入颜色值", latestDialogMessage());
        assertEquals("", stored());
    }

    @Test
    public void presetSwatchIsAddedFirst() {
        prefs().edit().putString(BrightnessLayer.KEY_QUICK_COLORS, "1").commit();
        GridView presets = more.findViewById(R.id.ku_provided);
        // Preset index 3 holds 0x252196F4, which must land in front of the seeded "1".
        presets.getAdapter().getView(3, null, presets).performClick();

        assertEquals(0x252196F4 + ",1", stored());
        assertEquals(MoreDelegate.SUCCESS_ADDED, latestDialogMessage());
    }

    @Test
    public void menuSharesTextAndUpArrowCloses() {
        // Share starts a chooser wrapping a plain-text ACTION_SEND with non-empty text; the home
        // arrow finishes the activity.
        shadowOf(more).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).length() > 0);

        shadowOf(more).clickMenuItem(android.R.id.home);
        assertTrue(more.isFinishing());
    }
}
