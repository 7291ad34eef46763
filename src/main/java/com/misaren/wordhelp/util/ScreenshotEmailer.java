/*
 * Offers to email a screenshot that failed to scan. showScanError shows a two-button dialog
 * through the PopupActivity, and its email button calls sendEmail. sendEmail collects the image,
 * plus a saved pixel-value file when the remote setting allows it and a scanner is given. It turns
 * these into shareable URIs and starts a chooser for a send intent whose body lists device details
 * and installed game versions.
 */
package com.misaren.wordhelp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.misaren.wordhelp.PopupActivity;
import com.misaren.wordhelp.RemoteConfig;
import com.misaren.wordhelp.about.DialogController;
import com.misaren.wordhelp.boardscan.BoardScanner;
import com.misaren.wordsautocheat.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Class that can show dialogs to allow the user to send screenshots via email to developer.
 */
public class ScreenshotEmailer {

    /** Show dialog allowing user to send one or two files via email to developer. */
    public static void showScanError(final PopupActivity popup, final String path, final BoardScanner scanner) {
        // With no activity, no dialog is shown.
        if (popup == null) return;
        popup.showDialog(
                "Error Scanning",
                "This image couldn't be scanned successfully. If you're sure it's an uncropped, fully " +
                        "zoomed out screenshot of a Words With Friends game, please send it to me using the " +
                        "button below. I'll do my best to fix it ASAP!",
                true,
                new DialogController.ButtonConfig("Cancel", null),
                new DialogController.ButtonConfig("Email Image", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEmail(popup, path, scanner);
                    }
                })
        );
    }

    /** Send email with screenshot and pixel values to developer. */
    private static void sendEmail(Activity activity, String path, BoardScanner scanner) {
        // Stays empty if the package lookup fails; otherwise the subject ends with " (v" +
        // versionName + ")".
        String versionSuffix = "";
        try {
            String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            versionSuffix = " (v" + version + ")";
        } catch (Exception ignored) {}

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(toShareUri(activity, new File(path)));
        // A null file from saveToFile is skipped, leaving a single attachment.
        if (RemoteConfig.isSendPixelValuesOnError() && scanner != null) {
            File textFile = scanner.snapshot.saveToFile();
            if (textFile != null) {
                uris.add(toShareUri(activity, textFile));
            }
        }

        Intent email;
        // The platform expects a single Uri extra with ACTION_SEND and an ArrayList of Uris with
        // ACTION_SEND_MULTIPLE.
        if (uris.size() == 1) {
            email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            email = new Intent(Intent.ACTION_SEND_MULTIPLE);
            email.putExtra(Intent.EXTRA_STREAM, uris);
        }
        email.setType("text/plain");
        String message = "Please enter whatever details you can below and I'll get back to you as soon as " +
                "I receive this email. Thanks!\n\n" +
                "Manufacturer: " + Build.MANUFACTURER + "\n" +
                "Model: " + Build.MODEL + "\n" +
                "Brand: " + Build.BRAND + "\n" +
                "Product: " + Build.PRODUCT + "\n" +
                "OS Version: " + Build.VERSION.SDK_INT + "\n" +
                "Game: " + getGameVersions(activity);
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@wordhelp.example" });
        email.putExtra(Intent.EXTRA_SUBJECT, "Words Auto Cheat Screenshot Problem" + versionSuffix);
        email.putExtra(Intent.EXTRA_TEXT, message);

        try {
            Intent intent = Intent.createChooser(email, "Send mail...");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /** Convert a {@link File} to a {@link Uri} that can be shared with other apps. */
    private static Uri toShareUri(Context context, File file) {
        Uri imageUri;
        try {
            // The authority must match a FileProvider declared for the app; if getUriForFile
            // throws, for example for a file outside its configured paths, a plain file Uri is
            // used instead.
            imageUri = FileProvider.getUriForFile(context, "com.misaren.wordsautocheat.provider", file);
        } catch (Exception ex) {imageUri = Uri.fromFile(file);}
        return imageUri;
    }

    /** Get a string containing the numeric game versions installed. */
    private static String getGameVersions(Activity activity) {
        // Each package name comes from a string resource; packages that aren't installed throw and
        // are skipped, giving e.g. "(1:120)(3:45)" with 1-based indexes.
        int[] packageIds = new int[] { R.string.game_package_1, R.string.game_package_2, R.string.game_package_3 };
        PackageManager manager = activity.getPackageManager();
        String result = "";
        for (int i = 0; i < packageIds.length; ++i) {
            try {
                int version = manager.getPackageInfo(activity.getString(packageIds[i]), 0).versionCode;
                result += "(" + (i + 1) + ":" + version + ")";
            } catch (Exception ex) {}
        }
        return result;
    }
}
