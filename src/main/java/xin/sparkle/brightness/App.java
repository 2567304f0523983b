/*
 * Runs when the process starts: it sets up the brightness overlay library and gives it a router
 * that builds an Intent for HomeActivity.
 */
package xin.sparkle.brightness;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import xin.sparkle.brightness.library.BrightnessLayer;
import xin.sparkle.brightness.library.BrightnessRouter;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BrightnessLayer.init(this,new BrightnessRouter.IRouter() {
            @Override
            public Intent brightnessHome(Context context) {
                return new Intent(context,HomeActivity.class);
            }
        });
    }
}
