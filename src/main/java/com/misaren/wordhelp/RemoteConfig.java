/*
 * Keeps one process-wide configuration, parsed with Gson from JSON that is cached in the default
 * SharedPreferences and refreshed from a URL on a background thread. loadConfig must run before
 * any static accessor, since the getters and pickAdNetwork read instance without a null check.
 * Every parse goes through parseConfig, which falls back to a default object on bad or absent
 * JSON, refills empty lists and clamps banner weights before publishing the object to instance.
 */
package com.misaren.wordhelp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RemoteConfig {

    /**
     * Replaced whole by parseConfig on either the calling thread or the fetch thread; volatile
     * makes the new object visible to readers on other threads.
     */
    private static volatile RemoteConfig instance;
    /**
     * Milliseconds of the last successful fetch, restored by loadConfig and checked by
     * fetchConfig; zero means never fetched, so the first check lets a fetch through.
     */
    private static long lastFetchTime;

    public enum AdNetwork {
        AMAZON("amazon", false),
        ADMOB("admob", true),
        MOPUB("mopub", false);

        public final String name;
        public final boolean bidding;

        AdNetwork(String name, boolean bidding) {
            this.name = name;
            this.bidding = bidding;
        }
    }

    public enum SurveyProvider {
        POLLFISH("pollfish"),
        SURVATA("survata");

        public final String name;

        SurveyProvider(String name) {
            this.name = name;
        }
    }

    /**
     * Gson calls the no-argument constructor, so these initial values stay wherever the JSON omits
     * a key.
     */
    @SerializedName("send_pixel_values_on_error")
    boolean sendPixelValuesOnError = false;
    @SerializedName("pollfish_disabled")
    boolean pollfishDisabled = true;
    @SerializedName("survata_disabled")
    boolean survataDisabled = false;
    @SerializedName("banner_mediation")
    List<ProviderWeight> bannerMediation;
    @SerializedName("survey_mediation")
    List<ProviderWeight> surveyMediation;
    @SerializedName("install_minutes_before_survey_offer")
    long installMinutesBeforeSurveyOffer;
    @SerializedName("force_new_wwf_version_installed")
    boolean forceNewWwfVersionInstalled = true;

    /**
     * Gson runs this before filling fields, so JSON values overwrite these defaults; parseConfig
     * calls applyDefaults again for lists the JSON gave as empty or null.
     */
    public RemoteConfig() {
        applyDefaults();
    }

    /**
     * Fills only absent values: a list with at least one entry is kept as is, even if its entries
     * name unknown providers; zero or negative minutes become one.
     */
    private void applyDefaults() {
        if (installMinutesBeforeSurveyOffer <= 0) {
            installMinutesBeforeSurveyOffer = 1;
        }
        if (bannerMediation == null || bannerMediation.size() == 0) {
            bannerMediation = new ArrayList<>();
            bannerMediation.add(new ProviderWeight(AdNetwork.AMAZON.name, 15));
            bannerMediation.add(new ProviderWeight(AdNetwork.ADMOB.name, 1));
            bannerMediation.add(new ProviderWeight(AdNetwork.MOPUB.name, 1));
        }
        if (surveyMediation == null || surveyMediation.size() == 0) {
            surveyMediation = new ArrayList<>();
            surveyMediation.add(new ProviderWeight(SurveyProvider.POLLFISH.name, 1));
            surveyMediation.add(new ProviderWeight(SurveyProvider.SURVATA.name, 1));
        }

    }

    public static class ProviderWeight {
        @SerializedName("provider")
        String provider;
        @SerializedName("weight")
        int weight;

        public ProviderWeight() { }

        public ProviderWeight(String provider, int weight) {
            this.provider = provider;
            this.weight = weight;
        }

        @Override
        public String toString() {
            return "ProviderWeight{" +
                    "provider='" + provider + '\'' +
                    ", weight=" + weight +
                    '}';
        }
    }

    /**
     * When the key is absent the JSON is null, Gson returns null for it, and parseConfig uses a
     * default object.
     */
    public static void loadConfig(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String json = prefs.getString("wac_configuration", null);

        parseConfig(json);
        // Read after parsing so fetchConfig, called next by the application, sees the time of the
        // last stored fetch.
        lastFetchTime = prefs.getLong("wac_configuration_fetch", 0);
    }

    /**
     * A parse exception is printed and swallowed, leaving a fresh default object; the object is
     * fully prepared before it is assigned to instance.
     */
    private static void parseConfig(String json) {
        RemoteConfig parsed = null;
        try {
            parsed = new Gson().fromJson(json, RemoteConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (parsed == null) {
            parsed = new RemoteConfig();
        }
        parsed.applyDefaults();
        parsed.normalizeWeights();
        instance = parsed;
    }

    public static void fetchConfig(final Context context) {

        // 43200000 ms is 12 hours; a fetch stored 5 hours ago returns here, one stored 13 hours
        // ago proceeds.
        if (lastFetchTime > System.currentTimeMillis() - 43200000) {
            // at most once every 12 hours
            return;
        }

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    // The wordhelp.configUrl setting points this at another server, such as a local one.
                    URL url = new URL(System.getProperty("wordhelp.configUrl", "https://files.example/s/mobile_config?dl=1"));

                    // A network failure in readUrl jumps to the empty catch before anything is
                    // saved; a parse failure does not, because parseConfig catches it and installs
                    // defaults, and the raw text is still stored.
                    String json = readUrl(url);
                    parseConfig(json);
                    lastFetchTime = System.currentTimeMillis();

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putLong("wac_configuration_fetch", lastFetchTime);
                    editor.putString("wac_configuration", json);
                    editor.apply();
                } catch (Exception e) { }
            }
        };
        t.start();
    }

    /**
     * Later entries for the same provider override earlier ones and unknown names are ignored.
     * With weights 15, 1, 1 the draw lies in [0, 17): up to 15 gives AMAZON, below 16 ADMOB,
     * otherwise MOPUB, so about 15 in 17 draws pick AMAZON.
     */
    public static AdNetwork pickAdNetwork() {
        // weight calculation
        int amazonWeight = 0;
        int admobWeight = 0;
        int mopubWeight = 0;

        for (ProviderWeight pw: instance.bannerMediation) {
            if (AdNetwork.AMAZON.name.equals(pw.provider)) {
                amazonWeight = pw.weight;
            } else if (AdNetwork.ADMOB.name.equals(pw.provider)) {
                admobWeight = pw.weight;
            } else if (AdNetwork.MOPUB.name.equals(pw.provider)) {
                mopubWeight = pw.weight;
            }
        }
        // random
        double random = (Math.random()) * (amazonWeight + admobWeight + mopubWeight);
        // If all three weights are zero the draw is 0.0 and this comparison picks AMAZON.
        if (random <= amazonWeight) {
            return AdNetwork.AMAZON;
        } else if (random < amazonWeight + admobWeight) {
            return AdNetwork.ADMOB;
        } else {
            return AdNetwork.MOPUB;
        }
    }

    /**
     * Searches surveyMediation, which normalizeWeights leaves untouched, returning the first
     * matching entry's weight, or 0 when the provider is absent.
     */
    private static int weightFor(String provider) {
        for (ProviderWeight weight: instance.surveyMediation) {
            if (provider.equals(weight.provider)) {
                return weight.weight;
            }
        }
        return 0;
    }

    public static boolean isSendPixelValuesOnError() {
        return instance.sendPixelValuesOnError;
    }

    public static boolean isSurvataDisabled() {
        return instance.survataDisabled;
    }

    public static int survataWeight() {
        return weightFor(SurveyProvider.SURVATA.name);
    }

    /**
     * The long field makes the product long, so large minute counts do not overflow int; the
     * one-minute default gives 60000.
     */
    public static long installDelayMillis() {
        return instance.installMinutesBeforeSurveyOffer * 60 * 1000;
    }

    /**
     * Clamps negative banner weights to zero and sums them in zeros; only when the sum is zero
     * does it reset entries by name, AMAZON to 15 and ADMOB and MOPUB to 1. For example, weights
     * -3, 0, 0 become 0, 0, 0, sum 0, and are reset to 15, 1, 1; unrecognised names stay at zero.
     */
    private void normalizeWeights() {
        int zeros = 0;
        for (ProviderWeight pw: this.bannerMediation) {
            if (pw.weight < 0) {
                pw.weight = 0;
            }
            zeros += pw.weight;
        }
        if (zeros == 0) {
            for (ProviderWeight pw: this.bannerMediation) {
                if (AdNetwork.ADMOB.name.equals(pw.provider)) {
                    pw.weight = 1;
                } else  if (AdNetwork.MOPUB.name.equals(pw.provider)) {
                    pw.weight = 1;
                } else  if (AdNetwork.AMAZON.name.equals(pw.provider)) {
                    pw.weight = 15;
                } else  if (SurveyProvider.POLLFISH.name.equals(pw.provider)) {
                    pw.weight = 1;
                } else  if (SurveyProvider.SURVATA.name.equals(pw.provider)) {
                    pw.weight = 1;
                }
            }
        }
    }

    @Override
    public String toString() {
        return "Configuration{" +
                "sendPixelValuesOnError=" + sendPixelValuesOnError +
                ", pollfishDisabled=" + pollfishDisabled +
                ", survataDisabled=" + survataDisabled +
                ", bannerMediation=" + bannerMediation +
                ", surveyMediation=" + surveyMediation +
                ", installMinutesBeforeSurveyOfferShown=" + installMinutesBeforeSurveyOffer +
                ", forceNewWWFVersionInstalled=" + forceNewWwfVersionInstalled +
                '}';
    }

    /**
     * Joins lines with no separator, dropping newlines, which JSON tolerates; the stream is closed
     * in finally even if reading fails, and InputStreamReader uses the platform default charset.
     */
    private static String readUrl(URL url) throws IOException {

        InputStream is = url.openConnection().getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        String json = "";
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                json += line;
            }
        } finally {
            is.close();
        }

        return json;
    }
}
