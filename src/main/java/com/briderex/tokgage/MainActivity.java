/*
 * Looks up a TikTok profile's follower, like and post counts and saves them to shared preferences
 * for ResultadoActivity. A username submitted by button or keyboard search is checked for
 * connectivity and emptiness, counted, and starts an interstitial load. A background thread then
 * fetches the profile page with Jsoup, pulls the counts from script text by regex and the image
 * from meta tags. On the UI thread the counts are saved and results opened if all three parse as
 * numbers. Otherwise a manual form asks for likes and followers, and the interstitial may be shown
 * before the results open. s_estado decides whether back returns to the username form or leaves
 * the activity.
 */
package com.briderex.tokgage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentForm;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity {

    ConsentForm form;

    /**
     * re_username holds the username form and re_datos the manual entry form; the fallback,
     * onRestart and back handling each show one and hide the other.
     */
    RelativeLayout re_datos, re_username;
    TextView text_username;
    EditText edit_likes, edit_seguidores, edit_username;
    Button btn_comprobar, btn_comprobar2;
    Toolbar mToolbar;
    WebView browser;

    /**
     * Created in onCreate and loaded on each username lookup, but shown only from the manual
     * form's button.
     */
    private InterstitialAd mInterstitialAd;

    RelativeLayout re_main;

    LinearLayout li_cargando_main;

    double dinero_post, media_likes, tasa_reaccion, n_likes, n_seguidores, n_publicaciones, n3;
    /**
     * seguidores, likes, n_posts and imagen are written by the fetch thread and read in its
     * runOnUiThread callback; they hold the raw captured text, not parsed numbers.
     */
    String s_likes, s_seguidores, seguidores, imagen, likes, n_posts, s_title;
    String s_username;
    /**
     * Running count of lookups, restored from "veces_tok" in onCreate and incremented by
     * cuantas_veces.
     */
    int veces_visto = 0;
    String s_estado, s_opinion, s_donde;

    /**
     * Does the same work as btn_comprobar's click handler, triggered by the keyboard's search
     * action on the username field; returning false leaves the action unconsumed.
     */
    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener(){
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                s_username = edit_username.getText().toString().trim();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_username.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
                // Connectivity is checked before emptiness, so with no network the offline message
                // appears even for an empty username.
                if (!ConnectivityService.isConnected(getApplicationContext())) {
                    Toast.makeText(MainActivity.this, getString(R.string.inicio_no_wifi), Toast.LENGTH_SHORT).show();
                } else {
                    if ("".equals(s_username)) {
                        Toast.makeText(MainActivity.this, getString(R.string.not_username), Toast.LENGTH_SHORT).show();
                    } else {
                        // Only lookups that pass both checks are counted.
                        cuantas_veces();
                        Bundle extras = new Bundle();
                        // The "npa" extra of "1" asks AdMob for non-personalized ads.
                        extras.putString("npa", "1");
                        AdRequest request = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();
                        mInterstitialAd.loadAd(request);
                        seguidores = "";
                        // Set before the fetch starts, so pressing back while loading returns to
                        // the username form.
                        s_estado = "2";
                        li_cargando_main.setVisibility(View.VISIBLE);
                        re_main.setVisibility(View.GONE);
                        // Returns at once; the result arrives later through runOnUiThread.
                        calcular_tiktok(s_username);
                    }
                }
            }
            return false;
        }
    };

    /**
     * Submits the manual form from the likes field's search action; unlike btn_comprobar2 it opens
     * ResultadoActivity directly, without checking the interstitial.
     */
    private TextView.OnEditorActionListener editorListener2 = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                s_likes = edit_likes.getText().toString().trim();
                s_seguidores = edit_seguidores.getText().toString().trim();
                // Blank fields are saved as "0", so with likes blank and followers "1200" the
                // saved values are "0" and "1200".
                if ("".equals(s_likes)) {
                    s_likes = "0";
                }
                if ("".equals(s_seguidores)) {
                    s_seguidores = "0";
                }
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("tg_likes1", s_likes);
                editor.putString("arroba1", s_username);
                editor.putString("tg_seguidores1", s_seguidores);
                // The fixed "e" takes the place of the post count, which the manual form does not
                // ask for.
                editor.putString("tk_posts1", "e");
                // apply writes to disk in the background, but the in-memory preferences update at
                // once, so ResultadoActivity reads the new values.
                editor.apply();

                s_estado = "1";
                startActivity(new Intent(getApplicationContext(), ResultadoActivity.class));
                // The loading panel stays behind the new activity until onRestart and onResume
                // reset the views on return.
                li_cargando_main.setVisibility(View.VISIBLE);
                re_main.setVisibility(View.GONE);
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        re_datos = findViewById(R.id.re_datos);
        re_username = findViewById(R.id.re_username);
        text_username = findViewById(R.id.text_username);
        edit_likes = findViewById(R.id.edit_likes);
        edit_seguidores = findViewById(R.id.edit_seguidores);
        edit_username = findViewById(R.id.edit_username1);
        btn_comprobar = findViewById(R.id.btn_comprobar1);
        btn_comprobar2 = findViewById(R.id.btn_comprobar2);
        re_main = findViewById(R.id.re_main);
        li_cargando_main = findViewById(R.id.li_cargando_main);
        // The completion listener is empty; nothing here waits for initialization before loading
        // ads.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        // Starts at "1", so back at first closes the activity.
        s_estado = "1";
        li_cargando_main.setVisibility(View.GONE);

        SharedPreferences prefsA = getApplicationContext().getSharedPreferences("PREFS", MODE_PRIVATE);
        veces_visto = prefsA.getInt("veces_tok", 0);
        s_opinion = prefsA.getString("opinion_tok", "yes");

        s_donde = "1";

        // Keyboard search on the username field starts a lookup; on the likes field it submits the
        // manual numbers.
        edit_username.setOnEditorActionListener(editorListener);
        edit_likes.setOnEditorActionListener(editorListener2);

        btn_comprobar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s_username = edit_username.getText().toString().trim();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_username.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
                if (!ConnectivityService.isConnected(getApplicationContext())) {
                    Toast.makeText(MainActivity.this, getString(R.string.inicio_no_wifi), Toast.LENGTH_SHORT).show();
                } else {
                    if ("".equals(s_username)) {
                        Toast.makeText(MainActivity.this, getString(R.string.not_username), Toast.LENGTH_SHORT).show();
                    } else {
                        cuantas_veces();
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        AdRequest request = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();
                        mInterstitialAd.loadAd(request);
                        seguidores = "";
                        s_estado = "2";
                        li_cargando_main.setVisibility(View.VISIBLE);
                        re_main.setVisibility(View.GONE);
                        calcular_tiktok(s_username);
                    }
                }
            }
        });

        btn_comprobar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                s_likes = edit_likes.getText().toString().trim();
                s_seguidores = edit_seguidores.getText().toString().trim();
                if ("".equals(s_likes)) {
                    s_likes = "0";
                }
                if ("".equals(s_seguidores)) {
                    s_seguidores = "0";
                }
                SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("tg_likes1", s_likes);
                editor.putString("arroba1", s_username);
                editor.putString("tg_seguidores1", s_seguidores);
                editor.putString("tk_posts1", "e");
                editor.apply();

                s_estado = "1";

                // When the ad is ready it is shown, and the results open from onAdClosed.
                // Otherwise they open here at once.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    startActivity(new Intent(getApplicationContext(), ResultadoActivity.class));
                    li_cargando_main.setVisibility(View.VISIBLE);
                    re_main.setVisibility(View.GONE);
                }
            }
        });

        // Opens the results only after the user closes the interstitial; only btn_comprobar2 shows
        // it, so this runs after a manual entry.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                startActivity(new Intent(getApplicationContext(), ResultadoActivity.class));
                li_cargando_main.setVisibility(View.VISIBLE);
                re_main.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches on a new thread because Android forbids network calls on the main thread, then
     * passes control back through runOnUiThread for the view changes.
     */
    private void calcular_tiktok(final String s_user1) {
        new Thread(new Runnable() {
            public void run() {
                StringBuilder output = new StringBuilder();
                try {
                    // The base URL comes from the "url_tiktok" preference, defaulting to the
                    // public profile prefix; the username is appended exactly as typed.
                    Document doc = Jsoup.connect(getSharedPreferences("PREFS", MODE_PRIVATE).getString("url_tiktok", "https://www.tiktok.com/@") + s_user1).get();
                    Elements scripts = doc.select("script");
                    // Each pattern is lazy, so the captured group stops at the first following
                    // key, even where the script repeats the stats for each listed video. If
                    // anything other than a plain integer is captured, the parse check on the UI
                    // thread fails and the manual entry form is shown.
                    Pattern p = Pattern.compile("\"followerCount\":(.*?),\"heartCount");
                    Pattern p2 = Pattern.compile("\"heartCount\":(.*?),\"videoCount");
                    Pattern p3 = Pattern.compile("\"videoCount\":(.*?),\"diggCount");
                    // These are reset before parsing, so nothing of an earlier lookup is saved for
                    // this one. If the fetch throws, the counts stay empty and the parse below
                    // fails, which sends the user to manual entry.
                    seguidores = "";
                    likes = "";
                    n_posts = "";
                    imagen = "";
                    s_title = "no";
                    // Every script is searched, and a later script that matches overwrites an
                    // earlier match, so the last matching script wins. Within one script, find
                    // only takes the first match.
                    for (Element element : scripts) {
                        Matcher m = p.matcher(element.data());
                        if (m.find()) {
                            seguidores = m.group(1);
                        }
                        Matcher m2 = p2.matcher(element.data());
                        if (m2.find()) {
                            likes = m2.group(1);
                        }
                        Matcher m3 = p3.matcher(element.data());
                        if (m3.find()) {
                            n_posts = m3.group(1);
                        }
                    }

                    Elements meta = doc.getElementsByTag("meta");
                    for (Element e : meta) {
                        // The profile image comes from the og:image meta tag. If that tag is
                        // missing, imagen stays empty.
                        if ("og:image".equals(e.attr("property"))) {
                            // If several og:image tags exist, the last one is kept.
                            imagen = e.attr("content");
                        }
                    }

                } catch (IOException e) {
                    output.append("Error : ").append(e.getMessage()).append("\n");
                }
                // Runs whether or not the fetch threw; a failed fetch leaves the fields empty.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // A non-numeric count means the profile could not be read
                            Integer.parseInt(seguidores);
                            // Likes are checked as a long, since like totals can exceed the int
                            // maximum of 2,147,483,647. The values are only validated, and the
                            // original strings are stored. "1200" passes, while "" or "1.2M"
                            // fails.
                            Long.parseLong(likes);
                            Integer.parseInt(n_posts);
                            SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("tg_likes1", likes);
                            editor.putString("arroba1", s_username);
                            editor.putString("tg_seguidores1", seguidores);
                            editor.putString("tk_posts1", n_posts);
                            editor.putString("tg_imagen1", imagen);
                            editor.apply();

                            // The lookup finished, so back again closes the activity instead of
                            // returning to the username form.
                            s_estado = "1";
                            startActivity(new Intent(getApplicationContext(), ResultadoActivity.class));
                        } catch (NumberFormatException nfe) {
                            // Fall back to manual entry of the numbers
                            li_cargando_main.setVisibility(View.GONE);
                            re_main.setVisibility(View.VISIBLE);
                            // s_estado stays "2" here, so back from the manual form returns to the
                            // username form.
                            re_username.setVisibility(View.GONE);
                            re_datos.setVisibility(View.VISIBLE);
                            text_username.setText("@" + s_username);
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Persists the lookup count under "veces_tok" so it survives restarts.
     */
    private void cuantas_veces() {
        veces_visto += 1;
        SharedPreferences prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("veces_tok", veces_visto);
        editor.apply();
    }

    @Override
    protected void onRestart() {
        // Coming back from the results always shows the username form, not the manual form left
        // behind it.
        li_cargando_main.setVisibility(View.GONE);
        re_main.setVisibility(View.VISIBLE);
        re_username.setVisibility(View.VISIBLE);
        re_datos.setVisibility(View.GONE);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // onResume also runs after onRestart and on first start, clearing any loading panel left
        // from opening the results.
        li_cargando_main.setVisibility(View.GONE);
        re_main.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // s_estado is set to "2" only while a username lookup is running or has just fallen back to
        // manual entry. Back then returns to the username form instead of closing the activity.
        if (s_estado == "2") {
            // Hides the loading panel even if the fetch thread is still running; its callback can
            // still open the results or show the manual form afterwards.
            s_estado = "1";
            li_cargando_main.setVisibility(View.GONE);
            re_main.setVisibility(View.VISIBLE);
            re_username.setVisibility(View.VISIBLE);
            re_datos.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

}
