package com.peldedex.android.salesforce.provider;

import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * This is the Contract class that have all the content URI.
 */
public class SalesForceContract {
    /**
     * Base of every table URI below, so changing the authority here changes all of them.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.peldedex.android.salesforce");

    /**
     * Implementing BaseColumns gives each table class the _ID and _COUNT column name constants.
     */
    public static class Users implements BaseColumns{
        //Query this  URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath("users")
                .build();
        
        /**
         * Returns the same constant object each time; no new Uri is built.
         */
        public static Uri buildUsersUri(){
            return CONTENT_URI;
            
        }
        
    }
    
    public static class Customers implements BaseColumns{
        //Query this  URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath("customers")
                .build();
        
        public static Uri buildCustomersUri(){
            return CONTENT_URI;
            
        }
        
    }
    
    public static class Docs implements BaseColumns{
        //Query this  URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath("docs")
                .build();
        
        public static Uri buildDocsUri(){
            return CONTENT_URI;
            
        }
        public static Uri buildDocUri(String docId){
            return CONTENT_URI.buildUpon()
                    .appendPath(docId)
                    .build();
        }
        
    }
    /**
     * The class is named Temp, but its path segment is "temps".
     */
    public static class Temp implements BaseColumns{
        //Query this  URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath("temps")
                .build();
        
        public static Uri buildTempUri(){
            return CONTENT_URI;
            
        }
        /**
         * The overload with tagId appends it as one extra segment, like buildDocUri does.
         */
        public static Uri buildTempUri(String tagId){
            return CONTENT_URI.buildUpon()
                    .appendPath(tagId)
                    .build();
        }
        
    }
    
    public static class Forms implements BaseColumns{
        //Query this  URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath("forms")
                .build();
        
        public static Uri buildFormsUri(){
            return CONTENT_URI;
            
        }
        public static Uri buildFormUri(String formId){
            return CONTENT_URI.buildUpon()
                    .appendPath(formId)
                    .build();
        }
        
    }
    
    public static class Files implements BaseColumns{
        //Query this  URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath("files")
                .build();
        
        public static Uri buildFilesUri(){
            return CONTENT_URI;
            
        }
        
        public static Uri buildFileUri(String fileId){
            return CONTENT_URI.buildUpon()
                    .appendPath(fileId)
                    .build();
        }
        
    }
    
    /**
     * Leads and Reports define only CONTENT_URI, with no builder helpers.
     */
    public static class Leads implements BaseColumns{
        //Query this  URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath("leads")
                .build();
        
    }
    
    public static class Reports implements BaseColumns{
        //Query this  URI
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath("reports")
                .build();
        
    }
    
    /**
     * True only when caller_is_syncadapter is exactly "true". A missing parameter returns null,
     * and TextUtils.equals then gives false, as does "TRUE".
     */
    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        return TextUtils.equals("true",uri.getQueryParameter("caller_is_syncadapter"));
    }
    
}
