/*
 * Stand-in for the banner ad SDK's BannerAdService (not part of this code): it shows no banner and
 * only logs what it was asked.
 */
package bannerAdManager;

import android.content.Context;
import android.util.Log;

public class BannerAdService {

    private final Context context;

    public BannerAdService(Context context) {
        this.context = context;
    }

    public void process() {
        Log.i("BannerAdService", "process " + context.getPackageName());
    }
}
