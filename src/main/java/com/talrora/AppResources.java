/*
 * Groups int constants by kind into four nested classes that have no methods, so callers read them
 * as AppResources.Id.close and the like. Fields with an initializer are compile-time constants,
 * which callers copy in when they are compiled. Fields assigned in a static block are not
 * constants, so callers read them at run time once that nested class has been initialized.
 */
package com.talrora;

public final class AppResources {

    public static final class Id {
        public static final int adjust_height = 2131296284;
        public static final int adjust_width = 2131296285;
        public static final int auto = 2131296291;
        /**
         * This field gets its value in the static block below, so unlike its inlined neighbours it
         * cannot serve as a switch case label. A new value reaches callers without recompiling
         * them.
         */
        public static final int close;
        public static final int dark = 2131296370;
        public static final int icon_only = 2131296400;
        public static final int light = 2131296423;
        public static final int nav_bar = 2131296435;
        public static final int none = 2131296438;
        public static final int standard = 2131296503;
        public static final int web_view;
        public static final int wide = 2131296586;

        static {
            close = 2131296362;
            web_view = 2131296585;
        }
    }

    /**
     * Its only field is set in the static block, so the first read of survey_view triggers this
     * class's initialization.
     */
    public static final class Layout {
        public static final int survey_view;

        static {
            survey_view = 2131427411;
        }
    }

    public static final class Style {
        public static final int Theme_IAPTheme = 2131755298;
        public static final int CustomDialog;

        static {
            CustomDialog = 2131755178;
        }
    }

    /**
     * Only app_name is deferred to the static block; every other field here is a constant that
     * callers inline.
     */
    public static final class StringRes {
        public static final int app_name;
        public static final int close_description = 2131689509;
        public static final int common_google_play_services_enable_button = 2131689510;
        public static final int common_google_play_services_enable_text = 2131689511;
        public static final int common_google_play_services_enable_title = 2131689512;
        public static final int common_google_play_services_install_button = 2131689513;
        public static final int common_google_play_services_install_title = 2131689515;
        public static final int common_google_play_services_notification_ticker = 2131689517;
        public static final int common_google_play_services_unknown_issue = 2131689518;
        public static final int common_google_play_services_unsupported_text = 2131689519;
        public static final int common_google_play_services_update_button = 2131689520;
        public static final int common_google_play_services_update_text = 2131689521;
        public static final int common_google_play_services_update_title = 2131689522;
        public static final int common_google_play_services_updating_text = 2131689523;
        public static final int common_google_play_services_wear_update_text = 2131689524;
        public static final int common_open_on_phone = 2131689525;
        public static final int common_signin_button_text = 2131689526;
        public static final int common_signin_button_text_long = 2131689527;

        static {
            app_name = 2131689503;
        }
    }
}
