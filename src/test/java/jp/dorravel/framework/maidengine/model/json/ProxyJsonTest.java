/*
 * Checks ProxyJson parsing into ProxyResourceListJson: cache expiry from timestamp and lifetime,
 * and when a reply counts as having content.
 */
package jp.dorravel.framework.maidengine.model.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;

public class ProxyJsonTest {

    private static ProxyResourceListJson parse(String json) {
        return ProxyJson.parse(json, ProxyResourceListJson.class);
    }

    @Test
    public void cacheExpiryAndContent() {
        ProxyResourceListJson json = parse("{\"timestamp\":100,\"cache_lifetime\":60,"
                + "\"content\":{\"next_scenario_id_list\":[\"2\"]}}");
        // timestamp 100 plus cache_lifetime 60 gives 160 seconds; the argument is in milliseconds,
        // so 160000 is not yet expired and 160001 is.
        assertFalse(json.isExpireCacheLifetime(160000));
        assertTrue(json.isExpireCacheLifetime(160001));
        assertTrue(json.hasContent());
        assertEquals(Collections.singletonList("2"), json.getContent().getNextScenarioIdList());
        // content_list counts only when it holds at least one element; a reply with only error has
        // no content.
        assertTrue(parse("{\"content_list\":[{}]}").hasContent());
        assertFalse(parse("{\"content_list\":[]}").hasContent());
        assertFalse(parse("{\"error\":\"e\"}").hasContent());
    }
}
