/*
 * Holds the router that the app supplies at init; getRouter returns null before then. The
 * interface maps a Context to the home-screen Intent.
 */
package xin.sparkle.brightness.library;

import android.content.Context;
import android.content.Intent;

public class BrightnessRouter {

    public static void init(IRouter router) {
        BrightnessRouter.router = router;
    }

    public static IRouter getRouter() {
        return router;
    }

    static IRouter router;

    public interface IRouter {
        Intent brightnessHome(Context c);
    }
}
