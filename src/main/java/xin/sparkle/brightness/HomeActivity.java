package xin.sparkle.brightness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import xin.sparkle.brightness.library.HomeDelegate;

public class HomeActivity extends Activity {

    // Kept in a field: the layer holds its observers weakly, so the delegate must not be dropped.
    HomeDelegate delegate = new HomeDelegate(this, MoreActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }
}
