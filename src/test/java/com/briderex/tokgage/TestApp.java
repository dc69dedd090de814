package com.briderex.tokgage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the stand-in profile site, the stored preferences, the network and the looper. */
final class TestApp {

    private static String address;

    /** Starts the stand-in profile site once for all tests and points the app's lookups at it. */
    static synchronized void useProfileSite() throws Exception {
        if (address == null) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process process = new ProcessBuilder(java, "stubs/profiles/ProfileServer.java", "0",
                    "stubs/profiles/accounts.csv").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            address = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1) + "/@";
        }
        prefs().edit().putString("url_tiktok", address).apply();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds (background fetches post their results there). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Opens the result screen for a first account stored as a lookup or a manual entry would. */
    static ResultadoActivity openResult(String followers, String likes, String posts) {
        prefs().edit().putInt("veces_tok", 1).putString("arroba1", "first")
                .putString("tg_seguidores1", followers).putString("tg_likes1", likes)
                .putString("tk_posts1", posts).apply();
        return openResult();
    }

    static ResultadoActivity openResult() {
        ResultadoActivity result = Robolectric.buildActivity(ResultadoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** Waits until an image view holds a loaded bitmap, and tells whether it does. */
    static boolean showsImage(Activity activity, int id) throws InterruptedException {
        ImageView view = activity.findViewById(id);
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        return view.getDrawable() instanceof BitmapDrawable;
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
