package com.vallaria.lib;

public final class R {
    public static final class string {
        public static final int app_name = 2131230758;
    }
    public static final class color {
        public static final int colorAccent = 2131492905;
        public static final int colorPrimary = 2131492906;
        public static final int colorPrimaryDark = 2131492907;
    }
    public static final class style {
        public static final int AppTheme = 2131296434;
    }
    public static final class attr {
        public static final int radius_reduce = 2130772157;
        public static final int center_deviate_x = 2130772158;
        public static final int center_deviate_y = 2130772159;
        public static final int border_width = 2130772160;
        public static final int border_color = 2130772161;
        public static final int border_overlay = 2130772162;
    }
    public static final class styleable {
        public static final int[] CircleBgImageView = { 2130772157, 2130772158, 2130772159 };
        public static final int CircleBgImageView_center_deviate_x = 1;
        public static final int CircleBgImageView_center_deviate_y = 2;
        public static final int CircleBgImageView_radius_reduce = 0;
        public static final int[] CircleImageView = { 2130772160, 2130772161, 2130772162, 2130772163 };
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_overlay = 2;
        public static final int CircleImageView_border_width = 0;
    }
}
