package com.brivazo.j;

import com.brivazo.share.R;

/**
 * Resource ids of the constellation and shop album share cards, copied from the share
 * resources' R when the class loads.
 */
public final class ShareResources {

    public static final class StringRes {
        public static final int share_shop_shop_collect = R.string.share_shop_shop_collect;
        public static final int share_shop_shop_sales = R.string.share_shop_shop_sales;
    }

    public static final class id {
        public static final int constellation_image = R.id.constellation_image;
        public static final int constellation_share_ly = R.id.constellation_share_ly;
        public static final int constellation_share_qrcode = R.id.constellation_share_qrcode;
        public static final int food_share_image_load_failed = R.id.food_share_image_load_failed;
        public static final int message = R.id.message;
        public static final int shop_share_avatar = R.id.shop_share_avatar;
        public static final int shop_share_collect_count = R.id.shop_share_collect_count;
        public static final int shop_share_content_txt = R.id.shop_share_content_txt;
        public static final int shop_share_goods_top3 = R.id.shop_share_goods_top3;
        public static final int shop_share_header_layout = R.id.shop_share_header_layout;
        public static final int shop_share_header_xd_icon = R.id.shop_share_header_xd_icon;
        public static final int shop_share_name = R.id.shop_share_name;
        public static final int shop_share_name_rl = R.id.shop_share_name_rl;
        public static final int shop_share_qrcode_rl = R.id.shop_share_qrcode_rl;
        public static final int shop_share_sales = R.id.shop_share_sales;
        public static final int shop_share_sales_rl = R.id.shop_share_sales_rl;
    }

    public static final class layout {
        public static final int mg_constellation_share_model = R.layout.mg_constellation_share_model;
        public static final int mg_shop_share_model = R.layout.mg_shop_share_model;
    }
}
