package android.support.transition;

/**
 * Holds only int constants, grouped in nested class id. Fields given a value where they are
 * declared are compile-time constants, so other classes copy them in when compiled, and changing
 * one means recompiling those classes.
 */
public final class R {
    public static final class id {
        public static final int action_container = 2131296271;
        public static final int action_divider = 2131296273;
        public static final int action_image = 2131296274;
        public static final int action_text = 2131296280;
        public static final int actions = 2131296281;
        public static final int async = 2131296290;
        public static final int blocking = 2131296294;
        public static final int chronometer = 2131296359;
        public static final int forever = 2131296392;
        /**
         * ghost_view and the other fields without a value here are set in the static block. That
         * makes them non-constant: other classes read them at run time, and they cannot be used as
         * switch case labels.
         */
        public static final int ghost_view;
        public static final int icon = 2131296398;
        public static final int icon_group = 2131296399;
        public static final int info = 2131296410;
        public static final int italic = 2131296411;
        public static final int line1 = 2131296424;
        public static final int line3 = 2131296425;
        public static final int normal = 2131296439;
        public static final int notification_background = 2131296440;
        public static final int notification_main_column = 2131296441;
        public static final int notification_main_column_container = 2131296442;
        public static final int parent_matrix;
        public static final int right_icon = 2131296463;
        public static final int right_side = 2131296464;
        public static final int save_image_matrix;
        public static final int save_non_transition_alpha;
        public static final int save_scale_type;
        public static final int tag_transition_group = 2131296509;
        public static final int text = 2131296510;
        public static final int text2 = 2131296511;
        public static final int time = 2131296517;
        public static final int title = 2131296518;
        public static final int transition_current_scene;
        public static final int transition_layout_save;
        public static final int transition_position;
        public static final int transition_scene_layoutid_cache = 2131296529;
        public static final int transition_transform;

        static {
            // Each blank final above must be assigned exactly once here, or compilation fails.
            ghost_view = 2131296394;
            parent_matrix = 2131296447;
            save_image_matrix = 2131296468;
            save_non_transition_alpha = 2131296469;
            save_scale_type = 2131296470;
            transition_current_scene = 2131296526;
            transition_layout_save = 2131296527;
            transition_position = 2131296528;
            transition_transform = 2131296530;
        }
    }
}
