package com.peldedex.android.salesforce;

public class Constants {
    /**
     * Public and not final, so any class may change these sizes at run time. Preview is half of
     * full size, e.g. 800x640 gives 400x320.
     */
    public static int IMAGE_WIDTH = 800;
    public static int IMAGE_HEIGHT = 640;
    public static int IMAGE_WIDTH_PREV = 400;
    public static int IMAGE_HEIGHT_PREV = 320;
    public static int IMAGE_WIDTH_MAX = 1200;
    public static int IMAGE_HEIGHT_MAX = 1200;
    public static final String[] QIDS = {"241720","241490", "241495", "350500"};

    /**
     * Ends with a slash so each path below appends directly. The URLs are built once at class
     * load, so later changes to BASE_URL do not reach them. The system property
     * salesforce.base_url, when set, points the app at another server.
     */
    public static String BASE_URL = System.getProperty("salesforce.base_url", "https://sales.example/smeapp/");

    public static final String DOCS_URL = BASE_URL + "uploadapi/savefile";
    public static final String UPLOAD_URL = BASE_URL + "uploadapi/postsubscriber";
    public static final String DATA_URL = BASE_URL + "formapi/data";
    public static final String CUSTOMER_DATA_URL = BASE_URL + "formapi/customerdata";
    public static final String LATEST_CUSTOMER_DATA_URL = BASE_URL + "formapi/latestcustomerdata";
    public static final String DETAIL_URL = BASE_URL + "formapi/detail";
    public static final String PROFILED_URL = BASE_URL + "data/profiledcustomers";
    public static final String REPORT_URL = BASE_URL + "data/salereport";
    public static final String LEADS_URL = BASE_URL + "data/lead";
    public static final String PROCESSING_URL = BASE_URL + "data/usercustomers";
    public static final String CLOCKOUT_URL = BASE_URL + "uploadapi/clockout";
    public static final String RESET_URL = BASE_URL + "usermanager/requestpasschange";
    public static final String CHANGE_PASSWORD_URL = BASE_URL + "usermanager/updatepass";

    public static final long[] businessIds = {
      350510,
      350520,
      350530,
      350540,
      350550,
      350560,
      350570,
      350580,
      350590,
      350591
    };

}
