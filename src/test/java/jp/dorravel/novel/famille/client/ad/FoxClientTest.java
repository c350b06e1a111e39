/*
 * parsePrice keeps the numeric part of a price label, including grouping commas and a leading
 * minus. null, text with no digits, and a number with two decimal points all give 0.
 */
package jp.dorravel.novel.famille.client.ad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FoxClientTest {

    @Test
    public void parsePriceKeepsTheNumber() {
        assertEquals(1200.5f, FoxClient.parsePrice("$1,200.50"), 0f);
        assertEquals(-3f, FoxClient.parsePrice("-3 USD"), 0f);
        assertEquals(0f, FoxClient.parsePrice(null), 0f);
        assertEquals(0f, FoxClient.parsePrice("free"), 0f);
        assertEquals(0f, FoxClient.parsePrice("1.2.3"), 0f);
    }
}
