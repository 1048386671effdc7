package com.umeng;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int umeng_socialize_back_icon=2131231096;
        public static final int umeng_socialize_btn_bg=2131231097;
        public static final int umeng_socialize_copy=2131231098;
        public static final int umeng_socialize_copyurl=2131231099;
        public static final int umeng_socialize_delete=2131231100;
        public static final int umeng_socialize_edit_bg=2131231101;
        public static final int umeng_socialize_menu_default=2131231103;
        public static final int umeng_socialize_more=2131231104;
        public static final int umeng_socialize_share_music=2131231105;
        public static final int umeng_socialize_share_video=2131231106;
        public static final int umeng_socialize_share_web=2131231107;

        private drawable() {}
    }

    public static final class id {
        public static final int progress_bar_parent=2131296816;
        public static final int root=2131296849;
        public static final int socialize_image_view=2131296909;
        public static final int socialize_text_view=2131296910;
        public static final int umeng_back=2131297121;
        public static final int umeng_del=2131297122;
        public static final int umeng_image_edge=2131297123;
        public static final int umeng_share_btn=2131297124;
        public static final int umeng_share_icon=2131297125;
        public static final int umeng_socialize_follow=2131297126;
        public static final int umeng_socialize_follow_check=2131297127;
        public static final int umeng_socialize_share_bottom_area=2131297128;
        public static final int umeng_socialize_share_edittext=2131297129;
        public static final int umeng_socialize_share_titlebar=2131297130;
        public static final int umeng_socialize_share_word_num=2131297131;
        public static final int umeng_socialize_titlebar=2131297132;
        public static final int umeng_title=2131297133;
        public static final int umeng_web_title=2131297134;
        public static final int webView=2131297164;

        private id() {}
    }

    public static final class layout {
        public static final int socialize_share_menu_item=2131493039;
        public static final int umeng_socialize_oauth_dialog=2131493066;
        public static final int umeng_socialize_share=2131493067;

        private layout() {}
    }

    public static final class string {
        public static final int app_name=2131755036;
        public static final int umeng_socialize_sharetodouban=2131755280;
        public static final int umeng_socialize_sharetolinkin=2131755281;
        public static final int umeng_socialize_sharetorenren=2131755282;
        public static final int umeng_socialize_sharetosina=2131755283;
        public static final int umeng_socialize_sharetotencent=2131755284;
        public static final int umeng_socialize_sharetotwitter=2131755285;

        private string() {}
    }

    public static final class style {
        public static final int Theme_UMDefault=2131821141;
        public static final int umeng_socialize_popup_dialog=2131821610;

        private style() {}
    }
}
