/*
 * Checks the estimate tab's figures for a first account stored through TestApp.openResult: likes
 * per post, engagement rate, price range, and the follower band average that the rate is set
 * against.
 */
package com.briderex.tokgage;

import static com.briderex.tokgage.TestApp.text;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Calculo1FragmentTest {

    @Test
    public void priceAboveNinetyNineIsShownInWholeAmounts() {
        // 3,000,000,000 likes over 1,500 posts is 2,000,000 a post, and 2,000,000 / 90,000,000 is
        // 2.22%; the range is 0.83 and 1.17 times 17,600, which is 2,000,000 × 0.0088.
        ResultadoActivity result = TestApp.openResult("90000000", "3000000000", "1500");
        assertEquals("2,000,000", text(result, R.id.likes_user1));
        assertEquals("2.22 %", text(result, R.id.tasa_user1));
        assertEquals("14,608$ - 20,592$", text(result, R.id.precio_user1));
        assertEquals(result.getString(R.string.bajo_media), text(result, R.id.text_mas_menos));
        assertEquals("2,000,000", text(result, R.id.com_likes_user1));
    }

    @Test
    public void eachFollowerBandHasItsAverage() {
        // Each pair is a follower count and the band average expected for it, taken at both edges
        // of the bands; 3,000,000,000 lies beyond the int range.
        String[][] bands = {{"9999", "9.38"}, {"10000", "8.43"}, {"99999", "8.43"}, {"100000", "7.23"},
                {"500000", "4.88"}, {"1000000", "3.99"}, {"5000000", "3.35"}, {"10000000", "3.07"},
                {"3000000000", "3.07"}};
        for (String[] band : bands) {
            ResultadoActivity result = TestApp.openResult(band[0], "0", "e");
            assertEquals(band[0], result.getString(R.string.texto_media) + " " + band[1] + "%",
                    text(result, R.id.mas_menos_media));
        }
    }

    @Test
    public void rateEqualToTheBandAverageCountsAsAbove() {
        // With posts "e" the likes stand as the per-post figure, so 469 / 5,000 is exactly 9.38%,
        // the average of the band below 10,000.
        ResultadoActivity result = TestApp.openResult("5000", "469", "e");
        assertEquals("9.38 %", text(result, R.id.tasa_user1));
        assertEquals(result.getString(R.string.sobre_media), text(result, R.id.text_mas_menos));
    }

    @Test
    public void zeroPostsGiveNoAverageAndNoRate() {
        // Zero posts give zero for each figure rather than a quotient of 12,000 likes by 0.
        ResultadoActivity result = TestApp.openResult("5000", "12000", "0");
        assertEquals("0", text(result, R.id.likes_user1));
        assertEquals("0 %", text(result, R.id.tasa_user1));
        assertEquals("0$ - 0$", text(result, R.id.precio_user1));
    }
}
