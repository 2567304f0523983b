/*
 * Settings screen whose body MoreDelegate builds. This activity adds an action bar with an up
 * arrow and an options menu whose share item sends a fixed plain-text message.
 */
package xin.sparkle.brightness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import xin.sparkle.brightness.library.MoreDelegate;

public class MoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar can be absent, depending on the theme, so it is only styled when present;
        // the elevation value is in pixels.
        if (getActionBar() != null) {
            getActionBar().setElevation(3);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The delegate gets this activity and the saved state so that it can fill in the screen's
        // content.
        new MoreDelegate(this).onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_setting,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            // Builds a plain-text ACTION_SEND and shows it through the system chooser, so the user
            // picks the app that receives it.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT,"Hi\uff0c\u6211\u6700\u8fd1\u53d1\u73b0\u4e86\u4e00\u4e2a\u5f88\u597d\u7528\u7684\u62a4\u773c\u8f6f\u4ef6\uff0c\u53ef\u4ee5\u6d4f\u89c8\u5668\u6253\u5f00https://www.coolapk.com/apk/215528\u5148\u8bd5\u4e00\u4e0b");
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent,"\u5206\u4eab\u65b9\u5f0f"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Only the home (up) item is handled here, and it simply finishes the screen; every other
        // item falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }
}
