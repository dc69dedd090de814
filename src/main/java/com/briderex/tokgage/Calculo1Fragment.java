/*
 * Estimates a price range and an engagement rate for one account and shows them next to a
 * reference rate for the account's follower band. onCreateView binds the views, reads the
 * account's stored counts from shared preferences, and uses the stored post count to choose
 * between two calculations. Both calculations take an average of likes per post, turn it into a
 * rate against followers, build a price base with a 17% spread each way, and call media_up or
 * media_down to set the above-or-below indicator. calcular_tiktok runs the same calculation on
 * counts it parses from a fetched profile page: the work is done on a background thread and the
 * views are updated on the UI thread. The fields carry inputs and results between these methods,
 * and the calculation hides the loading layout when the results are shown.
 */
package com.briderex.tokgage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * Holds the view references, the parsed inputs and the computed results as fields, so the
 * calculation methods and media_up/media_down can work on them without passing parameters.
 */
public class Calculo1Fragment extends Fragment {

    TextView precio_user1;
    TextView likes_user1;
    TextView followers_user1;
    TextView nombre_user1;
    TextView tasa_user1;
    /**
     * Average likes per post. It is shown in likes_user1 and is the numerator of tasa_reaccion.
     */
    double media_likes;
    /**
     * Engagement rate as a percentage: media_likes * 100 / followers, or 0 when it can't be
     * computed.
     */
    double tasa_reaccion;
    /**
     * Count strings read from preferences in onCreateView. calcular_tiktok overwrites seguidores,
     * likes, n_posts and imagen from its background thread before its UI step reads them.
     */
    String likes,seguidores,n_posts,s_user1,imagen;
    CircleImageView img_user1, img_usernot1;
    TextView text_mas_menos;
    ImageView img_mas_menos;
    TextView mas_menos_media;
    /**
     * Reference rate of the follower band that matched. It is displayed in mas_menos_media after
     * the band chain runs.
     */
    double d_media;
    /**
     * Loading, result and fallback containers. The code switches which one is visible when it
     * finishes.
     */
    LinearLayout li_cargando1, li_calculo1, li_no1_com;
    String s_objeto,s_donde;

    String s_title;
    public Calculo1Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_calculo1,container,false);
        // Opens the private "PREFS" file. getContext() is attached here because onCreateView runs
        // while the fragment is attached.
        SharedPreferences prefs = getContext().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // Missing keys fall back to "none" for the handle and "0" for the counts, so an account
        // that was never stored still parses to zeros.
        s_user1 = prefs.getString("arroba1","none");
        likes=prefs.getString("tg_likes1", "0");
        seguidores=prefs.getString("tg_seguidores1", "0");
        n_posts=prefs.getString("tk_posts1", "0");
        imagen=prefs.getString("tg_imagen1", "0");
        li_cargando1=view.findViewById(R.id.li_cargando1);
        li_calculo1=view.findViewById(R.id.li_calculo1);
        li_no1_com=view.findViewById(R.id.li_no1_com);

        precio_user1=view.findViewById(R.id.precio_user1);
        likes_user1=view.findViewById(R.id.likes_user1);
        followers_user1=view.findViewById(R.id.followers_user1);
        nombre_user1 =view.findViewById(R.id.nombre_user1);
        tasa_user1=view.findViewById(R.id.tasa_user1);
        text_mas_menos=view.findViewById(R.id.text_mas_menos);
        img_mas_menos=view.findViewById(R.id.img_mas_menos);
        mas_menos_media=view.findViewById(R.id.mas_menos_media);
        img_user1=view.findViewById(R.id.img_user1);
        img_usernot1=view.findViewById(R.id.img_usernot1);

        // The literal "e" in tk_posts1 marks an account stored without a post count.
        // codigo_prueba_no never reads n_posts; every other value goes to codigo_prueba, where
        // Integer.parseInt must accept it.
        if (n_posts.equals("e"))
        {
            // The view lookups above must come first, because both calculation methods write
            // straight into these fields before the view is returned.
            codigo_prueba_no();
        }
        else {
            codigo_prueba();
        }

        return view;
    }

    /**
     * Scores an account whose stored likes already are an average per post, so nothing is divided
     * by a post count. Stored values must be whole-number strings, or Long.parseLong throws
     * NumberFormatException. Missing keys default to "0" and give a 0% rate.
     */
    private void codigo_prueba_no() {

        double n_likes = Long.parseLong(likes);
        double n_seguidores = Long.parseLong(seguidores);


        // Stored likes are used as the average directly, so the likes figure shown and the rate
        // both come from the raw stored number.
        media_likes=n_likes;
        // Division only happens when both the average and the follower count are positive. Zero
        // followers gives a 0% rate instead of a division by zero.
        if (media_likes > 0) {
            if (n_seguidores > 0) {
                tasa_reaccion = (media_likes * 100) / n_seguidores;
            } else {
                tasa_reaccion = 0;
            }
        }
        else {
            tasa_reaccion=0;
        }

        // Since the rate is media_likes*100/followers, followers*rate/100 gives back media_likes.
        // The base is therefore average likes × 0.0088 × the multiplo resource, parsed as an int.
        // Example: an average of 500 gives 4.4 before that factor.
        double base = ((n_seguidores * tasa_reaccion / 100) * 0.0088)*Integer.parseInt(getString(R.string.multiplo));
        // The same 17% is used below and above the base. A base of 4.4 gives 3.652 to 5.148.
        double escala_baja = base * 0.17;
        double escala_alta = base * 0.17;

        double precio_bajo=base-escala_baja;
        double precio_alto=base+escala_alta;

        // Each new DecimalFormat uses the default locale's pattern, with grouping separators and
        // the locale's decimal mark. It rounds half-even, so with 0 fraction digits 2.5 prints as
        // "2".
        DecimalFormat formateador2 = new DecimalFormat();
        DecimalFormat formateador0 = new DecimalFormat();

        formateador2.setMaximumFractionDigits(2);
        formateador0.setMaximumFractionDigits(0);

        tasa_user1.setText(formateador2.format(tasa_reaccion)+" %");

        // The base, not the low price, picks the format. A base of 100 prints whole numbers "83 -
        // 117", while a base of 4.4 prints "3.65 - 5.15".
        if (base>99) {
            precio_user1.setText(formateador0.format(precio_bajo) + getString(R.string.inicio_dolar) + " - " + formateador0.format(precio_alto)+getString(R.string.inicio_dolar));
        }
        else {
            precio_user1.setText(formateador2.format(precio_bajo) + getString(R.string.inicio_dolar) + " - " + formateador2.format(precio_alto)+getString(R.string.inicio_dolar));
        }
        // Follower bands go with reference average rates. Counts come from Long.parseLong, so
        // they are whole numbers. The bounds touch (9999/10000 and so on), so exactly one band
        // matches even though these are separate ifs and not else-if. Each band sets d_media
        // before calling media_up or media_down.
        if (n_seguidores<10000)
        {
            d_media=9.38;
            if (tasa_reaccion<9.38) {
                media_down();
            }
            else
            {
                media_up();
            }
        }
        if (n_seguidores>9999 && n_seguidores<100000)
        {
            d_media=8.43;
            if (tasa_reaccion<8.43) {
                media_down();
            }
            else {
                media_up();
            }
        }
        if (n_seguidores>99999 && n_seguidores<500000)
        {
            d_media=7.23;
            if (tasa_reaccion<7.23) {
                media_down();
            }
            else {
                media_up();
            }
        }
        if (n_seguidores>499999 && n_seguidores<1000000)
        {
            d_media=4.88;
            if (tasa_reaccion<4.88) {
                media_down();
            }
            else {
                media_up();
            }
        }
        if (n_seguidores>999999 && n_seguidores<5000000)
        {
            d_media=3.99;
            if (tasa_reaccion<3.99) {
                media_down();
            }
            else {
                media_up();
            }
        }
        if (n_seguidores>4999999 && n_seguidores<10000000)
        {
            d_media=3.35;
            if (tasa_reaccion<3.35) {
                media_down();
            }
            else {
                media_up();
            }
        }
        if (n_seguidores>9999999)
        {
            d_media=3.07;
            if (tasa_reaccion<3.07) {
                media_down();
            }else {
                media_up();
            }
        }
        // d_media is read here after the band chain, so it shows the rate of whichever band
        // matched.
        mas_menos_media.setText(getString(R.string.texto_media)+" "+formateador2.format(d_media)+"%");
        followers_user1.setText(formateador0.format(n_seguidores));
        likes_user1.setText(""+formateador0.format(media_likes));
        nombre_user1.setText("@"+s_user1);

        // This path loads nothing into img_user1; it only makes the view visible.
        img_user1.setVisibility(View.VISIBLE);

        // Shows the results and hides the loading container, so the user sees the finished values.
        li_calculo1.setVisibility(View.VISIBLE);
        li_cargando1.setVisibility(View.GONE);
    }

    /**
     * Computes the average by dividing stored likes by the stored post count. Followers and posts
     * go through Integer.parseInt, so they must be whole numbers within int range or
     * NumberFormatException is thrown. Example: likes 5000, posts 10, followers 20000 gives an
     * average of 500, a rate of 2.5%, a band rate of 8.43, and media_down.
     */
    private void codigo_prueba() {
        double n_likes = Long.parseLong(likes);
        double n_seguidores = Integer.parseInt(seguidores);
        double n_publicaciones = Integer.parseInt(n_posts);

        // Zero or negative posts give an average of 0, so the rate below becomes 0 as well.
        if (n_publicaciones > 0) {
            media_likes=n_likes/n_publicaciones;
        }
        else {
            media_likes=0;
        }

        // Both counts must be positive. This checks posts again so that an account with no posts
        // gets a 0% rate instead of a rate built from a zero average.
        if (n_seguidores > 0 && n_publicaciones>0) {
            tasa_reaccion = (media_likes * 100) / n_seguidores;
        }
        else {
            tasa_reaccion=0;
        }

        // Same base as codigo_prueba_no: average likes × 0.0088 × multiplo, with the 17% spread on
        // each side.
        double base = ((n_seguidores * tasa_reaccion / 100) * 0.0088)*Integer.parseInt(getString(R.string.multiplo));
        double escala_baja = base * 0.17;
        double escala_alta = base * 0.17;

        double precio_bajo=base-escala_baja;
        double precio_alto=base+escala_alta;

        DecimalFormat formateador2 = new DecimalFormat();
        DecimalFormat formateador0 = new DecimalFormat();

        formateador2.setMaximumFractionDigits(2);
        formateador0.setMaximumFractionDigits(0);

        tasa_user1.setText(formateador2.format(tasa_reaccion)+" %");

        if (base>99) {
            precio_user1.setText(formateador0.format(precio_bajo) + getString(R.string.inicio_dolar) + " - " + formateador0.format(precio_alto)+getString(R.string.inicio_dolar));
        }
        else {
            precio_user1.setText(formateador2.format(precio_bajo) + getString(R.string.inicio_dolar) + " - " + formateador2.format(precio_alto)+getString(R.string.inicio_dolar));
        }
        // Same touching follower bands as in codigo_prueba_no, so exactly one band runs. For
        // example, 20000 followers matches only the 10000–99999 band, with a rate of 8.43.
        if (n_seguidores<10000)
        {
            d_media=9.38;
            if (tasa_reaccion<9.38) {
                media_down();
            }
            else
            {
                media_up();
            }
        }
        if (n_seguidores>9999 && n_seguidores<100000)
        {
            d_media=8.43;
            if (tasa_reaccion<8.43) {
                media_down();
            }
            else {
                media_up();
            }
        }
        if (n_seguidores>99999 && n_seguidores<500000)
        {
            d_media=7.23;
            if (tasa_reaccion<7.23) {
                media_down();
            }
            else {
                media_up();
            }
        }
        if (n_seguidores>499999 && n_seguidores<1000000)
        {
            d_media=4.88;
            if (tasa_reaccion<4.88) {
                media_down();
            }
            else {
                media_up();
            }
        }
        if (n_seguidores>999999 && n_seguidores<5000000)
        {
            d_media=3.99;
            if (tasa_reaccion<3.99) {
                media_down();
            }
            else {
                media_up();
            }
        }
        if (n_seguidores>4999999 && n_seguidores<10000000)
        {
            d_media=3.35;
            if (tasa_reaccion<3.35) {
                media_down();
            }
            else {
                media_up();
            }
        }
        if (n_seguidores>9999999)
        {
            d_media=3.07;
            if (tasa_reaccion<3.07) {
                media_down();
            }else {
                media_up();
            }
        }

        mas_menos_media.setText(getString(R.string.texto_media)+" "+formateador2.format(d_media)+"%");
        followers_user1.setText(formateador0.format(n_seguidores));
        likes_user1.setText(""+formateador0.format(media_likes));
        nombre_user1.setText("@"+s_user1);

        img_user1.setVisibility(View.VISIBLE);
        // Glide loads the stored imagen string as the source into img_user1, using its automatic
        // disk cache strategy.
        Glide.with(getContext())
                .load(imagen)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(img_user1);

        // Results become visible only after the text and the image request are set up.
        li_calculo1.setVisibility(View.VISIBLE);
        li_cargando1.setVisibility(View.GONE);
    }

    /**
     * Fetches the profile page for username on a new Thread, because Android does not allow
     * network calls on the main thread. It fills seguidores, likes, n_posts and imagen from the
     * page, then posts the calculation and view updates to the UI thread.
     */
    private void calcular_tiktok(String username) {
        new Thread(new Runnable() {
            @Override public void run() {
                StringBuilder output = new StringBuilder();
                try {
                    // Jsoup downloads and parses the page in a single call and throws IOException
                    // if the request fails.
                    Document doc = Jsoup.connect("https://www.tiktok.com/@"+username).get();
                    Elements elements = doc.select("script");
                    // Each greedy group captures everything between its key and the last later
                    // occurrence of the closing marker in the same script. For example,
                    // "followerCount":123,"heartCount gives "123". Anything that isn't digits
                    // later fails Integer.parseInt.
                    Pattern pattern_seguidores = Pattern.compile("\"followerCount\":(.*),\"heartCount");
                    Pattern pattern_likes = Pattern.compile("\"heartCount\":\"(.*)\",\"videoCount");
                    Pattern pattern_posts = Pattern.compile("\"videoCount\":(.*),\"diggCount");
                    String script_data;
                    // seguidores is cleared before the scan, so a page with no follower match
                    // cannot parse. likes and n_posts are not cleared and keep their earlier
                    // values when nothing matches.
                    seguidores="";
                    s_title="no";
                    // Every script element is scanned, so a match in a later script overwrites an
                    // earlier one.
                    for(Element element : elements){
                        script_data = element.data();
                        Matcher matcher_seguidores = pattern_seguidores.matcher(script_data);
                        if(matcher_seguidores.find()) {
                            seguidores = matcher_seguidores.group(1);
                        }
                        Matcher matcher_likes = pattern_likes.matcher(script_data);
                        if(matcher_likes.find()) {
                            likes = matcher_likes.group(1);
                        }
                        Matcher matcher_posts = pattern_posts.matcher(script_data);
                        if(matcher_posts.find()) {
                            n_posts = matcher_posts.group(1);
                        }
                    }

                    // The content of the og:image meta tag becomes imagen. If there are several
                    // such tags, the last one wins.
                    Elements metaTags = doc.getElementsByTag("meta");
                    for (Element metaTag : metaTags) {
                        if ("og:image".equals(metaTag.attr("property"))) {
                            imagen = metaTag.attr("content");
                        }
                    }

                } catch (IOException e) {
                    // On a failed fetch the fields keep their earlier values and the UI step below
                    // still runs on them.
                    output.append("Error : ").append(e.getMessage()).append("\n");
                }
                // View updates must run on the UI thread, so the rest of the work is posted to the
                // activity.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This parse is a check: a non-numeric follower string throws
                            // NumberFormatException and jumps to the fallback layout in the catch
                            // block.
                            Integer.parseInt(seguidores);
                            if ("".equals(seguidores))
                            {
                                Glide.with(getContext())
                                        .load(imagen)
                                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                                        .into(img_user1);
                            }
                            else {
                                // Likes are parsed with Integer.parseInt here rather than Long. A
                                // heart count beyond int range, or one captured with extra text,
                                // throws and leads to the fallback layout.
                                double n_likes = Integer.parseInt(likes);
                                double n_seguidores = Integer.parseInt(seguidores);
                                double n_publicaciones = Integer.parseInt(n_posts);

                                if (n_publicaciones > 0) {
                                   media_likes = n_likes / n_publicaciones;
                                } else {
                                    media_likes = 0;
                                }

                                if (n_seguidores > 0 && n_publicaciones > 0) {
                                    tasa_reaccion = (media_likes * 100) / n_seguidores;
                                } else {
                                    tasa_reaccion = 0;
                                }

                                // This base has no multiplo factor, so it is the average likes ×
                                // 0.0088. An average of 500 gives 4.4, or 3.65 to 5.15 after the
                                // spread.
                                double base = ((n_seguidores * tasa_reaccion / 100) * 0.0088);
                                double escala_baja = base * 0.17;
                                double escala_alta = base * 0.17;

                                double precio_bajo = base - escala_baja;
                                double precio_alto = base + escala_alta;

                                DecimalFormat formateador2 = new DecimalFormat();
                                DecimalFormat formateador0 = new DecimalFormat();

                                formateador2.setMaximumFractionDigits(2);
                                formateador0.setMaximumFractionDigits(0);

                                tasa_user1.setText(formateador2.format(tasa_reaccion) + " %");

                                if (base > 99) {
                                    precio_user1.setText(formateador0.format(precio_bajo) + getString(R.string.inicio_dolar) + " - " + formateador0.format(precio_alto) + getString(R.string.inicio_dolar));
                                } else {
                                    precio_user1.setText(formateador2.format(precio_bajo) + getString(R.string.inicio_dolar) + " - " + formateador2.format(precio_alto) + getString(R.string.inicio_dolar));
                                }
                                // Same follower bands and reference rates as the stored-value
                                // paths. A rate equal to the band value counts as above the
                                // average.
                                if (n_seguidores < 10000) {
                                    d_media = 9.38;
                                    if (tasa_reaccion < 9.38) {
                                        media_down();
                                    } else {
                                        media_up();
                                    }
                                }
                                if (n_seguidores > 9999 && n_seguidores < 100000) {
                                    d_media = 8.43;
                                    if (tasa_reaccion < 8.43) {
                                        media_down();
                                    } else {
                                        media_up();
                                    }
                                }
                                if (n_seguidores > 99999 && n_seguidores < 500000) {
                                    d_media = 7.23;
                                    if (tasa_reaccion < 7.23) {
                                        media_down();
                                    } else {
                                        media_up();
                                    }
                                }
                                if (n_seguidores > 499999 && n_seguidores < 1000000) {
                                    d_media = 4.88;
                                    if (tasa_reaccion < 4.88) {
                                        media_down();
                                    } else {
                                        media_up();
                                    }
                                }
                                if (n_seguidores > 999999 && n_seguidores < 5000000) {
                                    d_media = 3.99;
                                    if (tasa_reaccion < 3.99) {
                                        media_down();
                                    } else {
                                        media_up();
                                    }
                                }
                                if (n_seguidores > 4999999 && n_seguidores < 10000000) {
                                    d_media = 3.35;
                                    if (tasa_reaccion < 3.35) {
                                        media_down();
                                    } else {
                                        media_up();
                                    }
                                }
                                if (n_seguidores > 9999999) {
                                    d_media = 3.07;
                                    if (tasa_reaccion < 3.07) {
                                        media_down();
                                    } else {
                                        media_up();
                                    }
                                }

                                mas_menos_media.setText(getString(R.string.texto_media) + " " + formateador2.format(d_media) + "%");
                                followers_user1.setText(formateador0.format(n_seguidores));
                                likes_user1.setText("" + formateador0.format(media_likes));
                                // The handle shown is the username passed in, not the stored
                                // s_user1.
                                nombre_user1.setText("@" + username);

                                img_user1.setVisibility(View.VISIBLE);
                                Glide.with(getContext())
                                        .load(imagen)
                                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                                        .into(img_user1);

                                li_calculo1.setVisibility(View.VISIBLE);
                                li_cargando1.setVisibility(View.GONE);
                            }
                        }
                        catch(NumberFormatException nfe)
                        {
                            // If any count fails to parse, a fixed placeholder image is loaded
                            // into img_usernot1, the fallback container is shown, and both the
                            // loading and result containers are hidden.
                            img_user1.setVisibility(View.VISIBLE);
                            Glide.with(getContext())
                                    .load("https://img.freepik.com/vector-gratis/hombre-negocios-es-confuso_76775-235.jpg?size=626&ext=jpg")
                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                                    .into(img_usernot1);
                            li_no1_com.setVisibility(View.VISIBLE);
                            li_cargando1.setVisibility(View.GONE);
                            li_calculo1.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Called when tasa_reaccion is at or above the band's d_media. It sets the up icon and the
     * above-average text. Callers set d_media first, but the label here does not read it.
     */
    private void media_up() {
        Glide.with(getContext())
                .load(R.drawable.ic_up)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(img_mas_menos);
        text_mas_menos.setText(getString(R.string.sobre_media));
    }

    /**
     * Called when tasa_reaccion is below d_media. It sets the down icon and the below-average text
     * in the same two views that media_up uses, so whichever runs last decides what is shown.
     */
    private void media_down() {
        Glide.with(getContext())
                .load(R.drawable.ic_down)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                .into(img_mas_menos);
        text_mas_menos.setText(getString(R.string.bajo_media));
    }
}
