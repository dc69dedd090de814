/*
 * Hosts a two-page pager with two tab buttons, a banner ad and a rating prompt, all driven by
 * values in the "PREFS" shared preferences. onCreate reads the stored view count,
 * ad-personalization choice and prompt flag, may show the rating dialog, loads the banner with the
 * stored choice, and then asks the consent service for the current status. The consent callbacks
 * and the consent form write "yes" or "no" back under "personalizado", so the banner request made
 * in onCreate uses the value left by an earlier run. Page changes, by swipe or by button, end in
 * onChangeTab, which keeps the tab highlight in step with the pager.
 */
package com.briderex.tokgage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.net.MalformedURLException;
import java.net.URL;

public class ResultadoActivity extends AppCompatActivity {
    
    /**
     * Count read from "veces_tok" (default 0) that decides when the rating prompt opens.
     */
    int veces_visto;
    String lugarde, postid, s_user1;
    ViewPager viewPager;
    Button boton0, boton1;
    View view_0, view_1;
    SlideAdapter slideAdapter;
    /**
     * "yes" while the rating prompt may still be offered; set to "no" once the user gives a final
     * answer.
     */
    String s_opinion;
    Toolbar mToolbar;

    private AdView mAdView;
    String s_postid;
    String profileid;
    /**
     * Mirror of the stored "personalizado" value, "yes" or "no", set alongside each write to
     * preferences.
     */
    String personalizado;
    /**
     * Held in a field because the load callback must reach this same form to show it.
     */
    ConsentForm form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resultado);
        
        viewPager = findViewById(R.id.contenedorviewer);
        boton0 = findViewById(R.id.boton0);
        boton1 = findViewById(R.id.boton1);
        view_0 = findViewById(R.id.view_0);
        view_1 = findViewById(R.id.view_1);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title is hidden and the up arrow is shown; the arrow's click goes to finish() below
        // rather than to parent navigation.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Starts the ads SDK; the completion callback is empty, so the banner request below does
        // not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.ad_view);

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("PREFS", MODE_PRIVATE);
        s_user1 = prefs.getString("arroba1", "none");
        personalizado = prefs.getString("personalizado", "no");
        s_opinion = prefs.getString("opinion_tok", "yes");
        veces_visto = prefs.getInt("veces_tok", 0);

        // The prompt is offered only while the flag is "yes". The two checks never both match:
        // with veces_visto 2 only the first fires (2 % 18 is 2), while 0, 18 and 36 match the
        // second. When no count is stored, the default 0 matches, so the prompt opens at once.
        if ("yes".equals(s_opinion)) {
            if (veces_visto == 2) {
                opinion();
            }
            if (veces_visto % 18 == 0) {
                opinion();
            }
        }

        // Load ads

        if ("yes".equals(personalizado)) {

            // Stored choice "yes": a plain request, which allows personalized ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);

        } else {

            // Any other value, including the default "no", adds the AdMob extra npa=1, which asks
            // for non-personalized ads only.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            mAdView.loadAd(adRequest);
        }
        // Runs after the banner request, so a status returned here changes only the stored choice
        // and the field, not the ad already requested.
        getConsentInfo();

        // Pages 0 and 1 map to the two fragments of SlideAdapter; the buttons and onPageSelected
        // use the same indices.
        slideAdapter = new SlideAdapter(getSupportFragmentManager());
        viewPager.setAdapter(slideAdapter);
        // Set before the listener is added, so onChangeTab is not called for the first page and
        // the starting highlight comes from the layout.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swipes and button taps both land here, since setCurrentItem also fires
                // onPageSelected when the page changes.
                onChangeTab(i);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        boton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        boton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Highlights the button of page i with colorPrimaryDark, dims the other with colorNegro and
     * shows only that page's underline view; any i other than 0 or 1 changes nothing.
     */
    private void onChangeTab(int i) {
        if (i == 0){
            boton0.setTextColor(getBaseContext().getResources().getColor(R.color.colorPrimaryDark));
            boton1.setTextColor(getBaseContext().getResources().getColor(R.color.colorNegro));
            view_0.setVisibility(View.VISIBLE);
            view_1.setVisibility(View.GONE);
        }
        if (i == 1){
            boton1.setTextColor(getBaseContext().getResources().getColor(R.color.colorPrimaryDark));
            boton0.setTextColor(getBaseContext().getResources().getColor(R.color.colorNegro));
            view_1.setVisibility(View.VISIBLE);
            view_0.setVisibility(View.GONE);
        }
    }
    /**
     * Requests the consent status for the publisher id and stores the resulting choice. Inside the
     * EEA, or when the location is unknown, the status decides: PERSONALIZED stores "yes",
     * NON_PERSONALIZED stores "no", and UNKNOWN opens the consent form and stores "no" until the
     * form closes. Elsewhere "yes" is stored.
     */
    private void getConsentInfo() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (ConsentInformation.getInstance(ResultadoActivity.this).isRequestLocationInEeaOrUnknown()) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            personalizedAds(true);
                            personalizado = "yes";
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("PREFS", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("personalizado", "yes");
                            editor.apply();
                            break;
                        case NON_PERSONALIZED:
                            personalizedAds(false);
                            personalizado = "no";
                            SharedPreferences prefs2 = getApplicationContext().getSharedPreferences("PREFS", MODE_PRIVATE);
                            SharedPreferences.Editor editor2 = prefs2.edit();
                            editor2.putString("personalizado", "no");
                            editor2.apply();
                            break;
                        case UNKNOWN:
                            // The form loads asynchronously; the "no" written next stands until
                            // onConsentFormClosed overwrites it.
                            getConsentForm();
                            personalizado = "no";
                            SharedPreferences prefs3 = getApplicationContext().getSharedPreferences("PREFS", MODE_PRIVATE);
                            SharedPreferences.Editor editor3 = prefs3.edit();
                            editor3.putString("personalizado", "no");
                            editor3.apply();
                            break;
                    }
                } else {
                    personalizedAds(true);
                    personalizado = "yes";
                    SharedPreferences prefs4 = getApplicationContext().getSharedPreferences("PREFS", MODE_PRIVATE);
                    SharedPreferences.Editor editor4 = prefs4.edit();
                    editor4.putString("personalizado", "yes");
                    editor4.apply();
                }
            }

            // No write on failure: the earlier stored choice, or the default "no" read in
            // onCreate, stays in effect.
            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                // User's consent status failed to update.
            }
        });
    }

    /**
     * Writes "yes" for true and "no" for false under "personalizado"; it touches neither the field
     * nor the banner, so callers set the field themselves.
     */
    private void personalizedAds(boolean b) {
        if (b) {

            SharedPreferences prefs = getApplicationContext().getSharedPreferences("PREFS", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("personalizado", "yes");
            editor.apply();

        } else {

            SharedPreferences prefs = getApplicationContext().getSharedPreferences("PREFS", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("personalizado", "no");
            editor.apply();

        }
    }
    /**
     * Builds the consent form with personalized, non-personalized and ad-free options, then starts
     * loading it. onConsentFormLoaded shows the form only once loading finishes, which is why form
     * is assigned before load() is called.
     */
    private void getConsentForm() {
        URL privacyUrl = null;
        try {
            // The literal is fixed, so the catch only covers the checked exception the constructor
            // declares; if it ran, privacyUrl would stay null.
            privacyUrl = new URL("https://privacy.example/privacy-policy/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(ResultadoActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Only PERSONALIZED stores "yes"; every other status stores "no", whatever
                        // userPrefersAdFree says.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {

                            personalizedAds(true);
                            personalizado = "yes";
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("PREFS", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("personalizado", "yes");
                            editor.apply();

                        } else {

                            personalizedAds(false);
                            personalizado = "no";
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("PREFS", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("personalizado", "no");
                            editor.apply();

                        }

                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();

        form.load();
    }

    /**
     * Shows a two-step rating dialog. In step one (alert_li1), the yes button swaps to step two
     * (alert_li2) with alert_text2, and the no button closes the dialog and stores "no" for good.
     * In step two, yes stores "no" and opens the app's store page, while no stores "yes" so the
     * prompt can come back on a later matching count.
     */
    private void opinion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View mview = getLayoutInflater().inflate(R.layout.dialog_alert, null);

        TextView alert_text = mview.findViewById(R.id.alert_text);
        Button alert_btn_si = mview.findViewById(R.id.alert_btn_si);
        Button alert_btn_no = mview.findViewById(R.id.alert_btn_no);

        LinearLayout alert_li1 = mview.findViewById(R.id.alert_li1);
        LinearLayout alert_li2 = mview.findViewById(R.id.alert_li2);

        Button alert_btn_si2 = mview.findViewById(R.id.alert_btn_si2);
        Button alert_btn_no2 = mview.findViewById(R.id.alert_btn_no2);

        alert_btn_si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert_li1.setVisibility(View.GONE);
                alert_li2.setVisibility(View.VISIBLE);
                alert_text.setText(getString(R.string.alert_text2));
            }
        });
        builder.setView(mview);
        // Not cancelable, so back presses and outside taps do nothing; only the no buttons and the
        // store button close it.
        builder.setView(mview).setCancelable(false);
        final AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners set after show() still work because the buttons live in the inflated view the
        // dialog holds.
        alert_btn_si2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before leaving for the store, so the prompt stays off
                // whatever the user does there.
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("opinion_tok", "no");
                editor.apply();
                s_opinion = "no";
                Uri uri = Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.briderex.tokgage");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                dialog.cancel();
            }
        });

        alert_btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("opinion_tok", "no");
                editor.apply();
                s_opinion = "no";
                dialog.cancel();
            }
        });

        alert_btn_no2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Writing "yes" leaves s_opinion unchanged and keeps the prompt eligible for the
                // next launch whose count matches.
                editor.putString("opinion_tok", "yes");
                editor.apply();
                dialog.cancel();
            }
        });


    }

}
