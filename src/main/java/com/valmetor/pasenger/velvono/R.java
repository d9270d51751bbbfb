package com.valmetor.pasenger.velvono;

public final class R {

    public static final class bool {
        public static final int default_autostart = 2131361797;
        public static final int default_directory_indexing = 2131361798;
        public static final int default_show_ads = 2131361799;
        public static final int default_show_notification = 2131361800;
        public static final int default_vibrate = 2131361801;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165253;
        public static final int activity_vertical_margin = 2131165313;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837730;
    }

    public static final class id {
        public static final int container = 2131624216;
        public static final int start_server = 2131624217;
    }

    public static final class integer {
        public static final int default_expiration_cache = 2131427335;
        public static final int default_log_entries = 2131427336;
        public static final int default_max_clients = 2131427337;
        public static final int default_port = 2131427338;
    }

    public static final class layout {
        public static final int activity_main = 2130903099;
        public static final int fragment_main = 2130903177;
    }

    public static final class string {
        public static final int action_settings = 2131230753;
        public static final int app_name = 2131230758;
        public static final int default_error_path = 2131230772;
        public static final int default_log_path = 2131230773;
        public static final int default_version = 2131230774;
        public static final int default_www_path = 2131230775;
        public static final int hello_world = 2131230798;
        public static final int pref_about_key = 2131230816;
        public static final int pref_autostart_boot_key = 2131230817;
        public static final int pref_autostart_wifi_key = 2131230818;
        public static final int pref_autostop_wifi_key = 2131230819;
        public static final int pref_black_list_enable_key = 2131230820;
        public static final int pref_cookies_enable_key = 2131230821;
        public static final int pref_cookies_key = 2131230822;
        public static final int pref_directory_indexing_get_template_key = 2131230823;
        public static final int pref_directory_indexing_key = 2131230824;
        public static final int pref_error_path_key = 2131230825;
        public static final int pref_expiration_cache_key = 2131230826;
        public static final int pref_log_entries_key = 2131230827;
        public static final int pref_log_path_key = 2131230828;
        public static final int pref_max_clients_key = 2131230829;
        public static final int pref_more_apps_key = 2131230830;
        public static final int pref_password_enable_key = 2131230831;
        public static final int pref_password_key = 2131230832;
        public static final int pref_port_key = 2131230833;
        public static final int pref_release_notes_key = 2131230834;
        public static final int pref_reset_config_key = 2131230835;
        public static final int pref_show_ads_key = 2131230836;
        public static final int pref_show_notification_key = 2131230837;
        public static final int pref_version_key = 2131230838;
        public static final int pref_vibrate_key = 2131230839;
        public static final int pref_white_list_enable_key = 2131230840;
        public static final int pref_www_path_key = 2131230841;
        public static final int text_running = 2131230857;
    }
}
