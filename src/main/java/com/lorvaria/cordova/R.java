package com.lorvaria.cordova;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 0x7f0d0000;
        public static final int AppTheme = 0x7f0d0001;
    }
    public static final class drawable {
        public static final int bt_quxiao=0x7f070036;
        public static final int float_back=0x7f070086;
        public static final int float_close=0x7f070087;
        public static final int float_reflush=0x7f070089;
        public static final int float_share=0x7f07008a;
        public static final int gd_image_float_logo=0x7f07008d;
        public static final int header_bg=0x7f070098;
        public static final int ic_launcher=0x7f0700a8;
        public static final int icon_quxiao_focused=0x7f0700b6;
        public static final int icon_quxiao_unfocused=0x7f0700b7;
    }
    public static final class id {

		public static final int tv_active_left=0x7f0801df;

		public static final int ll_menu_left=0x7f080149;

		public static final int prefecture_loading=0x7f080184;

		public static final int game_WV=0x7f08009d;

		public static final int btn_back=0x7f080029;

		public static final int gd_float_view=0x7f0800ac;

		public static final int active_bg=0x7f08000d;

		public static final int tv_gl=0x7f080209;

		public static final int ll_prefecture_webView=0x7f08014b;

		public static final int active_bg_left=0x7f08000e;

		public static final int account_bg_left=0x7f080006;

		public static final int tv_gift_left=0x7f080207;

		public static final int tv_active=0x7f0801de;

		public static final int tv_ad_title=0x7f0801e3;

		public static final int tv_gift=0x7f080206;

		public static final int account_bg=0x7f080005;

		public static final int tv_back_left=0x7f0801e5;

		public static final int tv_back=0x7f0801e4;

		public static final int ll_menu=0x7f080148;

		public static final int gift_bg_left=0x7f0800b2;

		public static final int head_title=0x7f0800c1;

		public static final int gift_bg=0x7f0800b1;

		public static final int tv_gl_left=0x7f08020a;

		public static final int gl_bg_left=0x7f0800b8;

		public static final int gl_bg=0x7f0800b7;
    }
    public static final class layout {
        public static final int activity_cordova=0x7f0a0002;
        public static final int activity_cordova_xyx=0x7f0a0003;
    }
    public static final class string {
        public static final int app_name=0x7f0c0000;
    }
    public static final class xml {
        public static final int config=0x7f0f0000;
    }
}
