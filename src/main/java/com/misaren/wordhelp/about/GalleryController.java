/*
 * Shows the device's images newest-first in a grid and turns a tap into a board scan. The target
 * controller supplies the image request manager and is cast to GalleryListener for callbacks. A
 * tap shows a progress popup and runs a BoardScanner. On success, the scan's results are copied
 * into BoardSearchController's static fields before onImageReady is called, and the grid is marked
 * stale until refresh reloads it. A failed scan shows a scan error instead. The scanner field
 * allows only one scan at a time.
 */
package com.misaren.wordhelp.about;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bluelinelabs.conductor.Controller;
import com.misaren.wordhelp.MainActivity;
import com.misaren.wordhelp.boardscan.BoardScanner;
import com.misaren.wordhelp.util.GridSpacingItemDecoration;
import com.misaren.wordhelp.util.PhotosLayoutManager;
import com.misaren.wordhelp.util.ScreenshotEmailer;
import com.misaren.wordhelp.util.ThumbnailAdapter;
import com.misaren.wordsautocheat.R;

import java.util.ArrayList;

/**
 * The device's images, newest first, in a grid behind the board. A tap reads the board and rack
 * from the picked screenshot and hands them to the board screen.
 */
public class GalleryController extends Controller implements ThumbnailAdapter.OnThumbnailClickListener {

    /** Implemented by the board screen that shows the gallery. */
    public interface GalleryListener {
        /**
         * Called only after the scan's results are already stored in BoardSearchController's
         * static fields.
         */
        void onImageReady(long imageId, String filePath);

        /**
         * Called when the cancel button is tapped.
         */
        void onCancelled();
    }

    /**
     * imageList and cancelButton are null between onDestroyView and the next onCreateView, and the
     * methods below check for that.
     */
    private RecyclerView imageList;
    private View cancelButton;
    /**
     * Keeping the flag apart from the view lets setCancelVisible be called before the view exists;
     * onCreateView applies it.
     */
    private boolean cancelVisible;
    private boolean stale;
    /**
     * Non-null only while a scan is running, and any tap in that time is ignored.
     */
    private BoardScanner scanner;

    /**
     * The target is later cast both to BoardSearchController and to GalleryListener, so it must be
     * both.
     */
    public static GalleryController newInstance(BoardSearchController target) {
        GalleryController controller = new GalleryController();
        controller.setTargetController(target);
        return controller;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.controller_gallery, container, false);
        imageList = (RecyclerView) view.findViewById(R.id.rvImages);
        imageList.setLayoutManager(new PhotosLayoutManager(view.getContext()));
        imageList.addItemDecoration(new GridSpacingItemDecoration(view.getContext()));
        cancelButton = view.findViewById(R.id.btnCancel);
        cancelButton.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GalleryListener) getTargetController()).onCancelled();
            }
        });
        // Called after imageList is assigned, because loadScreenshots does nothing while imageList
        // is null.
        loadScreenshots(view.getContext());
        return view;
    }

    @Override
    protected void onDestroyView(View view) {
        super.onDestroyView(view);
        // Dropping the destroyed views makes loadScreenshots and setCancelVisible skip them until
        // the view is created again.
        imageList = null;
        cancelButton = null;
    }

    /** Cancel is offered only when there is a board to go back to. */
    public void setCancelVisible(boolean visible) {
        cancelVisible = visible;
        if (cancelButton != null) {
            cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** True after an import, which may have deleted the picked screenshot. */
    public boolean needsRefresh() {
        return stale;
    }

    public void refresh(Context context) {
        // The flag is cleared before reloading, so needsRefresh reads false from here on.
        stale = false;
        loadScreenshots(context);
    }

    public void loadScreenshots(Context context) {
        // With no view, nothing loads now; the next onCreateView loads the images.
        if (imageList == null) return;
        Cursor cursor = null;
        try {
            // Only the id and file-path columns are read, sorted by DATE_ADDED descending so the
            // newest image comes first.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (SecurityException e) {
            // Without the storage permission the grid stays empty until it is granted.
        }
        // If the query threw or returned null, an empty cursor with the same two columns gives the
        // adapter zero rows instead of a null.
        if (cursor == null) {
            cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        }
        BoardSearchController target = (BoardSearchController) getTargetController();
        imageList.setAdapter(new ThumbnailAdapter(context, cursor,
                target.getImageRequests().getRequestManager(), this));
    }

    @Override
    public void onThumbnailClick(final String path, final long imageId) {
        final MainActivity activity = (MainActivity) getActivity();
        // The tap is ignored when the controller has no activity or a scan is already running.
        if (activity == null || scanner != null) return;
        final ScanningProgressController progress = new ScanningProgressController();
        activity.showController(progress, true, false);
        scanner = new BoardScanner(new Handler(), new BoardScanner.ResultListener() {
            @Override
            public void onResult(boolean scanOK) {
                // The running scanner is read into a local before the field is cleared, so its
                // results stay available while further taps are allowed again.
                BoardScanner done = scanner;
                scanner = null;
                // The progress popup is removed through its own router.
                progress.getRouter().popController(progress);
                if (scanOK) {
                    takeResults(done);
                    // stale is set before onImageReady, so the listener already sees needsRefresh
                    // return true.
                    stale = true;
                    ((GalleryListener) getTargetController()).onImageReady(imageId, path);
                } else {
                    ScreenshotEmailer.showScanError(activity, path, done);
                }
            }
        });
        // decodeFile returns null for a file that is missing or cannot be decoded; in that case
        // run is called directly instead of start.
        scanner.bitmap = BitmapFactory.decodeFile(path);
        if (scanner.bitmap == null) {
            scanner.run();
        } else {
            scanner.start();
        }
    }

    /** Hands the scan to the board screen through its static fields. */
    private static void takeResults(BoardScanner scan) {
        BoardSearchController.targetBoard = scan.board;
        // The rack array is cloned, so later changes to the scanner's array do not reach the board
        // screen.
        BoardSearchController.targetRack = scan.rackLetters.clone();
        BoardSearchController.boardType = scan.boardType;
        // A first entry of 0 or more marks an unsure cell. A negative first entry leaves
        // anchorCell and pixelColors null.
        boolean unsure = scan.pendingCell[0] >= 0;
        BoardSearchController.anchorCell = unsure ? scan.pendingCell.clone() : null;
        BoardSearchController.pixelColors = unsure ? scan.tilePixels : null;
        BoardSearchController.pixelWidth = scan.tileWidth;
        BoardSearchController.pixelHeight = scan.tileHeight;
        ArrayList<int[]> tiles = scan.savedTiles;
        // Passing an array of exactly tiles.size() lets toArray fill that array and return it.
        BoardSearchController.tilePixels = tiles.toArray(new int[tiles.size()][]);
        // The saved indexes are copied one by one into a plain int array of the same length.
        BoardSearchController.columnOffsets = new int[scan.savedIndexes.size()];
        for (int i = 0; i < BoardSearchController.columnOffsets.length; i++) {
            BoardSearchController.columnOffsets[i] = scan.savedIndexes.get(i);
        }
        BoardSearchController.tileHeight = scan.savedTileHeight;
    }
}
