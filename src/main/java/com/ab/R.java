package com.ab;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837594;
        public static final int ic_pulltorefresh_arrow = 2130837595;
        public static final int ic_pulltorefresh_arrow_up = 2130837596;
    }

    public static final class layout {
        public static final int refresh_footer = 2130903095;
        public static final int refresh_header = 2130903096;
    }

    public static final class id {
        public static final int pull_to_refresh_header = 2131099893;
        public static final int pull_to_load_progress = 2131099894;
        public static final int pull_to_load_image = 2131099895;
        public static final int pull_to_load_text = 2131099896;
        public static final int pull_to_refresh_progress = 2131099897;
        public static final int pull_to_refresh_image = 2131099898;
        public static final int pull_to_refresh_text = 2131099899;
        public static final int pull_to_refresh_updated_at = 2131099900;
    }

    public static final class string {
        public static final int app_name = 2131165297;
        public static final int pull_to_refresh_footer_release_label = 2131165298;
        public static final int pull_to_refresh_footer_pull_label = 2131165299;
        public static final int pull_to_refresh_footer_refreshing_label = 2131165300;
        public static final int pull_to_refresh_update_date = 2131165301;
        public static final int pull_to_refresh_pull_label = 2131165226;
        public static final int pull_to_refresh_release_label = 2131165227;
        public static final int pull_to_refresh_refreshing_label = 2131165228;
    }
}
