package com.briderex.tokgage;

import static com.briderex.tokgage.TestApp.text;
import static com.briderex.tokgage.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the compare tab: a first account is stored, boton1 shows the tab, and a second account is
 * fetched by username from the local profile site that TestApp.useProfileSite runs, or typed by
 * hand when its profile cannot be read. Fetch results are posted to the main looper, so each
 * lookup ends in waitFor. The bars are read back as LinearLayout weights, cut to whole numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class ComparaFragmentTest {

    private ResultadoActivity result;

    @Before
    public void setUp() throws Exception {
        TestApp.useProfileSite();
    }

    private void openWithFirstAccount(String followers, String likes, String posts) {
        result = TestApp.openResult(followers, likes, posts);
        result.findViewById(R.id.boton1).performClick();
    }

    /**
     * Waits for whichever outcome comes first: the second account's followers replacing the "-"
     * placeholder, the manual form li_datos appearing, or any toast.
     */
    private void compareWith(String username) throws InterruptedException {
        ((EditText) result.findViewById(R.id.edit_use02)).setText(username);
        result.findViewById(R.id.btn_comparar).performClick();
        waitFor(() -> !"-".equals(text(result, R.id.com_followers_user2))
                || result.findViewById(R.id.li_datos).getVisibility() == View.VISIBLE
                || ShadowToast.getTextOfLatestToast() != null);
    }

    private void typeSecondAccount(String followers, String likes) {
        ((EditText) result.findViewById(R.id.edit_seguidores)).setText(followers);
        ((EditText) result.findViewById(R.id.edit_likes)).setText(likes);
        result.findViewById(R.id.btn_comparar2).performClick();
    }

    /** The layout weights of a bar: second account's share, first account's share. */
    private String bar(int row) {
        // For row 1 the ids read are li1_barra1, li1_barra2, li1_barra01 and li1_barra02.
        String prefix = "li" + row + "_barra";
        return weight(prefix + "1") + "/" + weight(prefix + "2") + " " + weight(prefix + "01") + "/" + weight(prefix + "02");
    }

    /**
     * The id is resolved by name because it is built at run time; the int cast drops the fraction,
     * so a weight of 13.79 reads as 13.
     */
    private int weight(String idName) {
        int id = result.getResources().getIdentifier(idName, "id", result.getPackageName());
        return (int) ((LinearLayout.LayoutParams) result.findViewById(id).getLayoutParams()).weight;
    }

    private int visibility(int id) {
        return result.findViewById(id).getVisibility();
    }

    @Test
    public void comparesWithASecondAccountByUsername() throws Exception {
        openWithFirstAccount("50000", "200000", "40");
        assertEquals("@first", text(result, R.id.com_text_user01));
        compareWith("smallcreator");

        assertEquals("50,000", text(result, R.id.com_followers_user1));
        assertEquals("40", text(result, R.id.com_posts_user1));
        assertEquals("5,000", text(result, R.id.com_likes_user1));
        assertEquals("10 %", text(result, R.id.com_tasa_user1));
        // 44$ is 5,000 likes per post × 0.0088, and 5.28$ below is 600 × 0.0088.
        assertEquals("44$", text(result, R.id.com_dinero_user1));
        assertEquals("@smallcreator", text(result, R.id.com_nombre_user2));
        assertEquals("8,000", text(result, R.id.com_followers_user2));
        assertEquals("20", text(result, R.id.com_posts_user2));
        assertEquals("600", text(result, R.id.com_likes_user2));
        assertEquals("7.5 %", text(result, R.id.com_tasa_user2));
        assertEquals("5.28$", text(result, R.id.com_dinero_user2));
        assertTrue(TestApp.showsImage(result, R.id.com_img_user2));
        assertEquals(View.VISIBLE, visibility(R.id.li_compara5));
        // Row 1: 8,000 of 58,000 followers is 13.79%, read as 13, and 50,000 is 86.2%. Row 2: 20
        // of 60 posts. Row 3: 12,000 total likes (20 × 600) of 212,000 is 5.66%. Row 4: 7.5 of
        // 17.5 rate points is 42.86%.
        assertEquals("13/86 86/13", bar(1));
        assertEquals("33/66 66/33", bar(2));
        assertEquals("5/94 94/5", bar(3));
        assertEquals("42/57 57/42", bar(4));
        assertEquals("10/89 89/10", bar(5));
    }

    @Test
    public void emptyNameFromTheKeyboardShowsTheToast() {
        openWithFirstAccount("50000", "200000", "40");
        ((EditText) result.findViewById(R.id.edit_use02)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(result.getString(R.string.not_username), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableProfileAsksForTheNumbersThenComparesThem() throws Exception {
        openWithFirstAccount("50000", "200000", "40");
        compareWith("nobody");
        // The manual form takes the place of the compare panel and its button until numbers are
        // submitted.
        assertEquals(View.VISIBLE, visibility(R.id.li_datos));
        assertEquals(View.GONE, visibility(R.id.li_compa));
        assertEquals(View.GONE, visibility(R.id.btn_comparar));
        assertEquals("@nobody", text(result, R.id.text_username));

        // Typed likes stand as per-post likes: 1,000 / 20,000 is 5%, 1,000 × 0.0088 is 8.8$, and
        // bar 1 is 20,000 of 70,000, 28.57%.
        typeSecondAccount("20000", "1000");
        assertEquals("20,000", text(result, R.id.com_followers_user2));
        assertEquals("1,000", text(result, R.id.com_likes_user2));
        assertEquals("5 %", text(result, R.id.com_tasa_user2));
        assertEquals("8.8$", text(result, R.id.com_dinero_user2));
        assertEquals(View.GONE, visibility(R.id.li_datos));
        assertEquals(View.VISIBLE, visibility(R.id.li_compa));
        assertEquals(View.VISIBLE, visibility(R.id.btn_comparar));
        assertEquals("28/71 71/28", bar(1));
    }

    @Test
    public void countsBeyondTheIntRangeAreCompared() throws Exception {
        openWithFirstAccount("50000", "200000", "40");
        compareWith("megacreator");
        assertEquals("2,000,000", text(result, R.id.com_likes_user2));
        assertEquals("2.22 %", text(result, R.id.com_tasa_user2));

        compareWith("nobody");
        // Twenty digits exceed even the long range, so the entry is refused and the form stays
        // open; 3,000,000,000 next fits a long and is accepted.
        typeSecondAccount("20000", "99999999999999999999");
        assertEquals(View.VISIBLE, visibility(R.id.li_datos));
        typeSecondAccount("3000000000", "1000");
        assertEquals("3,000,000,000", text(result, R.id.com_followers_user2));
    }

    @Test
    public void leavingWhileTheProfileIsFetchedDropsTheResult() throws Exception {
        // Built without a first account, since only the fetch and the teardown matter here.
        ActivityController<ResultadoActivity> controller = Robolectric.buildActivity(ResultadoActivity.class).setup();
        result = controller.get();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on the fetch thread would not fail a JUnit test by itself, so it is
        // collected here and the list is asserted empty at the end.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // A server socket on a free loopback port accepts the request but never answers, holding
        // the fetch open while the activity is destroyed.
        try (ServerSocket site = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TestApp.prefs().edit().putString("url_tiktok", "http://127.0.0.1:" + site.getLocalPort() + "/@").apply();
            ((EditText) result.findViewById(R.id.edit_use02)).setText("smallcreator");
            result.findViewById(R.id.btn_comparar).performClick();
            Socket request = site.accept();
            controller.pause().stop().destroy();
            // Finds the fetch thread by a ComparaFragment inner class on its stack; get() throws
            // if no such thread is running.
            Thread fetch = Thread.getAllStackTraces().entrySet().stream()
                    .filter(entry -> Arrays.toString(entry.getValue()).contains("ComparaFragment$"))
                    .findFirst().get().getKey();
            // Closing the connection makes the fetch end, and idling the looper afterwards runs
            // whatever it posted back to the destroyed screen.
            request.close();
            site.close();
            fetch.join(15000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void unreadableProfileWhileOfflineShowsTheToast() throws Exception {
        openWithFirstAccount("50000", "200000", "40");
        // Set only after the first account is shown, so just the second lookup sees no network.
        TestApp.offline();
        compareWith("nobody");
        assertEquals(result.getString(R.string.inicio_no_wifi), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.li_datos));
    }

    @Test
    public void barsFloorASmallShareAtFive() throws Exception {
        // 8,000 of 2,008,000 followers is 0.4%, raised to 5 while the other side keeps 99, so a
        // pair need not sum to 100.
        openWithFirstAccount("2000000", "9000000", "150");
        compareWith("smallcreator");
        assertEquals("5/99 99/5", bar(1));
    }

    @Test
    public void barsWithBothValuesZeroAndEmptyManualFields() throws Exception {
        // Posts "e" hides li_e, and the empty manual fields typed below count as 0.
        openWithFirstAccount("0", "0", "e");
        assertEquals(View.GONE, visibility(R.id.li_e));
        compareWith("nobody");
        typeSecondAccount("", "");
        assertEquals("0", text(result, R.id.com_followers_user2));
        // With both values zero, rows 1 and 5 give the whole bar to the first account, while row 3
        // leaves both sides at 0.
        assertEquals("0/100 100/0", bar(1));
        assertEquals("0/0 0/0", bar(3));
        assertEquals("0/100 100/0", bar(5));
    }
}
