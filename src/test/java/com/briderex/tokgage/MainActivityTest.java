/*
 * Walks the lookup screen: a username is checked against the local profile site, a readable
 * profile is stored in the PREFS preferences and opens ResultadoActivity, and an unreadable one
 * brings up a manual form for followers and likes that opens the result as well. The count
 * veces_tok is 1 after one lookup, readable or not, and stays 0 when offline or the name is empty.
 * Back and a restart cycle return to the username form.
 */
package com.briderex.tokgage;

import static com.briderex.tokgage.TestApp.prefs;
import static com.briderex.tokgage.TestApp.text;
import static com.briderex.tokgage.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.useProfileSite();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private void lookUp(String username) {
        ((EditText) main.findViewById(R.id.edit_username1)).setText(username);
        main.findViewById(R.id.btn_comprobar1).performClick();
    }

    private void lookUpUnreadable() throws InterruptedException {
        lookUp("nobody");
        // The profile of "nobody" is not read, so the wait ends once the manual form re_datos
        // shows.
        waitFor(() -> main.findViewById(R.id.re_datos).getVisibility() == View.VISIBLE);
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call yields the next one
     * or null.
     */
    private String startedActivity() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void lookupStoresTheProfileAndOpensTheEstimate() throws Exception {
        lookUp("midcreator");
        // peekNextStartedActivity leaves the intent queued for startedActivity below.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals(ResultadoActivity.class.getName(), startedActivity());
        assertEquals(1, prefs().getInt("veces_tok", 0));
        assertEquals("50000", prefs().getString("tg_seguidores1", null));
        assertEquals("200000", prefs().getString("tg_likes1", null));
        assertEquals("40", prefs().getString("tk_posts1", null));
        // Each count is stored as a string, and the image as a URL ending in the account's avatar
        // path.
        assertTrue(prefs().getString("tg_imagen1", "").endsWith("/avatars/midcreator.png"));

        // Opens the result from what the lookup stored: 200,000 likes over 40 posts is 5,000 a
        // post, 10% of 50,000 and above the 8.43% band; the range is 44$ (5,000 × 0.0088) times
        // 0.83 and 1.17.
        ResultadoActivity result = TestApp.openResult();
        assertEquals("@midcreator", text(result, R.id.nombre_user1));
        assertEquals("50,000", text(result, R.id.followers_user1));
        assertEquals("5,000", text(result, R.id.likes_user1));
        assertEquals("10 %", text(result, R.id.tasa_user1));
        assertEquals("36.52$ - 51.48$", text(result, R.id.precio_user1));
        assertEquals(result.getString(R.string.sobre_media), text(result, R.id.text_mas_menos));
        assertEquals(result.getString(R.string.texto_media) + " 8.43%", text(result, R.id.mas_menos_media));
        assertEquals(View.VISIBLE, result.findViewById(R.id.li_calculo1).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.li_cargando1).getVisibility());
        assertTrue(TestApp.showsImage(result, R.id.img_user1));
        assertTrue(TestApp.showsImage(result, R.id.com_img_user01));
        assertTrue(TestApp.showsImage(result, R.id.com_img_user1));
    }

    @Test
    public void emptyUsernameFromTheKeyboardShowsTheToast() {
        ((EditText) main.findViewById(R.id.edit_username1)).setText("   ");
        ((EditText) main.findViewById(R.id.edit_username1)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertEquals(main.getString(R.string.not_username), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getInt("veces_tok", 0));
    }

    @Test
    public void offlineLookupShowsTheToastAndFetchesNothing() throws Exception {
        TestApp.offline();
        lookUp("midcreator");

        assertEquals(main.getString(R.string.inicio_no_wifi), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.li_cargando_main));
        assertEquals(0, prefs().getInt("veces_tok", 0));
        assertNull(startedActivity());
    }

    @Test
    public void unreadableProfileShowsTheManualFormAndBackReturns() throws Exception {
        lookUpUnreadable();

        assertEquals("@nobody", text(main, R.id.text_username));
        assertEquals(View.GONE, visibility(R.id.re_username));
        assertEquals(1, prefs().getInt("veces_tok", 0));

        // Back from the manual form returns to the username form instead of leaving the activity.
        main.onBackPressed();
        assertEquals(View.VISIBLE, visibility(R.id.re_username));
        assertEquals(View.GONE, visibility(R.id.re_datos));
        assertFalse(main.isFinishing());
    }

    @Test
    public void backWhileLookingUpReturnsToTheUsernameForm() {
        lookUp("midcreator");
        // The loading view shows right after the click, with no wait for the fetch.
        assertEquals(View.VISIBLE, visibility(R.id.li_cargando_main));

        main.onBackPressed();
        assertEquals(View.GONE, visibility(R.id.li_cargando_main));
        assertEquals(View.VISIBLE, visibility(R.id.re_main));
        assertEquals(View.VISIBLE, visibility(R.id.re_username));
    }

    @Test
    public void comingBackFromTheResultShowsTheUsernameForm() throws Exception {
        lookUpUnreadable();
        // A full stop and restart, as when coming back from ResultadoActivity, resets the screen
        // to the username form.
        controller.pause().stop().restart().start().resume();

        assertEquals(View.VISIBLE, visibility(R.id.re_username));
        assertEquals(View.GONE, visibility(R.id.re_datos));
    }

    @Test
    public void manualEstimateShowsTheAdThenTheResultWithoutPostCount() throws Exception {
        lookUpUnreadable();
        ((EditText) main.findViewById(R.id.edit_seguidores)).setText("10000");
        ((EditText) main.findViewById(R.id.edit_likes)).setText("300");
        // Posts are stored as "e", so the result takes 300 as per-post likes: 300 / 10,000 is 3%,
        // below 8.43%, and 300 × 0.0088 = 2.64 gives 2.19 to 3.09.
        main.findViewById(R.id.btn_comprobar2).performClick();

        assertEquals(ResultadoActivity.class.getName(), startedActivity());
        assertEquals("e", prefs().getString("tk_posts1", null));
        assertEquals("nobody", prefs().getString("arroba1", null));

        ResultadoActivity result = TestApp.openResult();
        assertEquals("@nobody", text(result, R.id.nombre_user1));
        assertEquals("300", text(result, R.id.likes_user1));
        assertEquals("3 %", text(result, R.id.tasa_user1));
        assertEquals("2.19$ - 3.09$", text(result, R.id.precio_user1));
        assertEquals(result.getString(R.string.bajo_media), text(result, R.id.text_mas_menos));
        assertEquals("-", text(result, R.id.com_posts_user1));
        assertEquals(View.GONE, result.findViewById(R.id.li_e).getVisibility());
    }

    @Test
    public void emptyManualFieldsFromTheKeyboardCountAsZero() throws Exception {
        lookUpUnreadable();
        ((EditText) main.findViewById(R.id.edit_likes)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertEquals(ResultadoActivity.class.getName(), startedActivity());
        assertEquals("0", prefs().getString("tg_likes1", null));
        assertEquals("0", prefs().getString("tg_seguidores1", null));
        ResultadoActivity result = TestApp.openResult();
        assertEquals("0 %", text(result, R.id.tasa_user1));
        assertEquals("0$ - 0$", text(result, R.id.precio_user1));
    }
}
