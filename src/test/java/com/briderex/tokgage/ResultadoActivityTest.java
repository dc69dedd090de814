package com.briderex.tokgage;

import static com.briderex.tokgage.TestApp.prefs;
import static com.briderex.tokgage.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Checks the result screen around its figures: the two tabs and the pager, the rating prompt that
 * hangs on the stored lookup count veces_tok and answer opinion_tok, and the ad consent choice
 * stored in personalizado that decides the next banner.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultadoActivityTest {

    /**
     * The count is written before the activity is built, because the prompt is decided as it
     * opens.
     */
    private static ResultadoActivity openAtCount(int lookups) {
        prefs().edit().putInt("veces_tok", lookups).apply();
        return TestApp.openResult();
    }

    /**
     * Shown dialogs pile up across opens within a test, so only one holding alert_text and still
     * showing counts as the prompt.
     */
    private static Dialog ratingPrompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.alert_text) != null && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs the work the click posted to the main looper before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(int consentButton) {
        // The consent form appears as an AlertDialog, so its options are reached as dialog
        // buttons.
        ShadowAlertDialog.getLatestAlertDialog().getButton(consentButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int textColor(ResultadoActivity result, int id) {
        return ((Button) result.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void tabsAndSwipeSwitchPagesAndUpCloses() {
        ResultadoActivity result = openAtCount(1);
        ViewPager pager = result.findViewById(R.id.contenedorviewer);
        int highlight = result.getColor(R.color.colorPrimaryDark);

        result.findViewById(R.id.boton1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(highlight, textColor(result, R.id.boton1));
        assertEquals(result.getColor(R.color.colorNegro), textColor(result, R.id.boton0));
        assertEquals(View.VISIBLE, result.findViewById(R.id.view_1).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.view_0).getVisibility());

        // Setting the page directly stands for a swipe; the tab colors and indicators follow the
        // pager.
        pager.setCurrentItem(0);
        assertEquals(highlight, textColor(result, R.id.boton0));
        assertEquals(View.VISIBLE, result.findViewById(R.id.view_0).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.view_1).getVisibility());

        Toolbar toolbar = result.findViewById(R.id.toolbar);
        // The toolbar's up arrow is found by type among its children.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(result.isFinishing());
    }

    @Test
    public void ratingPromptAtTheSecondLookupOpensTheStore() {
        ResultadoActivity result = openAtCount(2);
        Dialog prompt = ratingPrompt();

        // The first yes keeps the prompt open and swaps in a second step with alert_li2 and
        // alert_text2.
        click(prompt, R.id.alert_btn_si);
        assertEquals(View.VISIBLE, prompt.findViewById(R.id.alert_li2).getVisibility());
        assertEquals(result.getString(R.string.alert_text2), text(prompt.findViewById(R.id.alert_text)));

        // Agreeing to rate stores "no" so the prompt is not offered again, then opens the store
        // page.
        click(prompt, R.id.alert_btn_si2);
        assertEquals("no", prefs().getString("opinion_tok", null));
        Intent store = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.briderex.tokgage", store.getDataString());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void ratingPromptCountsAndStoredAnswer() {
        // In these tests counts 2, 18 and 36 bring the prompt and 3 does not; a stored "no" holds
        // it back even at 18.
        openAtCount(3);
        assertNull(ratingPrompt());
        openAtCount(36);
        assertTrue(ratingPrompt() != null);

        // Clears the dialogs of the earlier opens so ratingPrompt sees only the next one.
        ShadowDialog.reset();
        prefs().edit().putString("opinion_tok", "no").apply();
        openAtCount(18);
        assertNull(ratingPrompt());
    }

    @Test
    public void ratingPromptNoAnswers() {
        openAtCount(2);
        click(ratingPrompt(), R.id.alert_btn_no);
        assertEquals("no", prefs().getString("opinion_tok", null));
        assertNull(ratingPrompt());

        prefs().edit().putString("opinion_tok", "yes").apply();
        ResultadoActivity result = openAtCount(18);
        Dialog prompt = ratingPrompt();
        click(prompt, R.id.alert_btn_si);
        // Declining at the second step keeps the stored "yes", opens nothing and closes the
        // prompt.
        click(prompt, R.id.alert_btn_no2);
        assertEquals("yes", prefs().getString("opinion_tok", null));
        assertNull(shadowOf(result).getNextStartedActivity());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void consentFormChoiceDecidesTheNextBanner() {
        // With no stored choice the first banner is non-personalized, "no" is stored, and the
        // consent form opens.
        ResultadoActivity first = openAtCount(1);
        assertEquals("Ad (non-personalized)", text(first.findViewById(R.id.ad_view)));
        assertEquals("no", prefs().getString("personalizado", null));

        choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals("yes", prefs().getString("personalizado", null));

        // Forgets the form already shown, so the null below proves the next open shows none.
        ShadowAlertDialog.reset();
        ResultadoActivity next = openAtCount(1);
        assertEquals("Ad (personalized)", text(next.findViewById(R.id.ad_view)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("yes", prefs().getString("personalizado", null));
    }

    @Test
    public void nonPersonalizedChoiceIsStoredAsNo() {
        openAtCount(1);
        choose(DialogInterface.BUTTON_NEGATIVE);
        // Overwrites the stored choice with a value the app does not write; the next open still
        // falls back to a non-personalized banner and stores "no".
        prefs().edit().putString("personalizado", "unset").apply();

        ResultadoActivity next = openAtCount(1);
        assertEquals("Ad (non-personalized)", text(next.findViewById(R.id.ad_view)));
        assertEquals("no", prefs().getString("personalizado", null));
    }
}
