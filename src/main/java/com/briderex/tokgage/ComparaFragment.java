/*
 * Shows a side-by-side comparison of two accounts. The first account's counts are read from shared
 * preferences when the view is created. The second account's counts are either scraped from a
 * profile page fetched with Jsoup or typed into a manual form. onCreateView binds the views and
 * fills the first column with codigo_prueba or codigo_prueba_no, so the first account is set
 * before any button can run the bar methods. The search button and the keyboard search action both
 * start calcular_tiktok2, whose UI step fills the second column and calls barras, while the manual
 * form's button runs comparar_e, which calls barras2. Each account gets an average likes figure, a
 * reaction rate as a percent of followers and a per-post amount, and each bar pair splits a row
 * between the two accounts by their share of one metric.
 */
package com.briderex.tokgage;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ComparaFragment extends Fragment {

    /**
     * Fields without a 2 suffix hold the first account and those ending in 2 hold the second. The
     * count strings come from preferences, the scraped page or the form, and they are parsed into
     * the matching doubles before any ratio is taken.
     */
    double n_publicaciones; double n_publicaciones2; String n_posts; String n_posts2;
    String likes;
    double n_likes; double media_likes; double n_likes2; double n_seguidores; double media_likes2; double n_seguidores2;
    double tasa_reaccion; double tasa_reaccion2; double dinero_post; double dinero_post2; String seguidores; String seguidores2;
    Button btn_comparar; TextView com_nombre_user1; TextView com_nombre_user2;
    TextView com_followers_user1; TextView com_followers_user2; TextView com_posts_user1; TextView com_posts_user2; String imagen; String imagen2;
    TextView com_likes_user1; TextView com_likes_user2; TextView com_tasa_user1; TextView com_tasa_user2; TextView com_dinero_user1; TextView com_dinero_user2;
    LinearLayout li1_barra1; LinearLayout li1_barra2; LinearLayout li1_barra01; LinearLayout li1_barra02; int li1_01; int li1_02; String likes2;
    LinearLayout li2_barra1; LinearLayout li2_barra2; LinearLayout li2_barra01; LinearLayout li2_barra02; int li2_01; int li2_02; TextView com_text_user01;
    LinearLayout li3_barra1; LinearLayout li3_barra2; LinearLayout li3_barra01; LinearLayout li3_barra02; int li3_01; int li3_02; TextView text_username;
    LinearLayout li4_barra1; LinearLayout li4_barra2; LinearLayout li4_barra01; LinearLayout li4_barra02; int li4_01; int li4_02; LinearLayout li_load_com;
    LinearLayout li5_barra1; LinearLayout li5_barra2; LinearLayout li5_barra01; LinearLayout li5_barra02; int li5_01; int li5_02; LinearLayout li_e;
    /**
     * Integer weights given to the bar layouts, truncated from the d_li percentages. The _1 value
     * is the second account's share and the _2 value is the first account's share.
     */
    int li1_1; int li1_2; int li2_1; int li2_2; int li3_1; int li3_2; int li4_1; int li4_2; int li5_1; int li5_2;
    /**
     * Percent shares before truncation. d_li3 values are assigned only when either likes total is
     * non-zero, so otherwise they keep the last pair computed, which is 0 on first use.
     */
    double d_li1_1; double d_li1_2; double d_li2_1; double d_li2_2; double d_li4_2; double d_li3_1; double d_li3_2; double d_li4_1;
    double d_li5_1; double d_li5_2; String s_title; CircleImageView com_img_user01; LinearLayout li_no_com; CircleImageView img_usernot;
    EditText edit_use02;
    LinearLayout li_compara;
    LinearLayout li_compara1; LinearLayout li_compara2; LinearLayout li_compara3;
    LinearLayout li_compara4; LinearLayout li_compara5; LinearLayout li_datos; EditText edit_seguidores; EditText edit_likes;
    Button btn_comparar2; LinearLayout li_compa; CircleImageView com_img_user1; CircleImageView com_img_user2; String s_user1; String s_user2;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View view = inflater.inflate(R.layout.fragment_compara, container, false);
        // Obtener id
        text_username = view.findViewById(R.id.text_username);
        edit_seguidores = view.findViewById(R.id.edit_seguidores);
        edit_likes = view.findViewById(R.id.edit_likes);
        btn_comparar2 = view.findViewById(R.id.btn_comparar2);
        li_compa = view.findViewById(R.id.li_compa);
        li_datos = view.findViewById(R.id.li_datos);
        li_e = view.findViewById(R.id.li_e);
        li_load_com = view.findViewById(R.id.li_load_com);
        li_compara = view.findViewById(R.id.li_compara);
        li_no_com = view.findViewById(R.id.li_no_com);
        li_compara1 = view.findViewById(R.id.li_compara1);
        li_compara2 = view.findViewById(R.id.li_compara2);
        li_compara3 = view.findViewById(R.id.li_compara3);
        li_compara4 = view.findViewById(R.id.li_compara4);
        li_compara5 = view.findViewById(R.id.li_compara5);
        img_usernot = view.findViewById(R.id.img_usernot);
        com_img_user01 = view.findViewById(R.id.com_img_user01);
        com_text_user01 = view.findViewById(R.id.com_text_user01);
        edit_use02 = view.findViewById(R.id.edit_use02);
        btn_comparar = view.findViewById(R.id.btn_comparar);
        com_img_user1 = view.findViewById(R.id.com_img_user1);
        com_img_user2 = view.findViewById(R.id.com_img_user2);
        com_nombre_user1 = view.findViewById(R.id.com_nombre_user1);
        com_nombre_user2 = view.findViewById(R.id.com_nombre_user2);
        com_followers_user1 = view.findViewById(R.id.com_followers_user1);
        com_followers_user2 = view.findViewById(R.id.com_followers_user2);
        com_posts_user1 = view.findViewById(R.id.com_posts_user1);
        com_posts_user2 = view.findViewById(R.id.com_posts_user2);
        com_likes_user1 = view.findViewById(R.id.com_likes_user1);
        com_likes_user2 = view.findViewById(R.id.com_likes_user2);
        com_tasa_user1 = view.findViewById(R.id.com_tasa_user1);
        com_tasa_user2 = view.findViewById(R.id.com_tasa_user2);
        com_dinero_user1 = view.findViewById(R.id.com_dinero_user1);
        com_dinero_user2 = view.findViewById(R.id.com_dinero_user2);
        li1_barra1 = view.findViewById(R.id.li1_barra1);
        li1_barra2 = view.findViewById(R.id.li1_barra2);
        li1_barra01 = view.findViewById(R.id.li1_barra01);
        li1_barra02 = view.findViewById(R.id.li1_barra02);
        li2_barra1 = view.findViewById(R.id.li2_barra1);
        li2_barra2 = view.findViewById(R.id.li2_barra2);
        li2_barra01 = view.findViewById(R.id.li2_barra01);
        li2_barra02 = view.findViewById(R.id.li2_barra02);
        li3_barra1 = view.findViewById(R.id.li3_barra1);
        li3_barra2 = view.findViewById(R.id.li3_barra2);
        li3_barra01 = view.findViewById(R.id.li3_barra01);
        li3_barra02 = view.findViewById(R.id.li3_barra02);
        li4_barra1 = view.findViewById(R.id.li4_barra1);
        li4_barra2 = view.findViewById(R.id.li4_barra2);
        li4_barra01 = view.findViewById(R.id.li4_barra01);
        li4_barra02 = view.findViewById(R.id.li4_barra02);
        li5_barra1 = view.findViewById(R.id.li5_barra1);
        li5_barra2 = view.findViewById(R.id.li5_barra2);
        li5_barra01 = view.findViewById(R.id.li5_barra01);
        li5_barra02 = view.findViewById(R.id.li5_barra02);

        // The defaults of "0" and "none" apply when nothing was stored, so the parse calls below
        // get a number even on a first run.
        SharedPreferences settings = getContext().getSharedPreferences("PREFS", Activity.MODE_PRIVATE);
        // These stored strings are the first account's handle, likes, followers, post count and
        // image URL. They are parsed in codigo_prueba or codigo_prueba_no.
        s_user1 = settings.getString("arroba1", "none");
        likes = settings.getString("tg_likes1", "0");
        seguidores = settings.getString("tg_seguidores1", "0");
        n_posts = settings.getString("tk_posts1", "0");
        imagen = settings.getString("tg_imagen1", "0");

        // A stored post count of "e" selects the path without posts: codigo_prueba_no takes the
        // likes value as it is instead of dividing it by posts, and li_e is hidden. Both branches
        // attach the same search listener to the username field.
        if (n_posts.equals("e")) {
            // no posts count stored for the first user
            li_e.setVisibility(View.GONE);
            codigo_prueba_no();
            edit_use02.setOnEditorActionListener(editorListener);
        }else {
            codigo_prueba();
            edit_use02.setOnEditorActionListener(editorListener);
        }

        // Submit button of the manual form for the second account, which calcular_tiktok2 shows
        // when the scraped counts do not parse.
        btn_comparar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty fields become "0" so that Long.parseLong in comparar_e gets a number.
                // Any other non-numeric text throws NumberFormatException there, and the form
                // stays for the user to correct.
                likes2 = edit_likes.getText().toString().trim();
                seguidores2 = edit_seguidores.getText().toString().trim();
                if ("".equals(likes2)) {
                    // likes field is empty
                    likes2 = "0";
                }
                if ("".equals(seguidores2)) {
                    // followers field is empty
                    seguidores2 = "0";
                }
                // comparar_e hides the keyboard before it parses anything, so the keyboard closes
                // even when the typed values are rejected.
                try {
                    comparar_e();
                } catch (NumberFormatException nfe) {
                    // the typed counts are not whole numbers
                }
            }
        });

        // Search button for the second account. The keyboard search action in editorListener runs
        // the same steps.
        btn_comparar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user button click
                s_user2 = edit_use02.getText().toString().trim();
                // hidde keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_use02.getWindowToken(), 0);
                // check if the field is empty
                if ("".equals(s_user2)) {
                    // user is empty
                    Toast.makeText(getContext(), getString(R.string.not_username), Toast.LENGTH_SHORT).show();
                } else {
                    // user has something, scrape user info
                    calcular_tiktok2(s_user2);
                    // calcular_tiktok2 only starts a thread and returns at once. These
                    // placeholders show while the page loads and are replaced on the UI thread
                    // when its result is ready.
                    seguidores2 = "";
                    com_followers_user2.setText("-");
                    com_posts_user2.setText("-");
                    com_likes_user2.setText("-");
                    com_nombre_user2.setText("");
                    com_tasa_user2.setText("-");
                    com_dinero_user2.setText("-");
                    Glide.with(getContext()).load("").apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(com_img_user2);
                }
            }
        });

        return view;
    }

    /**
     * Fills the first column from the stored strings when a post count is available, then swaps
     * the loading layout for the comparison layout.
     */
    private void codigo_prueba() {
        // The values are parsed as whole numbers and then widened to double. That way the divisions
        // below are floating point: 1000 likes over 3 posts gives 333.33, not 333.
        n_likes = Long.parseLong(likes);
        // Followers and posts go through Integer.parseInt, so a value above 2147483647, or one
        // with separators or decimals, throws NumberFormatException. Nothing in this class catches
        // it, and it propagates out of onCreateView.
        n_seguidores = Integer.parseInt(seguidores);
        n_publicaciones = Integer.parseInt(n_posts);
        // Average likes per post: 1000 likes over 4 posts gives 250. A post count of 0 would give
        // Infinity or NaN in double division, so the guard sets the average to 0 instead.
        if (n_publicaciones > 0) {
            // video count has something
            media_likes = n_likes / n_publicaciones;
        } else {
            // video zero or less than zero
            media_likes = 0;
        }
        // The reaction rate is average likes as a percent of followers: an average of 250 over
        // 5000 followers gives 5. The posts check keeps the rate at 0 whenever the average was
        // forced to 0.
        if (n_seguidores > 0&&n_publicaciones>0) {
            // followers count has something
            tasa_reaccion = ((media_likes * 100) / n_seguidores);
        } else {
            // followers is zero or less tha zero
            tasa_reaccion = 0;
        }
        // Rate times followers over 100 gives back the average likes, so the amount is the average
        // times 0.0088 times the integer in the multiplo string resource. With an average of 250
        // that is 2.2 times that integer. Integer.parseInt throws if the resource is not a whole
        // number.
        dinero_post = ((tasa_reaccion * n_seguidores) / 100) * 0.0088 * Integer.parseInt(getString(R.string.multiplo));
        // format keeps up to two decimals and format2 keeps none. DecimalFormat rounds half-even
        // and adds the locale's grouping separators, so in an English locale 12345.678 becomes
        // 12,346 with format2 and 12,345.68 with format.
        DecimalFormat format = new DecimalFormat();
        DecimalFormat format2 = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        format2.setMaximumFractionDigits(0);
        com_followers_user1.setText(format2.format(n_seguidores));
        // The post count is shown as the stored string and is not reformatted.
        com_posts_user1.setText(n_posts);
        com_likes_user1.setText("" + format2.format(media_likes));
        com_text_user01.setText("@" + s_user1);
        com_nombre_user1.setText("@" + s_user1);
        com_tasa_user1.setText(format.format(tasa_reaccion) + " %");

        // Amounts above 99 drop the decimals: 150.456 shows as 150, while 42.456 shows as 42.46.
        if (dinero_post > 99) {
            // amount more than 99
            com_dinero_user1.setText(format2.format(dinero_post) + getString(R.string.inicio_dolar));
        } else {
            // amount less than 99
            com_dinero_user1.setText(format.format(dinero_post) + getString(R.string.inicio_dolar));
        }

        // get image
        Glide.with(getContext()).load(imagen)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(com_img_user01);
        // The same stored image goes to both the header avatar and the first column's avatar.
        Glide.with(getContext()).load(imagen)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(com_img_user1);

        // The comparison layout replaces the loading layout only after every first-account value
        // has been set.
        li_compara.setVisibility(View.VISIBLE);
        li_load_com.setVisibility(View.GONE);
    }

    /**
     * Path for a first account without a post count: the stored likes value is used directly as
     * the average, no image is loaded and the posts cell shows a dash.
     */
    private void codigo_prueba_no() {
        // get user data
        n_likes = Long.parseLong(likes);
        // Followers are parsed as a long here, unlike in codigo_prueba, so counts beyond int range
        // are accepted.
        n_seguidores =Long.parseLong(seguidores);
        media_likes = n_likes;
        // The rate needs both values positive: 300 likes over 6000 followers gives 5.
        if (media_likes > 0&&n_seguidores>0) {
            // followers or likes have something
            tasa_reaccion = ((media_likes * 100) / n_seguidores);
        } else {
            // wrong data
            tasa_reaccion = 0;
        }
        // With those numbers the amount is 300 times 0.0088, which is 2.64 times the multiplo
        // integer.
        dinero_post = ((tasa_reaccion * n_seguidores) / 100) * 0.0088 * Integer.parseInt(getString(R.string.multiplo));
        DecimalFormat format = new DecimalFormat();
        DecimalFormat format2 = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        format2.setMaximumFractionDigits(0);
        com_followers_user1.setText(format2.format(n_seguidores));
        com_posts_user1.setText("-");
        com_likes_user1.setText("" + format2.format(media_likes));
        com_text_user01.setText("@" + s_user1);
        com_nombre_user1.setText("@" + s_user1);
        com_tasa_user1.setText(format.format(tasa_reaccion) + " %");

        if (dinero_post > 99) {
            // amount more than 99
            com_dinero_user1.setText(format2.format(dinero_post) + getString(R.string.inicio_dolar));
        } else {
            // amount less than 99
            com_dinero_user1.setText(format.format(dinero_post) + getString(R.string.inicio_dolar));
        }

        li_compara.setVisibility(View.VISIBLE);
        li_load_com.setVisibility(View.GONE);
    }

    /**
     * Fills the second column from the typed likes and followers using the same rules as
     * codigo_prueba_no. It then draws the bars with barras2 and swaps the form back for the
     * comparison.
     */
    private void comparar_e() {
        // hide keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit_likes.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(edit_seguidores.getWindowToken(), 0);
        // likes2 and seguidores2 were set by the button handler. A value that is not a whole long
        // throws NumberFormatException out of this method before any text is changed.
        n_likes2 =Long.parseLong(likes2);
        n_seguidores2=Long.parseLong(seguidores2);
        media_likes2 = n_likes2;
        // The rate is computed only when both entries are positive: 2000 likes over 10000
        // followers gives 20.
        if (media_likes2 > 0&&n_seguidores2>0) {
            // followers or likes have something
            tasa_reaccion2 = ((media_likes2 * 100) / n_seguidores2);
        } else {
            // followers count is wrong
            tasa_reaccion2 = 0;
        }
        dinero_post2 = ((tasa_reaccion2 * n_seguidores2) / 100) * 0.0088 * Integer.parseInt(getString(R.string.multiplo));
        DecimalFormat format = new DecimalFormat();
        DecimalFormat format2 = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        format2.setMaximumFractionDigits(0);
        com_followers_user2.setText(format2.format(n_seguidores2));
        // There is no post count in this mode, so a dash is shown, as for the first account.
        com_posts_user2.setText("-");
        com_likes_user2.setText("" + format2.format(media_likes2));
        com_nombre_user2.setText("@" + s_user2);
        com_tasa_user2.setText(format.format(tasa_reaccion2) + " %");

        if (dinero_post2 > 99) {
            // amount more than 99
            com_dinero_user2.setText(format2.format(dinero_post2) + getString(R.string.inicio_dolar));
        } else {
            // amount less than 99
            com_dinero_user2.setText(format.format(dinero_post2) + getString(R.string.inicio_dolar));
        }

        // default profile image
        Glide.with(getContext()).load(R.drawable.perfil1)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(com_img_user2);

        // paint data
        barras2();

        // Hiding the form and showing btn_comparar again lets the user search another name.
        li_datos.setVisibility(View.GONE);
        li_compa.setVisibility(View.VISIBLE);
        btn_comparar.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the profile page for s_user2 on a new thread and pulls the follower, like and video
     * counts and the og:image URL into the second account's string fields. On the UI thread it
     * then parses them and either fills the second column or falls back to the manual form or a
     * toast.
     */
    private void calcular_tiktok2(String s_user2) {
        // The activity is taken on the calling thread because the background thread needs it both
        // to read preferences and to post back with runOnUiThread.
        final Activity activity = getActivity();
        // network access runs in a background thread, results are shown on the UI thread
        new Thread(new Runnable() {
            public void run() {
                Document doc;
                StringBuilder builder = new StringBuilder();
                try {
                    // scrape the data from tiktok
                    doc = Jsoup.connect(activity.getSharedPreferences("PREFS", Activity.MODE_PRIVATE).getString("url_tiktok", "https://www.tiktok.com/@") + s_user2).get();
                    // initialize scripts in tiktok page source
                    Elements scripts = doc.select("script");
                    // set pattern to extract String in tiktok page source
                    Pattern pattern_followers = Pattern.compile("\"followerCount\":(.*?),\"heartCount");
                    // Each pattern captures the shortest text between one key and the next, so
                    // "followerCount":1520,"heartCount":8800,"videoCount":12,"diggCount" yields
                    // 1520, 8800 and 12. The capture is not limited to digits, and whatever lies
                    // between the keys is checked only when it is parsed on the UI thread.
                    Pattern pattern_likes = Pattern.compile("\"heartCount\":(.*?),\"videoCount");
                    Pattern pattern_videos = Pattern.compile("\"videoCount\":(.*?),\"diggCount");
                    // Clearing these first makes a page with no count match fall through to the
                    // manual-entry path, and one with no image show none, not reuse older values.
                    seguidores2 = "";
                    likes2 = "";
                    n_posts2 = "";
                    imagen2 = "";

                    // find pattern in tiktok page source
                    for (Element script : scripts) {
                        // Followers
                        Matcher matcher_followers = pattern_followers.matcher(script.data());
                        //Extract info
                        if (matcher_followers.find()) {
                            // Every script is scanned, so a match in a later script overwrites an
                            // earlier one.
                            seguidores2 = matcher_followers.group(1);
                        }

                        // Likes
                        Matcher matcher_likes = pattern_likes.matcher(script.data());
                        //Extract info
                        if (matcher_likes.find()) {
                            likes2 = matcher_likes.group(1);
                        }

                        // Videos
                        Matcher matcher_videos = pattern_videos.matcher(script.data());
                        //Extract info
                        if (matcher_videos.find()) {
                            n_posts2 = matcher_videos.group(1);
                        }
                    }

                    // image
                    Elements elem = doc.getElementsByTag("meta");
                    // Every meta tag is checked. If several tags carry og:image, the content of
                    // the last one is kept.
                    for (Element element : elem) {
                        String property = element.attr("property");
                        if ("og:image".equals(property)) {
                            imagen2 = element.attr("content");
                        }
                    }
                } catch (IOException e) {
                    // When the fetch fails, the thread does not fill the string fields, and the UI
                    // step still runs with whatever they hold.
                    builder.append("Error : ").append(e.getMessage()).append("\n");
                }

                // The activity was taken when the search started. If the fragment has been
                // detached by the time the result arrives, it is dropped.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        //Display the followers count
                        try {
                            // Integer.parseInt rejects an empty string, a decimal or a count above
                            // int range, so a missing or odd followers match goes straight to the
                            // catch block.
                            Integer.parseInt(seguidores2);
                            if ("".equals(seguidores2)) {
                                //followrs count is empty
                            } else {
                                // likes2 and n_posts2 must also parse as whole numbers. A failure
                                // here also lands in the catch block and shows the manual form.
                                n_likes2 = Long.parseLong(likes2);
                                n_seguidores2 = Integer.parseInt(seguidores2);
                                n_publicaciones2 = Integer.parseInt(n_posts2);
                                // Same averaging as codigo_prueba: 8800 likes over 12 videos gives
                                // 733.33.
                                if (n_publicaciones2 > 0) {
                                    // video count more than 0
                                    media_likes2 = n_likes2 / n_publicaciones2;
                                } else {
                                    // video count 0 or less tha zero
                                    media_likes2 = 0;
                                }
                                // With 1520 followers, that average gives a rate of about 48.25
                                // percent.
                                if (n_seguidores2 > 0&&n_publicaciones2>0) {
                                    // followers count has something
                                    tasa_reaccion2 = ((media_likes2 * 100) / n_seguidores2);
                                } else {
                                    // followers count is zero or less than zero
                                    tasa_reaccion2 = 0;
                                }
                                // The amount again reduces to the average times 0.0088 times the
                                // multiplo integer, here about 6.45 times that integer.
                                dinero_post2 = ((tasa_reaccion2 * n_seguidores2) / 100) * 0.0088 * Integer.parseInt(getString(R.string.multiplo));
                                DecimalFormat format = new DecimalFormat();
                                DecimalFormat format2 = new DecimalFormat();
                                format.setMaximumFractionDigits(2);
                                format2.setMaximumFractionDigits(0);
                                com_followers_user2.setText(format2.format(n_seguidores2));
                                // The video count is shown as the captured text.
                                com_posts_user2.setText(n_posts2);
                                com_likes_user2.setText("" + format2.format(media_likes2));
                                com_nombre_user2.setText("@" + s_user2);
                                com_tasa_user2.setText(format.format(tasa_reaccion2) + " %");

                                if (dinero_post2 > 99) {
                                    // amount more than 99
                                    com_dinero_user2.setText(format2.format(dinero_post2) + getString(R.string.inicio_dolar));
                                } else {
                                    // amount less than 99
                                    com_dinero_user2.setText(format.format(dinero_post2) + getString(R.string.inicio_dolar));
                                }

                                // get image
                                Glide.with(getContext()).load(imagen2)
                                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                                        .into(com_img_user2);

                                // paint data
                                barras();
                            }
                        } catch (NumberFormatException nfe) {
                            // user data could not be read
                            if (!ConnectivityService.isConnected(getContext())) {
                                // there is not wifi connection
                                Toast.makeText(getContext(), getString(R.string.inicio_no_wifi), Toast.LENGTH_SHORT).show();
                            } else {
                                // show the manual data entry layout
                                li_compa.setVisibility(View.GONE);
                                // The form shows the searched handle, and comparar_e later labels
                                // the second column with the same s_user2.
                                li_datos.setVisibility(View.VISIBLE);
                                btn_comparar.setVisibility(View.GONE);
                                text_username.setText("@" + s_user2);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sizes five pairs of bars, one pair per metric, by each account's share. Both rows of a pair
     * use the same two weights in opposite order: barra1 and barra02 get the second account's
     * share, while barra2 and barra01 get the first account's share.
     */
    private void barras() {
        // set visible
        li_compara1.setVisibility(View.VISIBLE);
        li_compara2.setVisibility(View.VISIBLE);
        li_compara3.setVisibility(View.VISIBLE);
        li_compara4.setVisibility(View.VISIBLE);
        li_compara5.setVisibility(View.VISIBLE);

        // barra 1
        if (n_seguidores == 0 && n_seguidores2 == 0) {
            d_li1_1 = 0;
            d_li1_2 = 100;
        } else {
            // Shares are percents: 5000 against 15000 followers gives 75 for the second account
            // and 25 for the first. Each side is raised to at least 5 so a tiny share still shows,
            // which lets the weights total more than 100, such as 99 and 5 for 100 against 9900.
            d_li1_1 = ((100 * n_seguidores2) / (n_seguidores + n_seguidores2));
            d_li1_2 = 100 - d_li1_1;
            if (d_li1_1 < 5) {
                d_li1_1 = 5;
            }
            if (d_li1_2 < 5) {
                d_li1_2 = 5;
            }
        }

        // The cast truncates, so a share of 66.67 becomes weight 66.
        li1_1 = (int) d_li1_1;
        li1_2 = (int) d_li1_2;

        // A width of 0 with a weight lets the parent LinearLayout split the row by weight. The
        // height of 45 is in pixels.
        LinearLayout.LayoutParams param_li1_1 = new LinearLayout.LayoutParams(0, 45, li1_1);
        LinearLayout.LayoutParams param_li1_2 = new LinearLayout.LayoutParams(0, 45, li1_2);
        LinearLayout.LayoutParams param_li1_01 = new LinearLayout.LayoutParams(0, 45, li1_2);
        LinearLayout.LayoutParams param_li1_02 = new LinearLayout.LayoutParams(0, 45, li1_1);
        li1_barra1.setLayoutParams(param_li1_1);
        li1_barra2.setLayoutParams(param_li1_2);
        li1_barra01.setLayoutParams(param_li1_01);
        li1_barra02.setLayoutParams(param_li1_02);
        // barra 2

        if (n_publicaciones == 0 && n_publicaciones2 == 0) {
            d_li2_1 = 0;
            d_li2_2 = 100;
        } else {
            // Bar 2 compares post counts. n_publicaciones is assigned only in codigo_prueba.
            d_li2_1 = ((100 * n_publicaciones2) / (n_publicaciones + n_publicaciones2));
            d_li2_2 = 100 - d_li2_1;
            if (d_li2_1 < 5) {
                d_li2_1 = 5;
            }
            if (d_li2_2 < 5) {
                d_li2_2 = 5;
            }
        }

        li2_1 = (int) d_li2_1;
        li2_2 = (int) d_li2_2;

        LinearLayout.LayoutParams param_li2_1 = new LinearLayout.LayoutParams(0, 45, li2_1);
        LinearLayout.LayoutParams param_li2_2 = new LinearLayout.LayoutParams(0, 45, li2_2);
        LinearLayout.LayoutParams param_li2_01 = new LinearLayout.LayoutParams(0, 45, li2_2);
        LinearLayout.LayoutParams param_li2_02 = new LinearLayout.LayoutParams(0, 45, li2_1);
        li2_barra1.setLayoutParams(param_li2_1);
        li2_barra2.setLayoutParams(param_li2_2);
        li2_barra01.setLayoutParams(param_li2_01);
        li2_barra02.setLayoutParams(param_li2_02);
        // barra 3

        if (n_likes == 0 && n_likes2 == 0) {
        } else {
            // Bar 3 uses total likes, not the per-post averages shown in the columns. When both
            // totals are 0 nothing is assigned, and the d_li3 values from the last run are used
            // again.
            d_li3_1 = ((100 * n_likes2) / (n_likes2 + n_likes));
            d_li3_2 = 100 - d_li3_1;
            if (d_li3_1 < 5) {
                d_li3_1 = 5;
            }
            if (d_li3_2 < 5) {
                d_li3_2 = 5;
            }
        }

        li3_1 = (int) d_li3_1;
        li3_2 = (int) d_li3_2;

        LinearLayout.LayoutParams param_li3_1 = new LinearLayout.LayoutParams(0, 45, li3_1);
        LinearLayout.LayoutParams param_li3_2 = new LinearLayout.LayoutParams(0, 45, li3_2);
        LinearLayout.LayoutParams param_li3_01 = new LinearLayout.LayoutParams(0, 45, li3_2);
        LinearLayout.LayoutParams param_li3_02 = new LinearLayout.LayoutParams(0, 45, li3_1);
        li3_barra1.setLayoutParams(param_li3_1);
        li3_barra2.setLayoutParams(param_li3_2);
        li3_barra01.setLayoutParams(param_li3_01);
        li3_barra02.setLayoutParams(param_li3_02);
        // barra 4

        if (tasa_reaccion2 == 0 && tasa_reaccion == 0) {
            d_li4_1 = 0;
            d_li4_2 = 100;
        } else {
            // Bar 4 compares reaction rates: 5 against 15 gives 75 for the second account and 25
            // for the first.
            d_li4_1 = ((100 * tasa_reaccion2) / (tasa_reaccion2 + tasa_reaccion));
            d_li4_2 = 100 - d_li4_1;
            if (d_li4_1 < 5) {
                d_li4_1 = 5;
            }
            if (d_li4_2 < 5) {
                d_li4_2 = 5;
            }
        }

        li4_1 = (int) d_li4_1;
        li4_2 = (int) d_li4_2;

        LinearLayout.LayoutParams param_li4_1 = new LinearLayout.LayoutParams(0, 45, li4_1);
        LinearLayout.LayoutParams param_li4_2 = new LinearLayout.LayoutParams(0, 45, li4_2);
        LinearLayout.LayoutParams param_li4_01 = new LinearLayout.LayoutParams(0, 45, li4_2);
        LinearLayout.LayoutParams param_li4_02 = new LinearLayout.LayoutParams(0, 45, li4_1);
        li4_barra1.setLayoutParams(param_li4_1);
        li4_barra2.setLayoutParams(param_li4_2);
        li4_barra01.setLayoutParams(param_li4_01);
        li4_barra02.setLayoutParams(param_li4_02);
        // barra 5

        if (dinero_post2 == 0 && dinero_post == 0) {
            d_li5_1 = 0;
            d_li5_2 = 100;
        } else {
            // Bar 5 compares amounts. Each amount is the average likes times the same factor, so
            // its split matches that of the average likes whenever both rates were computed.
            d_li5_1 = ((100 * dinero_post2) / (dinero_post + dinero_post2));
            d_li5_2 = 100 - d_li5_1;
            if (d_li5_1 < 5) {
                d_li5_1 = 5;
            }
            if (d_li5_2 < 5) {
                d_li5_2 = 5;
            }
        }

        li5_1 = (int) d_li5_1;
        li5_2 = (int) d_li5_2;

        LinearLayout.LayoutParams param_li5_1 = new LinearLayout.LayoutParams(0, 45, li5_1);
        LinearLayout.LayoutParams param_li5_2 = new LinearLayout.LayoutParams(0, 45, li5_2);
        LinearLayout.LayoutParams param_li5_01 = new LinearLayout.LayoutParams(0, 45, li5_2);
        LinearLayout.LayoutParams param_li5_02 = new LinearLayout.LayoutParams(0, 45, li5_1);
        li5_barra1.setLayoutParams(param_li5_1);
        li5_barra2.setLayoutParams(param_li5_2);
        li5_barra01.setLayoutParams(param_li5_01);
        li5_barra02.setLayoutParams(param_li5_02);
    }

    /**
     * Same bar sizing as barras, for the manual-entry path, but the posts pair is skipped because
     * the typed data has no post count. li_compara2 is still made visible with the layout it last
     * had.
     */
    private void barras2() {
        // set visible
        li_compara1.setVisibility(View.VISIBLE);
        li_compara2.setVisibility(View.VISIBLE);
        li_compara3.setVisibility(View.VISIBLE);
        li_compara4.setVisibility(View.VISIBLE);
        li_compara5.setVisibility(View.VISIBLE);

        if (n_seguidores == 0 && n_seguidores2 == 0) {
            d_li1_1 = 0;
            d_li1_2 = 100;
        } else {
            // Same follower shares and 5 percent floor as in barras.
            d_li1_1 = ((100 * n_seguidores2) / (n_seguidores + n_seguidores2));
            d_li1_2 = 100 - d_li1_1;
            if (d_li1_1 < 5) {
                d_li1_1 = 5;
            }
            if (d_li1_2 < 5) {
                d_li1_2 = 5;
            }
        }
        li1_1 = (int) d_li1_1;
        li1_2 = (int) d_li1_2;

        LinearLayout.LayoutParams param_li1_1 = new LinearLayout.LayoutParams(0, 45, li1_1);
        LinearLayout.LayoutParams param_li1_2 = new LinearLayout.LayoutParams(0, 45, li1_2);
        LinearLayout.LayoutParams param_li1_01 = new LinearLayout.LayoutParams(0, 45, li1_2);
        LinearLayout.LayoutParams param_li1_02 = new LinearLayout.LayoutParams(0, 45, li1_1);
        li1_barra1.setLayoutParams(param_li1_1);
        li1_barra2.setLayoutParams(param_li1_2);
        li1_barra01.setLayoutParams(param_li1_01);
        li1_barra02.setLayoutParams(param_li1_02);

        if (n_likes == 0 && n_likes2 == 0) {
        } else {
            // As in barras, when both likes totals are 0 the d_li3 values from the last run are
            // kept.
            d_li3_1 = ((100 * n_likes2) / (n_likes2 + n_likes));
            d_li3_2 = 100 - d_li3_1;
            if (d_li3_1 < 5) {
                d_li3_1 = 5;
            }
            if (d_li3_2 < 5) {
                d_li3_2 = 5;
            }
        }
        li3_1 = (int) d_li3_1;
        li3_2 = (int) d_li3_2;

        LinearLayout.LayoutParams param_li3_1 = new LinearLayout.LayoutParams(0, 45, li3_1);
        LinearLayout.LayoutParams param_li3_2 = new LinearLayout.LayoutParams(0, 45, li3_2);
        LinearLayout.LayoutParams param_li3_01 = new LinearLayout.LayoutParams(0, 45, li3_2);
        LinearLayout.LayoutParams param_li3_02 = new LinearLayout.LayoutParams(0, 45, li3_1);
        li3_barra1.setLayoutParams(param_li3_1);
        li3_barra2.setLayoutParams(param_li3_2);
        li3_barra01.setLayoutParams(param_li3_01);
        li3_barra02.setLayoutParams(param_li3_02);

        if (tasa_reaccion2 == 0 && tasa_reaccion == 0) {
            d_li4_1 = 0;
            d_li4_2 = 100;
        } else {
            // Rate shares work as in barras. A first-account rate of 0 leaves the second account
            // with 100 and the first raised to 5.
            d_li4_1 = ((100 * tasa_reaccion2) / (tasa_reaccion2 + tasa_reaccion));
            d_li4_2 = 100 - d_li4_1;
            if (d_li4_1 < 5) {
                d_li4_1 = 5;
            }
            if (d_li4_2 < 5) {
                d_li4_2 = 5;
            }
        }
        li4_1 = (int) d_li4_1;
        li4_2 = (int) d_li4_2;

        LinearLayout.LayoutParams param_li4_1 = new LinearLayout.LayoutParams(0, 45, li4_1);
        LinearLayout.LayoutParams param_li4_2 = new LinearLayout.LayoutParams(0, 45, li4_2);
        LinearLayout.LayoutParams param_li4_01 = new LinearLayout.LayoutParams(0, 45, li4_2);
        LinearLayout.LayoutParams param_li4_02 = new LinearLayout.LayoutParams(0, 45, li4_1);
        li4_barra1.setLayoutParams(param_li4_1);
        li4_barra2.setLayoutParams(param_li4_2);
        li4_barra01.setLayoutParams(param_li4_01);
        li4_barra02.setLayoutParams(param_li4_02);

        if (dinero_post2 == 0 && dinero_post == 0) {
            d_li5_1 = 0;
            d_li5_2 = 100;
        } else {
            // Amount shares work as in barras.
            d_li5_1 = ((100 * dinero_post2) / (dinero_post + dinero_post2));
            d_li5_2 = 100 - d_li5_1;
            if (d_li5_1 < 5) {
                d_li5_1 = 5;
            }
            if (d_li5_2 < 5) {
                d_li5_2 = 5;
            }
        }
        li5_1 = (int) d_li5_1;
        li5_2 = (int) d_li5_2;

        LinearLayout.LayoutParams param_li5_1 = new LinearLayout.LayoutParams(0, 45, li5_1);
        LinearLayout.LayoutParams param_li5_2 = new LinearLayout.LayoutParams(0, 45, li5_2);
        LinearLayout.LayoutParams param_li5_01 = new LinearLayout.LayoutParams(0, 45, li5_2);
        LinearLayout.LayoutParams param_li5_02 = new LinearLayout.LayoutParams(0, 45, li5_1);
        li5_barra1.setLayoutParams(param_li5_1);
        li5_barra2.setLayoutParams(param_li5_2);
        li5_barra01.setLayoutParams(param_li5_01);
        li5_barra02.setLayoutParams(param_li5_02);
    }

    // component to compare users
    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        // The listener is created with the fragment instance, so it already exists when
        // onCreateView attaches it.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action triggers a lookup. Other actions and key events
            // fall through to return false.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // THE USER HITS KEYBOARD BUTTON
                // user button click
                s_user2 = edit_use02.getText().toString().trim();
                // hidde keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_use02.getWindowToken(), 0);
                // check if the field is empty
                if ("".equals(s_user2)) {
                    // user is empty
                    Toast.makeText(getContext(), getString(R.string.not_username), Toast.LENGTH_SHORT).show();
                } else {
                    // user has something, scrape user info
                    calcular_tiktok2(s_user2);
                    // clean views while the app is loading
                    seguidores2 = "";
                    // Same loading placeholders as the search button's handler.
                    com_followers_user2.setText("-");
                    com_posts_user2.setText("-");
                    com_likes_user2.setText("-");
                    com_nombre_user2.setText("");
                    com_tasa_user2.setText("-");
                    com_dinero_user2.setText("-");
                    Glide.with(getContext()).load("").apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(com_img_user2);
                }
            }
            // Returning false reports the action as not handled, so the default keyboard handling
            // for it can still run.
            return false;
        }
    };
}
