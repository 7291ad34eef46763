/*
 * A Keep/Delete popup that reports the user's choice back to the controller that imported the
 * screenshot. The argument bundle holds the file path, the image id and the target controller's
 * instance id. Each button looks the target up through the activity's router when clicked and
 * calls onDeleteChosen with delete false or true. DialogController then closes the popup.
 */
package com.misaren.wordhelp.about;

import android.os.Bundle;
import android.view.View;

import com.bluelinelabs.conductor.Controller;
import com.misaren.wordhelp.MainActivity;

/**
 * Asks whether the screenshot just imported should be deleted, and tells the controller that
 * imported it.
 */
public class DeleteScreenshotsController extends DialogController {

    /** Implemented by the controller that imported the screenshot. */
    public interface DeleteListener {
        /**
         * delete is false for Keep and true for Delete.
         */
        void onDeleteChosen(String filePath, long imageId, boolean delete);
    }

    private static final String KEY_PATH = "path";
    private static final String KEY_IMAGE_ID = "imageId";
    private static final String KEY_TARGET_INSTANCE_ID = "targetInstanceId";

    /**
     * The bound on T means the target is both a Controller with an instance id and a
     * DeleteListener, which is what the later lookup and cast rely on.
     */
    public static <T extends Controller & DeleteListener> DeleteScreenshotsController newInstance(String filePath, long imageId, T target) {
        Bundle args = new Bundle();
        args.putString(KEY_PATH, filePath);
        args.putLong(KEY_IMAGE_ID, imageId);
        // Only the target's id is kept, not the object, and it is resolved to a controller at
        // click time.
        args.putString(KEY_TARGET_INSTANCE_ID, target.getInstanceId());
        return new DeleteScreenshotsController(args);
    }

    /**
     * The bundle is never handed to the superclass; only the two button listeners capture it.
     * showCancel is true, so Back can close the popup.
     */
    public DeleteScreenshotsController(Bundle args) {
        super("Delete Screenshot?", "Your board has been imported. Delete the screenshot to keep your gallery tidy?",
                true, null,
                new ButtonConfig("Keep", answer(args, false)),
                new ButtonConfig("Delete", answer(args, true)));
    }

    private static View.OnClickListener answer(final Bundle args, final boolean delete) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This needs the view's context to be MainActivity. If no controller with the
                // stored id is in the router, the lookup gives null and the click only closes the
                // popup.
                DeleteListener listener = (DeleteListener) ((MainActivity) view.getContext()).getRouter()
                        .getControllerWithInstanceId(args.getString(KEY_TARGET_INSTANCE_ID));
                if (listener != null) {
                    listener.onDeleteChosen(args.getString(KEY_PATH), args.getLong(KEY_IMAGE_ID), delete);
                }
            }
        };
    }
}
