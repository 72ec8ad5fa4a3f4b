package com.evvivia.picup;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_dialog_edit=0x7f020000;
        public static final int ic_menu_account_list=0x7f020001;
        public static final int ic_menu_preferences=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int log_top_img=0x7f020004;
        public static final int main_logo=0x7f020005;
    }
    public static final class id {
        public static final int accounts_on_main=0x7f090017;
        public static final int accounts_on_upload=0x7f090019;
        public static final int camera_done=0x7f090001;
        public static final int camera_loading=0x7f09000d;
        public static final int camera_loading_upload=0x7f090016;
        public static final int camerasurface=0x7f090000;
        public static final int embedded_browser=0x7f090002;
        public static final int login_token1=0x7f090004;
        public static final int login_token2=0x7f090005;
        public static final int login_token3=0x7f090006;
        public static final int login_token_help_label=0x7f090007;
        public static final int login_token_label=0x7f090003;
        public static final int logo=0x7f09000b;
        public static final int main_layout=0x7f09000a;
        public static final int password=0x7f090009;
        public static final int settings_on_main=0x7f090018;
        public static final int settings_on_upload=0x7f09001a;
        public static final int take_picture=0x7f09000c;
        public static final int text_input=0x7f09000e;
        public static final int upload_done_notification=0x7f090012;
        public static final int upload_image=0x7f090010;
        public static final int upload_image_cancel_button=0x7f090015;
        public static final int upload_image_resize_in_progress=0x7f090011;
        public static final int upload_layout=0x7f09000f;
        public static final int upload_progress=0x7f090014;
        public static final int upload_progress_scrollarea=0x7f090013;
        public static final int username=0x7f090008;
    }
    public static final class layout {
        public static final int camera=0x7f030000;
        public static final int facebook_login=0x7f030001;
        public static final int flickr_login_dialog=0x7f030002;
        public static final int login_dialog=0x7f030003;
        public static final int main=0x7f030004;
        public static final int text_input_dialog=0x7f030005;
        public static final int upload=0x7f030006;
    }
    public static final class menu {
        public static final int main_menu=0x7f080000;
        public static final int upload_menu=0x7f080001;
    }
    public static final class raw {
        public static final int camera_click=0x7f050000;
    }
    public static final class string {
        /**  application name 
         */
        public static final int app_name=0x7f060000;
        public static final int tap_screen=0x7f060001;
        public static final int enable_one_account=0x7f060002;
        public static final int camera_starting=0x7f060003;
        public static final int accounts=0x7f060004;
        public static final int logging_in=0x7f060005;
        public static final int settings=0x7f060006;
        public static final int settings_enable_comment=0x7f060007;
        public static final int settings_enable_comment_summary=0x7f060008;
        public static final int login_username_label=0x7f060009;
        public static final int login_password_label=0x7f06000a;
        public static final int login_token_label=0x7f06000b;
        public static final int login_token_help_label=0x7f06000c;
        public static final int facebook=0x7f06000d;
        public static final int friendfeed=0x7f06000e;
        public static final int twitpic=0x7f06000f;
        public static final int flickr=0x7f060010;
        public static final int login_preference_not_logged_in=0x7f060011;
        public static final int login_preference_logged_in=0x7f060012;
        public static final int dialog_comment_title=0x7f060013;
        public static final int dialog_comment_message=0x7f060014;
        public static final int dialog_comment_ok=0x7f060015;
        public static final int dialog_comment_skip=0x7f060016;
        public static final int resizing=0x7f060017;
        public static final int upload_start=0x7f060018;
        public static final int uploading_facebook=0x7f06001a;
        public static final int uploading_friendfeed=0x7f06001b;
        public static final int uploading_twitpic=0x7f06001c;
        public static final int uploading_flickr=0x7f06001d;
        public static final int upload_no_accounts_enabled=0x7f06001e;
        public static final int upload_failed_image_not_found=0x7f06001f;
        public static final int upload_facebook_done=0x7f060020;
        public static final int upload_facebook_failed=0x7f060021;
        public static final int upload_facebook_cancelled=0x7f060022;
        public static final int upload_friendfeed_done=0x7f060023;
        public static final int upload_friendfeed_failed=0x7f060024;
        public static final int upload_friendfeed_cancelled=0x7f060025;
        public static final int upload_twitpic_done=0x7f060026;
        public static final int upload_twitpic_failed=0x7f060027;
        public static final int upload_twitpic_cancelled=0x7f060028;
        public static final int upload_flickr_done=0x7f060029;
        public static final int upload_flickr_failed=0x7f06002a;
        public static final int upload_flickr_cancelled=0x7f06002b;
        public static final int upload_finished_ok=0x7f06002c;
        public static final int upload_finished_failure=0x7f06002d;
        public static final int upload_finished_cancel=0x7f06002e;
        public static final int upload_logging_in_facebook=0x7f06002f;
        public static final int upload_facebook_login_expired=0x7f060030;
        public static final int upload_facebook_login_expired2=0x7f060031;
        public static final int button_login=0x7f060032;
        public static final int button_cancel=0x7f060033;
        public static final int button_too_bad=0x7f060034;
        public static final int button_go_to_accounts=0x7f060035;
        public static final int error_title=0x7f060036;
        public static final int error_login=0x7f060037;
        public static final int error_invalid_token=0x7f060038;
        public static final int upload_cancelling=0x7f060019;
    }
    public static final class style {
        public static final int floatingInfoText=0x7f070000;
        public static final int infoText=0x7f070001;
    }
    public static final class xml {
        public static final int accounts=0x7f040000;
        public static final int settings=0x7f040001;
    }
}
