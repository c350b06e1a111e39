/*
 * Launches Game, sends INIT and takes the page's jsview bridge, then checks ad calls by the log
 * lines they leave under each tag. Unlike GameTest, call() idles the whole main looper after every
 * request.
 */
package jp.dorravel.novel.famille.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import com.lorsabex.famille.gulu.R;

import java.util.stream.Collectors;
import jp.dorravel.common.webkit.JsView;
import jp.dorravel.novel.famille.app.activity.Game;
import jp.dorravel.novel.famille.app.activity.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppJsObjectAdTest {

    private JsView.NativeBridge page;

    @Before
    public void setUp() {
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        game.handler.sendEmptyMessage(MainActivity.Process.INIT.ordinal());
        idleMainLooper();
        page = (JsView.NativeBridge) shadowOf((JsView) game.findViewById(R.id.js_view)).getJavascriptInterface("jsview");
    }

    private String call(String uri) {
        String result = page.call(uri);
        idleMainLooper();
        return result;
    }

    private static String logs(String tag) {
        // Joins one tag's messages in log order with newlines, so that endsWith and matches can
        // check their order.
        return ShadowLog.getLogsForTag(tag).stream().map(i -> i.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void foxGetsLtvValuePerEventFirstDayOnce() {
        // The first-day event is sent twice, yet the expected log ends with only three
        // conversions, one for each distinct event.
        for (String event : new String[] {"tutorial_end", "buy_gold", "end_first_day_scenario", "end_first_day_scenario"}) {
            call("/native/start_fox?e=" + event);
        }
        assertTrue(logs("AdForce").endsWith("sendLtvConversion 2902\nsendLtvConversion 2908\nsendLtvConversion 2903"));
    }

    @Test
    public void noahHasNoOffersAndOpensWall() {
        // The offer flag is answered as the string "false".
        assertEquals("false", call("/native/noah_offer_enable"));
        call("/native/start_noah?i=1");
        // (?s) lets ".*" span lines. Connecting, the offer-flag check with connected=true, and the
        // reward layout over Game have to appear in this order.
        assertTrue(logs("NoahSdk").matches(
                "(?s)connect app_id=noah_app_id .*getOfferFlag .connected=true.*over Game, rewards into .*id/noah_reward_layout.*"));
        call("/native/offer_wall");
        // The last log line under this tag must be offer_wall.
        assertTrue(logs("AppJsObject[512]").endsWith("offer_wall"));
    }
}
