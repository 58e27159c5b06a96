package net.tordador.brokxgold.Constants;

public interface ApplicationConstants {

    // Website url
    String WEBSITE_URL = "http://company.example/product";

    // services url, overridable with the system property brokxgold.web_service_url
    String WEB_SERVICE_URL = System.getProperty("brokxgold.web_service_url", "http://203.0.113.10/android/brokxgold/public/");
    /**
     * The register path is appended directly to WEB_SERVICE_URL, so that base must keep its
     * trailing slash.
     */
    String CHECK_USER_DETAILS_API = WEB_SERVICE_URL + "apis/users/register";

    // DB folder
    String DB_FOLDER_NAME = "DB";

    // CSV folder
    String CSV_FOLDER_NAME = "CSV";

    // permission request code
    int STORAGE_PERMISSION_REQUEST_CODE = 9001;
    int CALENDAR_PERMISSION_REQUEST_CODE = 9002;
}
