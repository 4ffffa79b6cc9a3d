/*
 * Mirrors this package's generated R class in one holder: each constant copies the R entry of the
 * same name, split into three nested classes for view ids, layouts and drawables. R is referenced
 * without an import, so it resolves to the R generated in com.brivazo.videoplayer, and the values
 * come from that resource set. Each field is filled from R when its nested class is first
 * initialized, and each nested class initializes on its own. A field is a compile-time constant,
 * usable as a switch label, only if the matching R field is itself final. Code gets the same
 * integer whether it reads R directly or uses these names.
 */
package com.brivazo.videoplayer;

/*resource ids*/
public final class ResourceIds {

    /**
     * View ids, as passed to findViewById. Each line reads R.id by the field's own name, so the
     * class stops compiling once no resource declares that id; removing an id means removing its
     * line too. Some names here, such as subview_title, also appear in Layout2. The R.id and
     * R.layout entries are separate resources with separate values, so passing one where the other
     * is expected looks up the wrong kind of resource.
     */
    public static final class Id {
        public static final int app_logo = R.id.app_logo;
        public static final int av_video_layer_ui = R.id.av_video_layer_ui;
        public static final int avatar = R.id.avatar;
        public static final int avatar_ly = R.id.avatar_ly;
        public static final int base_layout_title = R.id.base_layout_title;
        public static final int base_layout_title_divider = R.id.base_layout_title_divider;
        public static final int base_ly_act_layout = R.id.base_ly_act_layout;
        public static final int body = R.id.body;
        public static final int bottom_layout = R.id.bottom_layout;
        public static final int btn = R.id.btn;
        public static final int btn_close = R.id.btn_close;
        public static final int btn_screen_toggle = R.id.btn_screen_toggle;
        public static final int buy_cart_icon = R.id.buy_cart_icon;/*购物车图标*/
        public static final int close = R.id.close;/*关闭按钮*/
        public static final int contact_btn = R.id.contact_btn;
        public static final int container = R.id.container;
        public static final int content = R.id.content;/*内容*/
        public static final int content_ly = R.id.content_ly;
        public static final int cover = R.id.cover;/*封面*/
        public static final int detail_goods_presale_rule_close = R.id.detail_goods_presale_rule_close;
        public static final int detail_goods_presale_rule_image = R.id.detail_goods_presale_rule_image;
        public static final int detail_goods_presale_rule_listview = R.id.detail_goods_presale_rule_listview;
        public static final int dialog_edit = R.id.dialog_edit;
        public static final int duoduo_btn = R.id.duoduo_btn;
        public static final int emotion_img = R.id.emotion_img;
        /**
         * Field names must match resource names exactly, mixed case included, because the
         * initializer reads R.id by that same name; renaming only one side breaks the build.
         */
        public static final int errorMsg = R.id.errorMsg; /*失败的错误msg*/
        public static final int fail_img = R.id.fail_img;
        public static final int goods_image = R.id.goods_image; /*商品图片*/
        public static final int goods_origin_price = R.id.goods_origin_price; /*商品原价的*/
        public static final int goods_price = R.id.goods_price; /*商品现价*/
        public static final int goods_title = R.id.goods_title; /*商品的标题*/
        public static final int icon = R.id.icon;
        public static final int icon_error = R.id.icon_error;
        public static final int image1 = R.id.image1;
        public static final int image2 = R.id.image2;
        public static final int iv_icon = R.id.iv_icon;
        public static final int iv_playtime = R.id.iv_playtime;
        public static final int iv_value = R.id.iv_value;
        public static final int layout_hint_container = R.id.layout_hint_container;
        public static final int left_btn = R.id.left_btn;
        public static final int live_img_home_tv = R.id.live_img_home_tv;
        public static final int ll_videoview = R.id.ll_videoview; /*视频的布局*/
        public static final int message = R.id.message;
        public static final int middle_text = R.id.middle_text;
        public static final int negativeButton = R.id.negativeButton;
        public static final int note_share_desc_layout = R.id.note_share_desc_layout;
        public static final int note_share_image = R.id.note_share_image;
        public static final int note_share_qrcode = R.id.note_share_qrcode;
        public static final int note_share_qrcode_inside = R.id.note_share_qrcode_inside;
        public static final int note_share_text = R.id.note_share_text;
        public static final int note_share_tips = R.id.note_share_tips;
        public static final int note_time_day = R.id.note_time_day;
        public static final int note_time_ly = R.id.note_time_ly;
        public static final int note_time_month = R.id.note_time_month;
        public static final int note_time_year = R.id.note_time_year;
        public static final int note_user_name = R.id.note_user_name;
        public static final int notes_share_image_ly = R.id.notes_share_image_ly;
        public static final int play_btn = R.id.play_btn;/*播放按钮*/
        public static final int play_time = R.id.play_time; /*播放时间*/
        public static final int player_progress_text = R.id.player_progress_text;/*当前的播放时间*/
        public static final int player_progressbar = R.id.player_progressbar; /*播放進度*/
        public static final int player_screen = R.id.player_screen;
        public static final int player_total_progress_text = R.id.player_total_progress_text;/*总的播放时间*/
        public static final int positiveButton = R.id.positiveButton;
        /**
         * progress, progressbar and the other progress-bar names below are distinct ids; a view
         * declared with one of them is not found by a lookup with another.
         */
        public static final int progress = R.id.progress;
        public static final int progressbar = R.id.progressbar;
        public static final int random_image = R.id.random_image;
        public static final int random_text = R.id.random_text;
        public static final int redRot = R.id.redRot;/*红点*/
        public static final int right_btn = R.id.right_btn;
        public static final int right_image_btn = R.id.right_image_btn;
        public static final int rl_video = R.id.rl_video;
        public static final int seekbar = R.id.seekbar;
        public static final int share_qr_code = R.id.share_qr_code;
        public static final int state_layout = R.id.state_layout;
        public static final int subTitle = R.id.subTitle;
        public static final int subview_title = R.id.subview_title; /*标题*/
        public static final int text = R.id.text;
        public static final int textView = R.id.textView;
        public static final int title = R.id.title;
        public static final int title_center_name = R.id.title_center_name;
        public static final int title_ly = R.id.title_ly;
        public static final int top_layout = R.id.top_layout;/*上方的*/
        public static final int total_time = R.id.total_time; /*播放进度条的时间*/
        public static final int tv_gesture_icon = R.id.tv_gesture_icon;
        /**
         * tv_playtime and iv_playtime differ only by prefix and are separate ids, and so are
         * play_time and total_time.
         */
        public static final int tv_playtime = R.id.tv_playtime;
        public static final int tv_progressBar = R.id.tv_progressBar;
        public static final int unread_count_notify = R.id.unread_count_notify;
        public static final int videoView = R.id.videoView;/*视频*/
        public static final int videoplayer_icon_progress_bar = R.id.videoplayer_icon_progress_bar;
        public static final int videoplayer_progress_bar = R.id.videoplayer_progress_bar;
        public static final int view_play_gesture = R.id.view_play_gesture;
        public static final int volume = R.id.volume;
        public static final int volumnView = R.id.volumnView; /*声音滑动*/
    }


    /**
     * Layout resources, as passed to LayoutInflater.inflate or setContentView. Each constant
     * identifies a whole XML file rather than a single view. Inflating one yields a new view tree,
     * whose views are then looked up with values from Id.
     */
    public static final class Layout2 {
        public static final int base_ly_act = R.layout.base_ly_act;
        public static final int base_share_qrcode_bottom_ly = R.layout.base_share_qrcode_bottom_ly;
        public static final int base_title = R.layout.base_title; /*基础的title标题*/
        public static final int contact_with_red_dot_view = R.layout.contact_with_red_dot_view;
        public static final int detail_goods_presale_rule_item_ly = R.layout.detail_goods_presale_rule_item_ly;
        public static final int detail_goods_presale_rule_layout = R.layout.detail_goods_presale_rule_layout;
        public static final int dynamic_empty_view = R.layout.dynamic_empty_view;
        public static final int fan_pop_view = R.layout.fan_pop_view;
        public static final int layout_fullscreen = R.layout.layout_fullscreen;/*全屏的时候*/
        public static final int layout_live_home_tv = R.layout.layout_live_home_tv;
        public static final int layout_live_quite_hint = R.layout.layout_live_quite_hint;
        public static final int layout_player_gesture_icon = R.layout.layout_player_gesture_icon;/*播放的滑动性icon*/
        public static final int pop_view_layout = R.layout.pop_view_layout;
        public static final int progress_ly = R.layout.progress_ly;
        public static final int random_bottom_view = R.layout.random_bottom_view;
        public static final int sample_mgshare_btns_view = R.layout.sample_mgshare_btns_view;
        public static final int share_note_model = R.layout.share_note_model;
        public static final int subview_bottom_fullscreen = R.layout.subview_bottom_fullscreen; /*底部的全屏*/
        public static final int subview_bottom_layout = R.layout.subview_bottom_layout;
        public static final int subview_bottom_leftbottomicon = R.layout.subview_bottom_leftbottomicon;
        public static final int subview_bottom_seekbar = R.layout.subview_bottom_seekbar;
        /**
         * subview_close and subview_close_with_leftup are two separate layout files; choosing one
         * never pulls in the other.
         */
        public static final int subview_close = R.layout.subview_close;
        public static final int subview_close_with_leftup = R.layout.subview_close_with_leftup;
        public static final int subview_cover = R.layout.subview_cover;/*显示封面的*/
        public static final int subview_error = R.layout.subview_error;/*错误时候显示的*/
        public static final int subview_gesture = R.layout.subview_gesture;
        public static final int subview_gesture_playtime = R.layout.subview_gesture_playtime; /*手势滑动*/
        /**
         * Separate from subview_volume; each constant inflates its own file.
         */
        public static final int subview_gesture_volume_brightness = R.layout.subview_gesture_volume_brightness; /*手势滑动*/
        public static final int subview_goods = R.layout.subview_goods;/*商品的*/
        public static final int subview_icon = R.layout.subview_icon;
        public static final int subview_message = R.layout.subview_message;
        public static final int subview_play_gesture = R.layout.subview_play_gesture;
        public static final int subview_progress = R.layout.subview_progress;
        public static final int subview_segmentationseekbar = R.layout.subview_segmentationseekbar;/*分段seekbar*/
        public static final int subview_title = R.layout.subview_title;
        public static final int subview_top_layout = R.layout.subview_top_layout;
        public static final int subview_volume = R.layout.subview_volume;
        public static final int video_mgu_layout = R.layout.video_mgu_layout; /*视频基本布局*/
        public static final int video_vv = R.layout.video_vv; /*视频播放的*/
        /**
         * view_dialog_edit is a layout. The dialog_edit entry in Id is a view id, and one cannot
         * stand in for the other.
         */
        public static final int view_dialog = R.layout.view_dialog;
        public static final int view_dialog_edit = R.layout.view_dialog_edit;
    }

    /**
     * Drawable resources, as passed to setImageResource, setBackgroundResource or
     * Resources.getDrawable. An int here can refer to a bitmap, a shape, a state list or any other
     * drawable kind, depending on the resource behind it, and callers treat them all the same way.
     */
    public static final class Drawable2 {
        public static final int back_btn = R.drawable.back_btn;
        public static final int base_close_white_with_black_circle = R.drawable.base_close_white_with_black_circle;
        public static final int base_share_qrcode_app_logo = R.drawable.base_share_qrcode_app_logo;
        public static final int base_share_qrcode_from_shop = R.drawable.base_share_qrcode_from_shop;
        public static final int check_mark = R.drawable.check_mark;
        public static final int constellation_share_bg = R.drawable.constellation_share_bg;
        public static final int contact_btn_bg = R.drawable.contact_btn_bg;
        public static final int contact_image_grey = R.drawable.contact_image_grey;
        public static final int contact_image_white = R.drawable.contact_image_white;
        public static final int detail_goods_presale_rule_close_icon = R.drawable.detail_goods_presale_rule_close_icon;
        public static final int detail_share_model_desc_ly_bg = R.drawable.detail_share_model_desc_ly_bg;
        public static final int detail_share_model_image_ly_bg = R.drawable.detail_share_model_image_ly_bg;
        public static final int detail_share_model_lifestyle_bg = R.drawable.detail_share_model_lifestyle_bg;
        public static final int dialog_bg = R.drawable.dialog_bg;
        public static final int dialog_btn_bg = R.drawable.dialog_btn_bg;
        public static final int dialog_divider_vertical = R.drawable.dialog_divider_vertical;
        public static final int dialog_edit_bg = R.drawable.dialog_edit_bg;
        public static final int dialog_edit_cursor = R.drawable.dialog_edit_cursor;
        public static final int double12_banner = R.drawable.double12_banner;
        /**
         * This name and its _disabled, _normal and _pressed variants are four separate drawables,
         * each with its own value; code that passes only the base name does not reference the
         * suffixed ones directly. The same four-name pattern repeats for negative_btn_bg and
         * positive_btn_bg.
         */
        public static final int dy_dialog_positive_btn_bg = R.drawable.dy_dialog_positive_btn_bg;
        public static final int dy_dialog_positive_btn_bg_disabled = R.drawable.dy_dialog_positive_btn_bg_disabled;
        public static final int dy_dialog_positive_btn_bg_normal = R.drawable.dy_dialog_positive_btn_bg_normal;
        public static final int dy_dialog_positive_btn_bg_pressed = R.drawable.dy_dialog_positive_btn_bg_pressed;
        public static final int dy_loadfail = R.drawable.dy_loadfail;
        public static final int fan_ani_view = R.drawable.fan_ani_view;
        public static final int food_share_model_image_ly_bg = R.drawable.food_share_model_image_ly_bg;
        public static final int food_share_model_lifestyle_bg = R.drawable.food_share_model_lifestyle_bg;
        public static final int friends_good = R.drawable.friends_good;
        public static final int friends_gugu = R.drawable.friends_gugu;
        public static final int friends_gutto = R.drawable.friends_gutto;
        public static final int friends_molly = R.drawable.friends_molly;
        public static final int friends_momo = R.drawable.friends_momo;
        public static final int friends_morning = R.drawable.friends_morning;
        public static final int goods_share_321price_corner_bg = R.drawable.goods_share_321price_corner_bg;
        public static final int goods_share_model_bottom_corner = R.drawable.goods_share_model_bottom_corner;
        public static final int goods_share_model_ly_bg = R.drawable.goods_share_model_ly_bg;
        public static final int goods_share_model_mogulogo = R.drawable.goods_share_model_mogulogo;
        public static final int goods_share_model_top_corner_bg = R.drawable.goods_share_model_top_corner_bg;
        public static final int goods_share_price_corner_bg = R.drawable.goods_share_price_corner_bg;
        public static final int goods_shop_logo_border = R.drawable.goods_shop_logo_border;
        public static final int group_avatar_view_bg = R.drawable.group_avatar_view_bg;
        public static final int im_unread_icon_double = R.drawable.im_unread_icon_double;
        public static final int layout_live_quite_hint_bg = R.drawable.layout_live_quite_hint_bg;
        public static final int live_img_back_bg = R.drawable.live_img_back_bg;
        public static final int live_small_window_shadow_bg = R.drawable.live_small_window_shadow_bg;
        public static final int memorial_share_model_image_ly_bg = R.drawable.memorial_share_model_image_ly_bg;
        public static final int memorial_share_model_text_ly_bg = R.drawable.memorial_share_model_text_ly_bg;
        public static final int memorial_share_qrcode_ly_bg = R.drawable.memorial_share_qrcode_ly_bg;
        public static final int mg_share_cancel_bg = R.drawable.mg_share_cancel_bg;
        public static final int more_icon_grey = R.drawable.more_icon_grey;
        public static final int more_icon_white = R.drawable.more_icon_white;
        public static final int negative_btn_bg = R.drawable.negative_btn_bg;
        public static final int negative_btn_bg_disabled = R.drawable.negative_btn_bg_disabled;
        public static final int negative_btn_bg_normal = R.drawable.negative_btn_bg_normal;
        public static final int negative_btn_bg_pressed = R.drawable.negative_btn_bg_pressed;
        public static final int player_fullscreen_back = R.drawable.player_fullscreen_back;
        public static final int positive_btn_bg = R.drawable.positive_btn_bg;
        public static final int positive_btn_bg_disabled = R.drawable.positive_btn_bg_disabled;
        public static final int positive_btn_bg_normal = R.drawable.positive_btn_bg_normal;
        public static final int positive_btn_bg_pressed = R.drawable.positive_btn_bg_pressed;
        public static final int qrcode_share_logo = R.drawable.qrcode_share_logo;
        public static final int qrcode_share_brivazo_logo = R.drawable.qrcode_share_brivazo_logo;
        public static final int qrcode_share_xd_logo = R.drawable.qrcode_share_xd_logo;
        public static final int red_dot = R.drawable.red_dot;
        public static final int share_copy_bg = R.drawable.share_copy_bg;
        public static final int share_facebook_bg = R.drawable.share_facebook_bg;
        public static final int share_friend_bg = R.drawable.share_friend_bg;
        public static final int share_icon = R.drawable.share_icon;
        public static final int share_im_bg = R.drawable.share_im_bg;
        public static final int share_life_detail_avatar_bg = R.drawable.share_life_detail_avatar_bg;
        public static final int share_life_food_avatar_bg = R.drawable.share_life_food_avatar_bg;
        public static final int share_logo_1212 = R.drawable.share_logo_1212;
        public static final int share_logo_321 = R.drawable.share_logo_321;
        public static final int share_logo_616 = R.drawable.share_logo_616;
        public static final int share_logo_icon = R.drawable.share_logo_icon;
        public static final int share_logo_new_ordinary = R.drawable.share_logo_new_ordinary;
        public static final int share_logo_ordinary = R.drawable.share_logo_ordinary;
        public static final int share_memorial_bg = R.drawable.share_memorial_bg;
        public static final int share_memorial_logo = R.drawable.share_memorial_logo;
        public static final int share_model_close_btn = R.drawable.share_model_close_btn;
        public static final int share_model_load_image_failed = R.drawable.share_model_load_image_failed;
        public static final int share_note_avatar_bg = R.drawable.share_note_avatar_bg;
        public static final int share_note_content_bg = R.drawable.share_note_content_bg;
        public static final int share_note_default_avatar = R.drawable.share_note_default_avatar;
        public static final int share_note_logo = R.drawable.share_note_logo;
        public static final int share_note_top_bg = R.drawable.share_note_top_bg;
        public static final int share_pinterest_bg = R.drawable.share_pinterest_bg;
        public static final int share_pricelogo321 = R.drawable.share_pricelogo321;
        public static final int share_punch_card_avatar_bg = R.drawable.share_punch_card_avatar_bg;
        /**
         * Blue, green, orange and yellow each appear in three name families here:
         * share_punch_card_bg_<color>_line, share_punch_card_<color>_bg and
         * share_punch_card_count_<color>_bg. Each family has exactly these four colors.
         */
        public static final int share_punch_card_bg_blue_line = R.drawable.share_punch_card_bg_blue_line;
        public static final int share_punch_card_bg_green_line = R.drawable.share_punch_card_bg_green_line;
        public static final int share_punch_card_bg_orange_line = R.drawable.share_punch_card_bg_orange_line;
        public static final int share_punch_card_bg_yellow_line = R.drawable.share_punch_card_bg_yellow_line;
        public static final int share_punch_card_blue_bg = R.drawable.share_punch_card_blue_bg;
        public static final int share_punch_card_bottom_bg = R.drawable.share_punch_card_bottom_bg;
        public static final int share_punch_card_content_bg = R.drawable.share_punch_card_content_bg;
        public static final int share_punch_card_count_blue_bg = R.drawable.share_punch_card_count_blue_bg;
        public static final int share_punch_card_count_green_bg = R.drawable.share_punch_card_count_green_bg;
        public static final int share_punch_card_count_orange_bg = R.drawable.share_punch_card_count_orange_bg;
        public static final int share_punch_card_count_yellow_bg = R.drawable.share_punch_card_count_yellow_bg;
        public static final int share_punch_card_curve = R.drawable.share_punch_card_curve;
        public static final int share_punch_card_green_bg = R.drawable.share_punch_card_green_bg;
        public static final int share_punch_card_line = R.drawable.share_punch_card_line;
        public static final int share_punch_card_logo = R.drawable.share_punch_card_logo;
        public static final int share_punch_card_orange_bg = R.drawable.share_punch_card_orange_bg;
        public static final int share_punch_card_qr_code_logo = R.drawable.share_punch_card_qr_code_logo;
        public static final int share_punch_card_yellow_bg = R.drawable.share_punch_card_yellow_bg;
        public static final int share_qq_bg = R.drawable.share_qq_bg;
        public static final int share_qrcode_bg = R.drawable.share_qrcode_bg;
        public static final int share_qrcode_centericon = R.drawable.share_qrcode_centericon;
        public static final int share_qrcode_icon = R.drawable.share_qrcode_icon;
        public static final int share_qrcode_newicon = R.drawable.share_qrcode_newicon;
        public static final int share_qzone_bg = R.drawable.share_qzone_bg;
        public static final int share_save_bg = R.drawable.share_save_bg;
        public static final int share_save_qrcode_bg = R.drawable.share_save_qrcode_bg;
        public static final int share_save_to_local = R.drawable.share_save_to_local;
        public static final int share_shadow = R.drawable.share_shadow;
        public static final int share_sina_bg = R.drawable.share_sina_bg;
        public static final int share_twitter_bg = R.drawable.share_twitter_bg;
        public static final int share_user_default_bg = R.drawable.share_user_default_bg;
        public static final int share_wechat_bg = R.drawable.share_wechat_bg;
        public static final int share_xd_icon = R.drawable.share_xd_icon;
        public static final int share_xiaodian_icon = R.drawable.share_xiaodian_icon;
        public static final int shop_share_avatar_rect = R.drawable.shop_share_avatar_rect;
        public static final int shop_share_goods_image_bg = R.drawable.shop_share_goods_image_bg;
        public static final int shop_share_model_bg = R.drawable.shop_share_model_bg;
        public static final int title_bg = R.drawable.title_bg;
        public static final int toast_bg = R.drawable.toast_bg;
        public static final int unfan_ani_view = R.drawable.unfan_ani_view;
        public static final int unread_message_notify_double = R.drawable.unread_message_notify_double;
        public static final int unread_message_notify_single = R.drawable.unread_message_notify_single;
        public static final int user_share_model_avatar_bg = R.drawable.user_share_model_avatar_bg;
        public static final int user_share_model_desc_bg = R.drawable.user_share_model_desc_bg;
        public static final int user_share_model_desc_ly_bg = R.drawable.user_share_model_desc_ly_bg;
        public static final int user_share_model_qrcode_center_img = R.drawable.user_share_model_qrcode_center_img;
        /**
         * video_bg_bar and video_thumb_bar are separate from the videoplayer_bg_bar and
         * videoplayer_thumb_bar entries further down; swapping one for the other changes which
         * resource is drawn.
         */
        public static final int video_bg_bar = R.drawable.video_bg_bar;
        public static final int video_thumb_bar = R.drawable.video_thumb_bar;
        public static final int videoplayer_back = R.drawable.videoplayer_back;
        public static final int videoplayer_bg_bar = R.drawable.videoplayer_bg_bar;
        /**
         * Not the same resource as videoplayer_message_bg below, despite the shared words.
         */
        public static final int videoplayer_bg_message = R.drawable.videoplayer_bg_message;
        public static final int videoplayer_bottom_layout_bg = R.drawable.videoplayer_bottom_layout_bg;
        public static final int videoplayer_buy_car_big = R.drawable.videoplayer_buy_car_big;
        public static final int videoplayer_buy_car_small = R.drawable.videoplayer_buy_car_small;
        public static final int videoplayer_close = R.drawable.videoplayer_close;
        public static final int videoplayer_error = R.drawable.videoplayer_error;
        public static final int videoplayer_forward = R.drawable.videoplayer_forward;
        public static final int videoplayer_fullscreen = R.drawable.videoplayer_fullscreen;
        public static final int videoplayer_gesture_bar = R.drawable.videoplayer_gesture_bar;
        public static final int videoplayer_gesture_clip_bar = R.drawable.videoplayer_gesture_clip_bar;
        /**
         * videoplayer_icon_pause and videoplayer_icon_play are distinct from videoplayer_pause and
         * videoplayer_play further down, each pair with its own values.
         */
        public static final int videoplayer_icon_pause = R.drawable.videoplayer_icon_pause;
        public static final int videoplayer_icon_play = R.drawable.videoplayer_icon_play;
        public static final int videoplayer_gesture_ic_backward = R.drawable.videoplayer_gesture_ic_backward;
        public static final int videoplayer_gesture_ic_brightness = R.drawable.videoplayer_gesture_ic_brightness;
        public static final int videoplayer_gesture_ic_forward = R.drawable.videoplayer_gesture_ic_forward;
        public static final int videoplayer_gesture_ic_mute = R.drawable.videoplayer_gesture_ic_mute;
        public static final int videoplayer_gesture_ic_volume = R.drawable.videoplayer_gesture_ic_volume;
        public static final int videoplayer_gesture_shape_icon_bg = R.drawable.videoplayer_gesture_shape_icon_bg;
        public static final int videoplayer_gesture_shape_value_bg = R.drawable.videoplayer_gesture_shape_value_bg;
        public static final int videoplayer_goods_bg = R.drawable.videoplayer_goods_bg;
        /**
         * Differs from videoplayer_goods_bg only by the trailing underscore, which belongs to both
         * the field and the resource name; the two are distinct resources with distinct values.
         */
        public static final int videoplayer_goods_bg_ = R.drawable.videoplayer_goods_bg_;
        public static final int videoplayer_goods_bg_selector = R.drawable.videoplayer_goods_bg_selector;/*商品的背景*/
        public static final int videoplayer_message_bg = R.drawable.videoplayer_message_bg;
        public static final int videoplayer_pause = R.drawable.videoplayer_pause;
        public static final int videoplayer_play = R.drawable.videoplayer_play;
        public static final int videoplayer_seekbar_cursor = R.drawable.videoplayer_seekbar_cursor;
        public static final int videoplayer_seekbar_point = R.drawable.videoplayer_seekbar_point;
        public static final int videoplayer_smallscreen = R.drawable.videoplayer_smallscreen;
        public static final int videoplayer_thumb_bar = R.drawable.videoplayer_thumb_bar;
        public static final int videoplayer_top_layout_bg = R.drawable.videoplayer_top_layout_bg;
        public static final int videoplayer_volume = R.drawable.videoplayer_volume;
        public static final int videoplayer_volume_off = R.drawable.videoplayer_volume_off;
    }
}
