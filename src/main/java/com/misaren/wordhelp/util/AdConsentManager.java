/*
 * Supplies a consent configuration: whether the request counts as coming from the EEA, and which
 * ad vendors to list. getConsentConfig answers at once, using the cached static config or a
 * fallback built from the device country. fetchConsentConfig downloads JSON on a background
 * thread, parses it with Gson into that shared config, and posts the result to the caller's
 * thread. Both paths go through addMopubVendors. It replaces a null config, or an EEA config with
 * no vendor list, with the fallback, and appends two fixed vendor entries when they are missing.
 */
package com.misaren.wordhelp.util;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AdConsentManager {

    /**
     * One vendor entry parsed by Gson from the "companies" array; JSON keys with no matching
     * field, such as company_id, are ignored.
     */
    public static class VendorInfo {
        @SerializedName("company_name")
        public String companyName;

        @SerializedName("policy_url")
        public String policyUrl;
    }

    /**
     * Gson target; keys missing from the JSON leave requestInEea false and companies null, so a
     * non-EEA config may have no vendor list at all.
     */
    public static class ConsentConfig {
        @SerializedName("is_request_in_eea_or_unknown")
        public boolean requestInEea;

        @SerializedName("companies")
        public List<VendorInfo> companies;
    }

    /**
     * Never writes the shared field, so before any fetch each call builds and returns a new
     * fallback config.
     */
    public static ConsentConfig getConsentConfig(Context context) {
        ConsentConfig config = AdConsentManager.config != null ? AdConsentManager.config : buildConfig(context);
        return addMopubVendors(context, config);
    }

    public static void fetchConsentConfig(final Context context, final ConsentCallback callback) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, and the callback runs on that thread.
        final Handler handler = new Handler();
        new Thread() {
            @Override
            public void run() {
                try {
                    // The wordhelp.consentUrl setting points this at another server, such as a local one.
                    URL url = new URL(System.getProperty("wordhelp.consentUrl", "https://adservice.google.com/getconfig/pubvendors?pubs=pub-XXXXXXXXXXXXXXXX&es=2"));
                    String json = readUrl(url);
                    // Any network or parse failure is swallowed and leaves config as it was,
                    // possibly null or an earlier result; the next line repairs a null or
                    // incomplete config either way.
                    config = new Gson().fromJson(json, ConsentConfig.class);
                } catch (Exception ex) {}
                config = addMopubVendors(context, config);
                // The posted Runnable reads the static field when it runs, not the value computed
                // on this thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onConfigLoaded(config);
                    }
                });
            }
        }.start();
    }

    public interface ConsentCallback {
        void onConfigLoaded(ConsentConfig config);
    }

    /**
     * Written only by fetchConsentConfig; volatile makes the worker thread's write visible to
     * callers of getConsentConfig on other threads.
     */
    private static volatile ConsentConfig config;

    /**
     * Synchronized on the class, so two callers can't append to the same companies list at once;
     * the parameter shadows the static field. Example: a downloaded EEA config with 12 vendors,
     * none named "Mopub", leaves with 14; non-EEA configs are returned untouched.
     */
    private static synchronized ConsentConfig addMopubVendors(Context context, ConsentConfig config) {
        // An EEA config without a list can't be extended, so it is rebuilt from the device
        // country; the rebuilt one may come out non-EEA.
        if (config == null || (config.requestInEea && config.companies == null)) {
            config = buildConfig(context);
        }
        if (config.requestInEea) {
            boolean hasMopub = false;
            // Only the first name is matched, exactly and case-sensitively; both entries are
            // always added together, so one check suffices.
            for (VendorInfo info : config.companies) {
                if ("Mopub".equals(info.companyName)) {
                    hasMopub = true;
                    break;
                }
            }
            if (!hasMopub) {
                VendorInfo info = new VendorInfo();
                info.companyName = "Mopub";
                info.policyUrl = "https://www.mopub.com/legal/privacy/?lang=en";
                config.companies.add(info);
                info = new VendorInfo();
                info.companyName = "Mopub Partners";
                info.policyUrl = "https://www.mopub.com/legal/partners/?lang=en";
                config.companies.add(info);
            }
        }
        return config;
    }

    /**
     * Concatenates all lines with the platform default charset and drops line breaks, which the
     * JSON parse doesn't need. The stream is closed in finally even when reading fails, and the
     * IOException goes to the caller's catch.
     */
    private static String readUrl(URL url) throws IOException {
        InputStream is = url.openConnection().getInputStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;
        String result = "";
        try {
            while ((line = br.readLine()) != null) {
                result += line;
            }
        } finally {
            is.close();
        }
        return result;
    }

    /** Builds a fallback config, treating the user as in the EEA based on the SIM or locale country. */
    private static ConsentConfig buildConfig(Context context) {
        ConsentConfig config = new ConsentConfig();
        // Starting at true means an exception anywhere in the country lookup leaves the user
        // treated as in the EEA.
        config.requestInEea = true;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = tm != null ? tm.getSimCountryIso() : null;
            // With no SIM country, the default locale's country is used; if that is empty too,
            // nothing matches and the result is non-EEA.
            if (countryCode == null || countryCode.isEmpty()) {
                countryCode = Locale.getDefault().getCountry();
            }
            List<String> eeaCountries = Arrays.asList(
                    "BE", "GR", "LT", "PT", "BG", "ES", "LU", "RO", "CZ", "FR", "HU", "SI",
                    "DK", "HR", "MT", "SK", "DE", "IT", "NL", "FI", "EE", "CY", "AT", "SE",
                    "IE", "LV", "PL", "GB", "CH", "NO", "IS", "LI");
            // getSimCountryIso gives a lowercase code, so it is upper-cased before matching, e.g.
            // "de" becomes "DE".
            config.requestInEea = eeaCountries.contains(countryCode.toUpperCase());
        } catch (Exception ex) {}
        // For EEA, the result is a fresh parse of the embedded JSON, not the object built above;
        // Gson fills a mutable list, so vendors can later be appended. For non-EEA, companies
        // stays null.
        return config.requestInEea ? new Gson().fromJson(
                "{\"ad_network_ids\":[{\"ad_network_id\":\"ca-app-pub-XXXXXXXXXXXXXXXX\"," +
                "\"company_ids\":[2710,7,1301,184,89,1810,229,2777,782,2709,2223,1033]," +
                "\"publisher_consent_type\":2,\"is_npa\":false}]," +
                "\"companies\":[" +
                "{\"company_id\":2710,\"company_name\":\"AdColony\",\"policy_url\":\"https://www.adcolony.com/gdpr/\"}," +
                "{\"company_id\":7,\"company_name\":\"Amazon\",\"policy_url\":\"https://www.amazon.co.uk/gp/help/customer/display.html?nodeId=201909010\"}," +
                "{\"company_id\":1301,\"company_name\":\"AppLovin Corp.\",\"policy_url\":\"https://www.applovin.com/privacy\"}," +
                "{\"company_id\":184,\"company_name\":\"eBay\",\"policy_url\":\"https://www.ebay.com/help/policies/member-behaviour-policies/user-privacy-notice-privacy-policy?id=4260#section12\"}," +
                "{\"company_id\":89,\"company_name\":\"Facebook\",\"policy_url\":\"https://www.facebook.com/about/privacy/update\"}," +
                "{\"company_id\":1810,\"company_name\":\"Foursquare\",\"policy_url\":\"https://foursquare.com/legal/privacy\"}," +
                "{\"company_id\":229,\"company_name\":\"Google\",\"policy_url\":\"https://www.google.com/about/company/user-consent-policy.html\"}," +
                "{\"company_id\":2777,\"company_name\":\"Oath\",\"policy_url\":\"https://policies.oath.com/xw/en/oath/privacy/enterprise/b2bprivacypolicy/\"}," +
                "{\"company_id\":782,\"company_name\":\"Rakuten Marketing\",\"policy_url\":\"https://rakutenmarketing.com/legal-notices/services-privacy-policy\"}," +
                "{\"company_id\":2709,\"company_name\":\"Smaato\",\"policy_url\":\"https://www.smaato.com/privacy/\"}," +
                "{\"company_id\":2223,\"company_name\":\"Survata\",\"policy_url\":\"https://www.survata.com/respondent-privacy-policy/\"}," +
                "{\"company_id\":1033,\"company_name\":\"Yandex\",\"policy_url\":\"https://yandex.ru/legal/confidential/\"}],"+
                "\"is_request_in_eea_or_unknown\":true}",
        ConsentConfig.class) : config;
    }
}
