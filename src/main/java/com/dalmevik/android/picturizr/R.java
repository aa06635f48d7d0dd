package com.dalmevik.android.picturizr;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
    }
    public static final class array {
        public static final int overlayCategories=0x7f050000;
    }
    public static final class attr {
        /**
         @attr name com.dalmevik.android.picturizr:animationDuration
        */
        public static final int animationDuration=0x7f010000;
        /**
         @attr name com.dalmevik.android.picturizr:position
        */
        public static final int position=0x7f010001;
        /**
         @attr name com.dalmevik.android.picturizr:handle
        */
        public static final int handle=0x7f010002;
        /** Id of the content of the slidable panel.
         @attr name com.dalmevik.android.picturizr:content
        */
        public static final int content=0x7f010003;
        /**
         @attr name com.dalmevik.android.picturizr:linearFlying
        */
        public static final int linearFlying=0x7f010004;
        /**
         @attr name com.dalmevik.android.picturizr:weight
        */
        public static final int weight=0x7f010005;
        /**
         @attr name com.dalmevik.android.picturizr:openedHandle
        */
        public static final int openedHandle=0x7f010006;
        /**
         @attr name com.dalmevik.android.picturizr:closedHandle
        */
        public static final int closedHandle=0x7f010007;
    }
    public static final class color {
        public static final int black=0x7f080004;
        public static final int blue=0x7f080006;
        public static final int brown=0x7f080007;
        public static final int clear=0x7f080000;
        public static final int darkgrey=0x7f080003;
        public static final int grey=0x7f080002;
        public static final int white=0x7f080001;
        public static final int red=0x7f080005;
        public static final int purple=0x7f080008;
    }
    public static final class drawable {
        public static final int arrow_left=0x7f020000;
        public static final int arrow_right=0x7f020001;
        public static final int bald=0x7f020002;
        public static final int beard=0x7f020003;
        public static final int bg_bar=0x7f020004;
        public static final int bg_blue=0x7f020005;
        public static final int bg_blue_panel=0x7f020006;
        public static final int bg_canvas=0x7f020007;
        public static final int bg_canvas_layout=0x7f020008;
        public static final int bg_category=0x7f020009;
        public static final int bg_category_tapped=0x7f02000a;
        public static final int bg_control_content=0x7f02000b;
        public static final int bg_generate_image=0x7f02000c;
        public static final int bg_help=0x7f02000d;
        public static final int bg_instructions=0x7f02000e;
        public static final int bg_interface_menu=0x7f02000f;
        public static final int bg_listview=0x7f020010;
        public static final int bg_main_blue=0x7f020011;
        public static final int bg_nav_select=0x7f020012;
        public static final int bg_opacity_menu=0x7f020013;
        public static final int bg_save_menu=0x7f020014;
        public static final int bg_shadow=0x7f020015;
        public static final int bg_slideout=0x7f020016;
        public static final int bg_slideout_content=0x7f020017;
        public static final int bg_slideout_handler=0x7f020018;
        public static final int bg_source=0x7f020019;
        public static final int bg_start=0x7f02001a;
        public static final int bg_thumbnail=0x7f02001b;
        public static final int biblical=0x7f02001c;
        public static final int black_eye=0x7f02001d;
        public static final int black_tooth=0x7f02001e;
        public static final int blank=0x7f02001f;
        public static final int border_top_bottom=0x7f020020;
        public static final int btn_back=0x7f020021;
        public static final int btn_back_selector=0x7f020022;
        public static final int btn_back_tapped=0x7f020023;
        public static final int btn_category_selector=0x7f020024;
        public static final int btn_close_savecomposite_selector=0x7f020025;
        public static final int btn_delete=0x7f020026;
        public static final int btn_download=0x7f020027;
        public static final int btn_download_selector=0x7f020028;
        public static final int btn_download_tapped=0x7f020029;
        public static final int btn_fade_selector=0x7f02002a;
        public static final int btn_fb_logout=0x7f02002b;
        public static final int btn_fb_logout_selector=0x7f02002c;
        public static final int btn_fb_logout_tapped=0x7f02002d;
        public static final int btn_flip=0x7f02002e;
        public static final int btn_flip_selector=0x7f02002f;
        public static final int btn_flip_tapped=0x7f020030;
        public static final int btn_help_close=0x7f020031;
        public static final int btn_help_close_selector=0x7f020032;
        public static final int btn_help_close_tapped=0x7f020033;
        public static final int btn_help_selector=0x7f020034;
        public static final int btn_left_arrow=0x7f020035;
        public static final int btn_loadmorephotos=0x7f020036;
        public static final int btn_loadmorephotos_selector=0x7f020037;
        public static final int btn_loadmorephotos_tapped=0x7f020038;
        public static final int btn_loadpreviousphotos=0x7f020039;
        public static final int btn_loadpreviousphotos_selector=0x7f02003a;
        public static final int btn_loadpreviousphotos_tapped=0x7f02003b;
        public static final int btn_logout=0x7f02003c;
        public static final int btn_nav_close=0x7f02003d;
        public static final int btn_nav_close_selector=0x7f02003e;
        public static final int btn_nav_edit=0x7f02003f;
        public static final int btn_nav_edit_selector=0x7f020040;
        public static final int btn_nav_frame=0x7f020041;
        public static final int btn_nav_frame_selector=0x7f020042;
        public static final int btn_nav_getmore_selector=0x7f020043;
        public static final int btn_nav_open=0x7f020044;
        public static final int btn_nav_open_selector=0x7f020045;
        public static final int btn_nav_open_tapped=0x7f020046;
        public static final int btn_nav_overlay=0x7f020047;
        public static final int btn_nav_overlay_selector=0x7f020048;
        public static final int btn_nav_save_selector=0x7f020049;
        public static final int btn_new_photo=0x7f02004a;
        public static final int btn_opacity_toggle=0x7f02004b;
        public static final int btn_opacity_toggle_x=0x7f02004c;
        public static final int btn_order=0x7f02004d;
        public static final int btn_overlaydownload=0x7f02004e;
        public static final int btn_pencil_selector=0x7f02004f;
        public static final int btn_settings_selector=0x7f020050;
        public static final int btn_share=0x7f020051;
        public static final int btn_share_selector=0x7f020052;
        public static final int btn_share_tapped=0x7f020053;
        public static final int btn_slide_close=0x7f020054;
        public static final int btn_slide_close_selector=0x7f020055;
        public static final int btn_slide_close_tapped=0x7f020056;
        public static final int btn_source_album=0x7f020057;
        public static final int btn_source_album_selector=0x7f020058;
        public static final int btn_source_camera=0x7f020059;
        public static final int btn_source_camera_selector=0x7f02005a;
        public static final int btn_source_facebook=0x7f02005b;
        public static final int btn_source_facebook_selector=0x7f02005c;
        public static final int btn_twitter=0x7f02005d;
        public static final int btn_twitter_selector=0x7f02005e;
        public static final int btn_twitter_tapped=0x7f02005f;
        public static final int btn_undo_all=0x7f020060;
        public static final int btn_undo_selector=0x7f020061;
        public static final int btn_usethisoverlay=0x7f020062;
        public static final int btn_usethisoverlay_tapped=0x7f020063;
        public static final int cat_eye_left=0x7f020064;
        public static final int cat_eye_right=0x7f020065;
        public static final int caterpillar_left=0x7f020066;
        public static final int caterpillar_right=0x7f020067;
        public static final int clown_hair=0x7f020068;
        public static final int clown_nose=0x7f020069;
        public static final int concave_left=0x7f02006a;
        public static final int concave_right=0x7f02006b;
        public static final int concert=0x7f02006c;
        public static final int cowboy=0x7f02006d;
        public static final int disguise=0x7f02006e;
        public static final int eye1_left=0x7f02006f;
        public static final int eye1_right=0x7f020070;
        public static final int eyes_bugeyes2_left=0x7f020071;
        public static final int eyes_bugeyes2_right=0x7f020072;
        public static final int facebook_icon=0x7f020073;
        public static final int flathat_lolz=0x7f020074;
        public static final int flathat_noob=0x7f020075;
        public static final int flathat_pwned=0x7f020076;
        public static final int flathat_werd=0x7f020077;
        public static final int flathat_white_lolz=0x7f020078;
        public static final int flathat_white_noob=0x7f020079;
        public static final int flathat_white_pwned=0x7f02007a;
        public static final int flathat_white_werd=0x7f02007b;
        public static final int furrowed_left=0x7f02007c;
        public static final int furrowed_right=0x7f02007d;
        public static final int gecko_left=0x7f02007e;
        public static final int gecko_right=0x7f02007f;
        public static final int glasses_3d=0x7f020080;
        public static final int glasses_cateyes=0x7f020081;
        public static final int glasses_chic=0x7f020082;
        public static final int glasses_elvis=0x7f020083;
        public static final int glasses_hippie=0x7f020084;
        public static final int green_punk=0x7f020085;
        public static final int grill_mouth=0x7f020086;
        public static final int handlebar=0x7f020087;
        public static final int ic_right_arrow=0x7f020088;
        public static final int icon=0x7f020089;
        public static final int img_branding=0x7f02008a;
        public static final int img_pick_a_photo=0x7f02008b;
        public static final int img_picturizr_camera=0x7f02008c;
        public static final int img_picturizr_camera_tapped=0x7f02008d;
        public static final int img_picturizr_close=0x7f02008e;
        public static final int img_picturizr_close_tapped=0x7f02008f;
        public static final int img_picturizr_edittab=0x7f020090;
        public static final int img_picturizr_edittab_selected=0x7f020091;
        public static final int img_picturizr_edittab_tapped=0x7f020092;
        public static final int img_picturizr_facebook=0x7f020093;
        public static final int img_picturizr_facebook_tapped=0x7f020094;
        public static final int img_picturizr_fade=0x7f020095;
        public static final int img_picturizr_fade_tapped=0x7f020096;
        public static final int img_picturizr_framestab=0x7f020097;
        public static final int img_picturizr_framestab_selected=0x7f020098;
        public static final int img_picturizr_framestab_tapped=0x7f020099;
        public static final int img_picturizr_getmore=0x7f02009a;
        public static final int img_picturizr_getmore_tapped=0x7f02009b;
        public static final int img_picturizr_help=0x7f02009c;
        public static final int img_picturizr_help_tapped=0x7f02009d;
        public static final int img_picturizr_instructionfooter=0x7f02009e;
        public static final int img_picturizr_instuctionframe=0x7f02009f;
        public static final int img_picturizr_logo=0x7f0200a0;
        public static final int img_picturizr_overlaytab=0x7f0200a1;
        public static final int img_picturizr_overlaytab_selected=0x7f0200a2;
        public static final int img_picturizr_overlaytab_tapped=0x7f0200a3;
        public static final int img_picturizr_pencil=0x7f0200a4;
        public static final int img_picturizr_pencil_tapped=0x7f0200a5;
        public static final int img_picturizr_photoalbum=0x7f0200a6;
        public static final int img_picturizr_photoalbum_tapped=0x7f0200a7;
        public static final int img_picturizr_save=0x7f0200a8;
        public static final int img_picturizr_save_tapped=0x7f0200a9;
        public static final int img_picturizr_settings=0x7f0200aa;
        public static final int img_picturizr_settings_tapped=0x7f0200ab;
        public static final int img_picturizr_share=0x7f0200ac;
        public static final int img_picturizr_share_tapped=0x7f0200ad;
        public static final int img_picturizr_twitter=0x7f0200ae;
        public static final int img_picturizr_twitter_tapped=0x7f0200af;
        public static final int img_picturizr_undo=0x7f0200b0;
        public static final int img_picturizr_undo_tapped=0x7f0200b1;
        public static final int img_twitterbg=0x7f0200b2;
        public static final int instructions=0x7f0200b3;
        public static final int jagged_teeth=0x7f0200b4;
        public static final int jail=0x7f0200b5;
        public static final int motivational_poster=0x7f0200b6;
        public static final int mustache=0x7f0200b7;
        public static final int mustache_mouth=0x7f0200b8;
        public static final int painted_left=0x7f0200b9;
        public static final int painted_right=0x7f0200ba;
        public static final int pig=0x7f0200bb;
        public static final int pimple=0x7f0200bc;
        public static final int pink=0x7f0200bd;
        public static final int pirate_mouth=0x7f0200be;
        public static final int pointy_left=0x7f0200bf;
        public static final int pointy_right=0x7f0200c0;
        public static final int purplepunk=0x7f0200c1;
        public static final int scraggle=0x7f0200c2;
        public static final int seek_thumb_overlay=0x7f0200c3;
        public static final int sexyvampire=0x7f0200c4;
        public static final int sparta=0x7f0200c5;
        public static final int th_arrow_left=0x7f0200c6;
        public static final int th_arrow_right=0x7f0200c7;
        public static final int th_bald=0x7f0200c8;
        public static final int th_beard=0x7f0200c9;
        public static final int th_biblical=0x7f0200ca;
        public static final int th_black_eye=0x7f0200cb;
        public static final int th_black_tooth=0x7f0200cc;
        public static final int th_cat_eye_left=0x7f0200cd;
        public static final int th_cat_eye_right=0x7f0200ce;
        public static final int th_caterpillar_left=0x7f0200cf;
        public static final int th_caterpillar_right=0x7f0200d0;
        public static final int th_clown_hair=0x7f0200d1;
        public static final int th_clown_nose=0x7f0200d2;
        public static final int th_concave_left=0x7f0200d3;
        public static final int th_concave_right=0x7f0200d4;
        public static final int th_concert=0x7f0200d5;
        public static final int th_cowboy=0x7f0200d6;
        public static final int th_disguise=0x7f0200d7;
        public static final int th_eye1_left=0x7f0200d8;
        public static final int th_eye1_right=0x7f0200d9;
        public static final int th_eyes_bugeyes2_left=0x7f0200da;
        public static final int th_eyes_bugeyes2_right=0x7f0200db;
        public static final int th_flathat_lolz=0x7f0200dc;
        public static final int th_flathat_noob=0x7f0200dd;
        public static final int th_flathat_pwned=0x7f0200de;
        public static final int th_flathat_werd=0x7f0200df;
        public static final int th_flathat_white_lolz=0x7f0200e0;
        public static final int th_flathat_white_noob=0x7f0200e1;
        public static final int th_flathat_white_pwned=0x7f0200e2;
        public static final int th_flathat_white_werd=0x7f0200e3;
        public static final int th_furrowed_left=0x7f0200e4;
        public static final int th_furrowed_right=0x7f0200e5;
        public static final int th_gecko_left=0x7f0200e6;
        public static final int th_gecko_right=0x7f0200e7;
        public static final int th_glasses_3d=0x7f0200e8;
        public static final int th_glasses_cateyes=0x7f0200e9;
        public static final int th_glasses_chic=0x7f0200ea;
        public static final int th_glasses_elvis=0x7f0200eb;
        public static final int th_glasses_hippie=0x7f0200ec;
        public static final int th_green_punk=0x7f0200ed;
        public static final int th_grill_mouth=0x7f0200ee;
        public static final int th_handlebar=0x7f0200ef;
        public static final int th_jagged_teeth=0x7f0200f0;
        public static final int th_jail=0x7f0200f1;
        public static final int th_motivational_poster=0x7f0200f2;
        public static final int th_mustache=0x7f0200f3;
        public static final int th_mustache_mouth=0x7f0200f4;
        public static final int th_noframe=0x7f0200f5;
        public static final int th_painted_left=0x7f0200f6;
        public static final int th_painted_right=0x7f0200f7;
        public static final int th_pig=0x7f0200f8;
        public static final int th_pimple=0x7f0200f9;
        public static final int th_pink=0x7f0200fa;
        public static final int th_pirate_mouth=0x7f0200fb;
        public static final int th_pointy_left=0x7f0200fc;
        public static final int th_pointy_right=0x7f0200fd;
        public static final int th_purplepunk=0x7f0200fe;
        public static final int th_scraggle=0x7f0200ff;
        public static final int th_sexyvampire=0x7f020100;
        public static final int th_sparta=0x7f020101;
        public static final int th_tabloid=0x7f020102;
        public static final int th_tongue_ring=0x7f020103;
        public static final int th_ugly=0x7f020104;
        public static final int th_unibrow=0x7f020105;
        public static final int th_vanilla_ice_left=0x7f020106;
        public static final int th_vanilla_ice_right=0x7f020107;
        public static final int th_viking_helmet=0x7f020108;
        public static final int th_wanted=0x7f020109;
        public static final int th_zoro=0x7f02010a;
        public static final int tongue_ring=0x7f02010b;
        public static final int twitterlogo=0x7f02010c;
        public static final int ugly=0x7f02010d;
        public static final int unibrow=0x7f02010e;
        public static final int vanilla_ice_left=0x7f02010f;
        public static final int vanilla_ice_right=0x7f020110;
        public static final int vertical_bar=0x7f020111;
        public static final int viking_helmet=0x7f020112;
        public static final int wanted=0x7f020113;
        public static final int zoro=0x7f020114;
    }
    public static final class id {
        public static final int album_name=0x7f060019;
        public static final int bottom=0x7f060001;
        public static final int bottomPanel=0x7f06000e;
        public static final int bottomPanelContent=0x7f060010;
        public static final int bottomPanelHandle=0x7f06000f;
        public static final int btnBack=0x7f060028;
        public static final int btnCamera=0x7f060035;
        public static final int btnClose=0x7f06002b;
        public static final int btnCloseHelp=0x7f060021;
        public static final int btnCloseSettings=0x7f060024;
        public static final int btnDeleteOverlay=0x7f060031;
        public static final int btnDownload=0x7f06002a;
        public static final int btnEdit=0x7f060014;
        public static final int btnFBLogout=0x7f060020;
        public static final int btnFacebook=0x7f060037;
        public static final int btnFade=0x7f06000c;
        public static final int btnFlip=0x7f06000b;
        public static final int btnFrames=0x7f060013;
        public static final int btnGetMore=0x7f060015;
        public static final int btnHelp=0x7f06000d;
        public static final int btnNewPhotoAlbum=0x7f06002d;
        public static final int btnNewPhotoCamera=0x7f06002c;
        public static final int btnNewPhotoFacebook=0x7f06002e;
        public static final int btnNextPhotos=0x7f06001d;
        public static final int btnOverlayCategory=0x7f060004;
        public static final int btnOverlayCategoryText=0x7f060005;
        public static final int btnOverlays=0x7f060012;
        public static final int btnPhotoAlbum=0x7f060036;
        public static final int btnPrevPhotos=0x7f06001b;
        public static final int btnSave=0x7f060016;
        public static final int btnSaveAlbum=0x7f060038;
        public static final int btnSaveFacebook=0x7f06003a;
        public static final int btnSaveTwitter=0x7f06003b;
        public static final int btnSettings=0x7f060009;
        public static final int btnShare=0x7f060039;
        public static final int btnSubmitTwit=0x7f060044;
        public static final int btnUndo=0x7f06000a;
        public static final int downloadGridView=0x7f060025;
        public static final int editMessage=0x7f060043;
        public static final int editPassword=0x7f060041;
        public static final int editUsername=0x7f06003f;
        public static final int gridViewContainer=0x7f06001c;
        public static final int imageContainer=0x7f06001e;
        public static final int imgBullet=0x7f06001a;
        public static final int imgLogo=0x7f060032;
        public static final int imgPickAPhoto=0x7f060033;
        public static final int left=0x7f060002;
        public static final int leftPanel=0x7f060006;
        public static final int leftPanelContent=0x7f060008;
        public static final int leftPanelHandle=0x7f060007;
        public static final int lstCategories=0x7f060027;
        public static final int lstMenu=0x7f06003c;
        public static final int name=0x7f06001f;
        public static final int objectCategoryContainer=0x7f060017;
        public static final int objectContainer=0x7f060018;
        public static final int opacitySeekBar=0x7f06002f;
        public static final int overlayTitle=0x7f060029;
        public static final int overlay_image=0x7f060030;
        public static final int panelHandler=0x7f060011;
        public static final int publisher=0x7f060022;
        public static final int right=0x7f060003;
        public static final int sourceOptions=0x7f060034;
        public static final int textMessage=0x7f060042;
        public static final int textPassword=0x7f060040;
        public static final int textUsername=0x7f06003e;
        public static final int title=0x7f060026;
        public static final int top=0x7f060000;
        public static final int topbar=0x7f060023;
        public static final int twitter_login=0x7f06003d;
    }
    public static final class layout {
        public static final int button_text=0x7f030000;
        public static final int canvas=0x7f030001;
        public static final int control_panel=0x7f030002;
        public static final int fb_album_list=0x7f030003;
        public static final int fb_photo=0x7f030004;
        public static final int fb_thumbnail=0x7f030005;
        public static final int fb_user_info=0x7f030006;
        public static final int help=0x7f030007;
        public static final int listview_category=0x7f030008;
        public static final int listview_overlay=0x7f030009;
        public static final int main=0x7f03000a;
        public static final int manage_download=0x7f03000b;
        public static final int more_download=0x7f03000c;
        public static final int more_download_detail=0x7f03000d;
        public static final int more_download_overlay=0x7f03000e;
        public static final int new_photo_panel=0x7f03000f;
        public static final int opacity_guage=0x7f030010;
        public static final int overlay_object=0x7f030011;
        public static final int photo_source=0x7f030012;
        public static final int save_composite_panel=0x7f030013;
        public static final int settings=0x7f030014;
        public static final int settings_listview=0x7f030015;
        public static final int twitter_login=0x7f030016;
    }
    public static final class string {
        public static final int CMS_CATEGORIES=0x7f070003;
        public static final int CMS_HOME=0x7f070002;
        public static final int CMS_SEARCH=0x7f070004;
        public static final int DOWNLOADS=0x7f070005;
        public static final int GA_ID=0x7f070006;
        public static final int app_name=0x7f070001;
        public static final int hello=0x7f070000;
    }
    public static final class style {
        public static final int TextStyle_BarTitle=0x7f090001;
        public static final int TextStyle_BarTitle_Small=0x7f090002;
        public static final int TextStyle_BottomBarTitle=0x7f090003;
        public static final int TextStyle_ListViewItem=0x7f090000;
    }
    public static final class styleable {
        /** Attributes that can be used with a ProgressBar.
         */
        public static final int[] ProgressBar={
        		0x0101011f, 0x01010120, 0x01010136, 0x01010137,
        		0x01010138, 0x0101013c, 0x0101013f, 0x01010140
        };
        /**
         <p>This correspond to the global attribute resource symbol {@link android.R.attr#max}.
         	 @attr name android:max
        */
        public static final int ProgressBar_android_max=0x00000002;
        /**
         <p>This correspond to the global attribute resource symbol {@link android.R.attr#maxHeight}.
         	 @attr name android:maxHeight
        */
        public static final int ProgressBar_android_maxHeight=0x00000001;
        /**
         <p>This correspond to the global attribute resource symbol {@link android.R.attr#maxWidth}.
         	 @attr name android:maxWidth
        */
        public static final int ProgressBar_android_maxWidth=0x00000000;
        /**
         <p>This correspond to the global attribute resource symbol {@link android.R.attr#minHeight}.
         	 @attr name android:minHeight
        */
        public static final int ProgressBar_android_minHeight=0x00000007;
        /**
         <p>This correspond to the global attribute resource symbol {@link android.R.attr#minWidth}.
         	 @attr name android:minWidth
        */
        public static final int ProgressBar_android_minWidth=0x00000006;
        /**
         <p>This correspond to the global attribute resource symbol {@link android.R.attr#progress}.
         	 @attr name android:progress
        */
        public static final int ProgressBar_android_progress=0x00000003;
        /**
         <p>This correspond to the global attribute resource symbol {@link android.R.attr#progressDrawable}.
         	 @attr name android:progressDrawable
        */
        public static final int ProgressBar_android_progressDrawable=0x00000005;
        /**
         <p>This correspond to the global attribute resource symbol {@link android.R.attr#secondaryProgress}.
         	 @attr name android:secondaryProgress
        */
        public static final int ProgressBar_android_secondaryProgress=0x00000004;
        /** Attributes that can be used with a SeekBar.
         */
        public static final int[] SeekBar={
        		0x01010142, 0x01010143
        };
        /**
         	 @attr name android:thumb
        */
        public static final int SeekBar_android_thumb=0x00000000;
        /**
         <p>This correspond to the global attribute resource symbol {@link android.R.attr#thumbOffset}.
         	 @attr name android:thumbOffset
        */
        public static final int SeekBar_android_thumbOffset=0x00000001;
        /** Defines the attributes that shall be used to customize 
         the SlidingPanelView
         */
        public static final int[] SlidingPanelView={
        		0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
        		0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
        /**
         @attr name com.dalmevik.android.picturizr:animationDuration
        */
        public static final int SlidingPanelView_animationDuration=0x00000000;
        /**
         @attr name com.dalmevik.android.picturizr:weight
        */
        public static final int SlidingPanelView_weight=0x00000005;
        /**
         @attr name com.dalmevik.android.picturizr:linearFlying
        */
        public static final int SlidingPanelView_linearFlying=0x00000004;
        /**  Id of the content of the slidable panel.
         @attr name com.dalmevik.android.picturizr:content
        */
        public static final int SlidingPanelView_content=0x00000003;
        /**
         @attr name com.dalmevik.android.picturizr:handle
        */
        public static final int SlidingPanelView_handle=0x00000002;
        /**
         @attr name com.dalmevik.android.picturizr:position
        */
        public static final int SlidingPanelView_position=0x00000001;
        /**
         @attr name com.dalmevik.android.picturizr:closedHandle
        */
        public static final int SlidingPanelView_closedHandle=0x00000007;
        /**
         @attr name com.dalmevik.android.picturizr:openedHandle
        */
        public static final int SlidingPanelView_openedHandle=0x00000006;
        public static final int[] Theme={
        		0x01010033
        };
        /** <p>This symbol is the offset where the {@link android.R.attr#disabledAlpha} 
         attribute's value can be found in the {@link #Theme} array.
        */
        public static final int Theme_android_disabledAlpha=0x00000000;
    }
}
