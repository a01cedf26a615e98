/*
 * Checks that Product and Order turn a price held in fen into a yuan string the same way, with a
 * negative price shown as blank.
 */
package com.lannovik.trafficbank.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProductTest {
    @Test
    public void priceInFenIsShownInYuanAndNegativeIsBlank() {
        Product p = new Product();
        Order o = new Order();
        int[] prices = {-1, 1999, 1000};
        // 1999 fen divides to 19.99 and 1000 to 10.0, keeping a single decimal; -1 gives an empty
        // string.
        String[] shown = {"", "19.99", "10.0"};
        for (int i = 0; i < prices.length; i++) {
            p.setPrice(prices[i]);
            o.setPrice(prices[i]);
            assertEquals(shown[i], p.getPriceStr());
            assertEquals(shown[i], o.getPriceStr());
        }
    }
}
