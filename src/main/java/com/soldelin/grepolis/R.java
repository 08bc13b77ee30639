package com.soldelin.grepolis;

public final class R {

    private R() {
    }

    public static final class color {
        public static int background = 0x7f05001d;
        public static int cdv_background_color = 0x7f05002c;
        public static int cdv_splashscreen_background = 0x7f05002d;
        public static int white = 0x7f050067;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_action_next_item = 0x7f07006e;
        public static int ic_action_previous_item = 0x7f07006f;
        public static int ic_action_remove = 0x7f070070;
        public static int ic_cdv_splashscreen = 0x7f070077;
        public static int ic_default_notification = 0x7f070078;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int building_all_completed = 0x7f0d0000;
        public static int building_completed = 0x7f0d0001;
        public static int incoming_attack = 0x7f0d0005;
        public static int island_quest_emerged = 0x7f0d0006;
        public static int reminder = 0x7f0d0007;
        public static int research_completed = 0x7f0d0008;
        public static int unit_completed = 0x7f0d0009;

        private raw() {
        }
    }

    public static final class string {
        public static int activity_name = 0x7f0e001b;
        public static int app_name = 0x7f0e001d;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0e0025;
        public static int default_web_client_id = 0x7f0e0038;
        public static int firebase_database_url = 0x7f0e003a;
        public static int gcm_defaultSenderId = 0x7f0e003b;
        public static int google_api_key = 0x7f0e003c;
        public static int google_app_id = 0x7f0e003d;
        public static int google_crash_reporting_api_key = 0x7f0e003e;
        public static int google_storage_bucket = 0x7f0e003f;
        public static int launcher_name = 0x7f0e0040;
        public static int project_id = 0x7f0e0041;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_App_SplashScreen = 0x7f0f00fb;
        public static int Theme_Cordova_App_DayNight = 0x7f0f0112;

        private style() {
        }
    }

    public static final class xml {
        public static int cdv_core_file_provider_paths = 0x7f110000;
        public static int config = 0x7f110002;

        private xml() {
        }
    }
}
