package com.elvano.sdk.gtarcade.constant;

/**
 * Flags and codes of the SDK. The EU_*_EXIT flags are 0 while a screen is open and 1 once it
 * closes on purpose; EXIT_TYPE is non-zero when the SDK closes its screens itself.
 */
public class Constants {
    public static int EU_SELECT_REGION_EXIT = 0;
    public static int EU_DATE_BIRTH_EXIT = 0;
    public static int EU_DATA_COLLECTION_EXIT = 0;
    public static int EU_USER_AGREEMENT_EXIT = 0;
    public static int EU_REFUSE_HINT_EXIT = 0;
    public static int EXIT_TYPE = 0;

    public static final int CODE_SUCCESS = 1;
    public static final int CODE_FAILED = -1;
    public static final int CODE_LOGIN_CANCEL = -10105;
    public static final int CODE_CANNOT_SERVICE = -10106;

    public static final String EXTRA_GO_TO_PAGE = "go_to_page";
    public static final String EXTRA_BACK_MODEL = "back_model";
    public static final String EU_PREF = "gta_eu_data";
}
