/*
 * Groups fixed values into nested holder classes: Activity result codes, a JSON field name,
 * authentication action names, search values, and the string keys that values are put into and
 * read back out of extras bundles with. Nothing here holds state or runs logic. Each value is a
 * compile-time constant, so its literal is inlined wherever it is used. A writer and a reader only
 * agree on a key or code while both refer to these fields, and changing a value means recompiling
 * every class that uses it.
 */
package com.welsavik.common.utils;

public class Constants {

    /**
     * Result codes used for setting the {@link android.app.Activity} result code for
     * various cases.
     */
    public static class ActivityResult {
        /**
         * 0 and -1 equal the platform's Activity.RESULT_CANCELED and Activity.RESULT_OK, so a
         * check against either the platform constant or this one sees the same outcome.
         */
        public static final int RESULT_CANCELLED = 0;
        public static final int RESULT_OK = -1;
        /**
         * 2 is distinct from both -1 and 0, so result handling can tell a third outcome apart from
         * success and from cancellation.
         */
        public static final int RESULT_NEUTRAL = 2;
    }

    public static class JsonFields {
        /**
         * The bare value "email" differs from ExtrasKeys.EMAIL, which is "key_email", so the two
         * are not interchangeable: one names a JSON field, the other a bundle key.
         */
        public static final String EMAIL = "email";
    }

    public static class AuthAction {
        /**
         * The action values are Strings, so compare them with equals rather than ==. The four
         * values are distinct, so each action can be told apart from the others.
         */
        public static final String LOGIN = "ACTION_LOGIN";
        public static final String SIGNUP = "ACTION_SIGNUP";
        public static final String LINK = "ACTION_LINK";
        public static final String EDIT = "ACTION_EDIT";
    }

    public static class Search {
        /**
         * A fixed int of 18, kept in one place so callers that use it share the same number
         * instead of restating it.
         */
        public static final int MAXRESULTS = 18;
        /**
         * Code that builds a prefixed search term and code that recognises one must both use this
         * exact literal for the two sides to match.
         */
        public static final String ITEM_ID_SEARCH_PREFIX = "~~~ID___:";
        public static final String DUMMY_SEARCH_STRING = "%52Sa$adffa@41AFAF#!$qrqrq40752R252";
    }

    /**
     * A value stored under one of these keys must be read back with the same key and the same
     * type, or the read returns nothing. Most values carry a "key_" prefix, but TOTAL_PRICE,
     * NUMBER_OF_ITEMS, SLICE_N_DICE_PURCHASES and ACCESS_TOKEN do not, so the prefix cannot be
     * used to recognise keys from this class.
     */
    public static class ExtrasKeys {

        public static final String MESSAGE = "key_message";

        public static final String ITEM_ID = "key_item_id";
        public static final String ORDER_ID = "key_order_id";
        public static final String SHIPMENT_ID = "key_shipment_id";

        public static final String DATA = "key_data";
        public static final String ITEM = "key_item";
        public static final String MERCHANT = "key_merchant";
        public static final String ORDER = "key_order";
        public static final String SHIPMENT = "key_shipment";

        /**
         * These two keys have no "key_" prefix. Renaming their values to follow the pattern would
         * change the stored key and break readers that use the current value.
         */
        public static final String TOTAL_PRICE = "total_price";
        public static final String NUMBER_OF_ITEMS = "number_of_items";
        public static final String MERCHANT_ID = "key_merchant_id";

        public static final String EMAIL = "key_email";
        public static final String MAILBOX = "key_mailbox";

        public static final String THEME_ID = "key_theme_id";
        public static final String FIRST_TIME = "key_first_time";

        /**
         * Unlike its neighbours, this value is camel case with no prefix, so any code matching the
         * raw string must use this exact spelling.
         */
        public static final String ACCESS_TOKEN = "accessToken";
        public static final String ACTION = "key_action";
        public static final String REQUEST_CODE = "key_request_code";
        public static final String RESULT_RECEIVER = "key_result_receiver";

        public static final String FILTER = "key_filter";
        public static final String SLICE_N_DICE_PURCHASES = "slice_n_dice_purchases";
        public static final String CALLER = "key_caller";
        public static final String PROVIDER = "key_provider";
        public static final String SHIPPER_ID = "key_shipper_id";
        public static final String TRACKING_NUMBER = "key_tracking_number";

        /**
         * The positive, neutral and negative buttons each get their own message key and colour
         * key, so one bundle can configure all three without entries overwriting one another.
         */
        public static final String BUTTON_MESSAGE_POSITIVE = "key_button_message_positive";
        public static final String BUTTON_MESSAGE_NEUTRAL = "key_button_message_neutral";
        public static final String BUTTON_MESSAGE_NEGATIVE = "key_button_message_negative";

        public static final String BUTTON_COLOR_POSITIVE = "key_button_color_positive";
        public static final String BUTTON_COLOR_NEUTRAL = "key_button_color_neutral";
        public static final String BUTTON_COLOR_NEGATIVE = "key_button_color_negative";

        public static final String EXTRA_TOP_CLEARANCE = "key_extra_top_clearance";
        public static final String INCLUDE_MERCHANT = "key_include_merchant";
        public static final String INCLUDE_ITEMS = "key_include_items";
        public static final String LOCATION = "key_location";
        public static final String RESOURCE = "key_resource";

        public static final String PAGE_SOURCE = "key_page_source";
        public static final String TITLE = "key_title";
        public static final String ICON_RES_IDS = "key_icon_res_ids";
        public static final String TEXT_RES_IDS = "key_text_res_ids";
        public static final String BG_RES_IDS = "key_bg_res_ids";
        public static final String MESSAGE_BODY = "key_message_body";

        public static final String URL = "key_url";
        public static final String MAILBOX_LINKED = "key_mailbox_linked";
        /**
         * Updated, added and deleted items have three separate keys, so all three collections can
         * travel in one bundle side by side.
         */
        public static final String ITEMS_TO_UPDATE = "key_items_to_update";
        public static final String ITEMS_TO_ADD = "key_items_to_add";
        public static final String ITEMS_TO_DELETE = "key_items_to_delete";

        public static final String CALENDAR = "key_calendar";
        public static final String DISMISS_ACTIVITY_ON_FINISH = "key_dismiss_activity_on_finish";
        public static final String ACCESS_CODE = "key_access_code";

        public static final String IMAGE_HEIGHT = "key_image_height";
        public static final String IMAGE_WIDTH = "key_image_width";
        public static final String ORDERS_PER_REQUEST = "key_orders_per_request";

        public static final String EMAIL_ID = "key_email_id";

        public static final String RECEIPT = "key_receipt";

        public static final String IMAGE_URL = "key_image_url";
        public static final String IMAGE_URLS = "key_image_urls";
        public static final String SEARCH_TERM = "key_search_term";
        public static final String PAYLOAD = "key_payload";
        public static final String SET_TOP_CLEARANCE = "key_set_top_clearance";
        public static final String START_DATE = "key_start_date";
        public static final String END_DATE = "key_end_date";
        public static final String PN_MESSAGE_TYPE = "key_pn_message_type";
        public static final String PN_MESSAGE = "key_pn_message";
        public static final String PN_RESOURCE_HREF = "key_pn_resource_href";
        public static final String EMBEDDED_ITEM = "key_embedded_item";
        public static final String SHOW_SKIP = "key_show_skip";

        public static final String SHIPMENT_STATUS = "key_shipment_status";
        public static final String FROM_NOTIFICATION = "key_from_notification";
        public static final String SHIPMENT_HISTORY_OPENED = "key_shipment_history_opened";
        public static final String API_END_POINT = "key_api_end_point";
        public static final String HTTP_HEADERS = "key_http_headers";
        public static final String ICLOUD_PASSWORD_CREATED = "key_icloud_password_created";

        public static final String PASSWORD = "key_password";

        public static final String LOGIN_TYPE = "key_login_type";

        public static final String GOOGLE_CLIENT_ID = "key_google_client_id";
        public static final String GOOGLE_OPENID_URL = "key_google_openid_url";

        public static final String SKIP_LOGIN = "key_skip_login";
        public static final String FIX_MAILBOX = "key_fix_mailbox";
        public static final String FIX_AMAZON = "key_fix_amazon";
        public static final String LDO_START = "key_ldo_start";
        public static final String LOGIN_TIME = "key_login_time";
        public static final String CATEGORY = "key_category";
        public static final String USER_MERCHANT_ID = "key_user_merchant_id";
        public static final String SHOW_PAST_SHIPMENT = "key_show_past_shipment";
        public static final String ORDER_IDS = "key_order_ids";
        public static final String PAGE_COUNT = "key_page_count";
        public static final String RECIPIENT_EMAILS = "key_recipient_emails";
        public static final String NEW_USER = "key_new_user";
        public static final String SHOW_AMAZON_TRACKING_BOOTSTRAP = "key_show_amazon_tracking_bootstrap";
        public static final String SHOW_START_LINKING_MAILBOX = "key_show_start_linking_mailbox";

        public static final String SHOW_OPENID_TOP_PADDING = "key_show_openid_top_padding";
        public static final String SEARCH = "key_search";
        public static final String PRICE_DROP = "key_price_drop";
    }
}
