/*
 * Shows a grid of letter buttons and reports the tapped letter back to the controller that opened
 * it. newInstance stores the target's instance id, and the red flag and bottom index, in the
 * Bundle, and the constructor reads them back, so the whole state lives in args. On a tap, the
 * target is looked up by that id and handed the button's first character along with the two stored
 * values, and then the picker pops itself.
 */
package com.misaren.wordhelp.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bluelinelabs.conductor.Controller;
import com.misaren.wordhelp.util.RouterHelper;
import com.misaren.wordsautocheat.R;

/**
 * Dialog that appears to the user to get them to pick a letter.
 */
public class LetterPickerController extends Controller {
    /**
     * Callback the target must implement; isRed and bottomIndex are echoed back unchanged from
     * newInstance so the caller can tell which tile the letter belongs to.
     */
    public interface LetterListener {
        void onLetterSelected(char letter, boolean isRed, int bottomIndex);
    }

    /**
     * Rebuilds all fields from args; a missing red flag reads as false and a missing bottom index
     * as 0.
     */
    public LetterPickerController(Bundle args) {
        super(args);

        isRedTile = args.getBoolean(KEY_RED_TILE, false);
        bottomIndex = args.getInt(KEY_BOTTOM_INDEX);
        targetInstanceId = args.getString(KEY_TARGET_INSTANCE_ID);
    }

    /**
     * The bound requires the target to be both a Controller, which supplies getInstanceId, and a
     * LetterListener, which makes the cast in onClick hold; only the id is stored, not the target
     * itself.
     */
    public static <T extends Controller & LetterListener> LetterPickerController newInstance(boolean isRed, int bottomIndex, T target) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_RED_TILE, isRed);
        args.putInt(KEY_BOTTOM_INDEX, bottomIndex);
        args.putString(KEY_TARGET_INSTANCE_ID, target.getInstanceId());
        return new LetterPickerController(args);
    }


    /**
     * Keys shared by newInstance and the constructor; both must use the same strings or the
     * constructor reads defaults.
     */
    private static String KEY_RED_TILE = "redTile";
    private static String KEY_BOTTOM_INDEX = "bottomIndex";
    private static String KEY_TARGET_INSTANCE_ID = "targetInstanceId";
    private final boolean isRedTile;
    private final int bottomIndex;
    private final String targetInstanceId;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.controller_select_letter, container, false);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target is found again on every tap from its stored id, and the cast relies
                // on newInstance's bound.
                LetterListener listener = (LetterListener) RouterHelper.findController(LetterPickerController.this, targetInstanceId);

                Button button = (Button) view;

                // Takes the first character of the button's label, so the letter comes from the
                // layout text, not the view id; an empty label would throw
                // StringIndexOutOfBoundsException.
                char letter = button.getText().toString().charAt(0);
                listener.onLetterSelected(letter, isRedTile, bottomIndex);
                // Popped only after the listener returns, so the target is notified before the
                // picker leaves the screen.
                getRouter().popCurrentController();
            }
        };

        // One listener serves all 26 buttons because it reads the letter from whichever button was
        // clicked.
        view.findViewById(R.id.btn_a).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_b).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_c).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_d).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_e).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_f).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_g).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_h).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_i).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_j).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_k).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_l).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_m).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_n).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_o).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_p).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_q).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_r).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_s).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_t).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_u).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_v).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_w).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_x).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_y).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_z).setOnClickListener(clickListener);

        return view;
    }
}
