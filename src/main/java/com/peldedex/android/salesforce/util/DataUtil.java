/*
 * Moves sales data between the server and the local SalesForceDatabase, and wraps common single
 * queries on that database. Download methods fetch JSON over HTTP and pass its arrays to the
 * insert methods, which turn each entry into a model object and store it. getUserJson first
 * empties forms, reports, leads, customers and answers, then stores customers, leads and forms,
 * and only then derives customers from the stored leads, so that step has to come last. Upload
 * methods walk the queued documents and offline forms, post each one, and delete only what the
 * server accepts. Values that outlive a call, such as customer id bounds, fetch and sync flags,
 * prefixes and the current customer id, are kept in PrefUtils.
 */
package com.peldedex.android.salesforce.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.model.Answer;
import com.peldedex.android.salesforce.model.Customer;
import com.peldedex.android.salesforce.model.Document;
import com.peldedex.android.salesforce.model.Form;
import com.peldedex.android.salesforce.model.OfflineForm;
import com.peldedex.android.salesforce.model.Respondent;
import com.peldedex.android.salesforce.model.SaleLead;
import com.peldedex.android.salesforce.model.SaleReport;
import com.peldedex.android.salesforce.model.Survey;
import com.peldedex.android.salesforce.model.User;
import com.peldedex.android.salesforce.provider.SalesForceContract;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.sync.SyncHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.SQLException;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {

    private static final String TAG = "DataUtil";

    /**
     * Picks a MIME type from the file's extension. Four extensions are mapped by hand, and every
     * other extension is looked up in the platform's MimeTypeMap. Each of the hand-mapped types is
     * one that validateMimeType accepts, so msg, eml, docx and xlsx files pass that check.
     */
    public static String getMimeType(File file) {
        String type = null;
        final MimeTypeMap mime = MimeTypeMap.getSingleton();
        // With no dot in the name, lastIndexOf gives -1, so index is 0 and the whole name is used
        // as the extension; "README" is looked up as "readme". For "Report.PDF", index points past
        // the dot and the extension is "pdf" after lowercasing.
        final int index = file.getName().lastIndexOf('.') + 1;
        final String ext = file.getName().substring(index).toLowerCase();

        // The switch compares the lowercased extension, so "DOCX" and "docx" both give
        // "application/msword".
        switch (ext) {
            case "msg":
                type = "application/x-msg";
                break;
            case "eml":
                type = "application/eml";
                break;
            case "docx":
                type = "application/msword";
                break;
            case "xlsx":
                type = "application/vnd.ms-excel";
                break;
            default:
                // MimeTypeMap returns null for an extension it does not know, and that null is
                // returned to the caller. validateMimeType then rejects it.
                type = mime.getMimeTypeFromExtension(ext);
                break;
        }

        return type;
    }

    /**
     * Returns the size in whole megabytes, using two integer divisions by 1024 that drop any
     * remainder. For example, 1,572,864 bytes gives 1536 KB and then 1 MB. Any file under
     * 1,048,576 bytes gives 0, and so does a missing file, because File.length() returns 0 for it.
     */
    public static long getSize(File file) {
        final long fileSizeInBytes = file.length();
        final long fileSizeInKB = fileSizeInBytes / 1024;
        final long fileSizeInMB = fileSizeInKB / 1024;
        return fileSizeInMB;
    }

    /**
     * Accepts a fixed set of image, office, mail, PDF and CSV types by exact, case-sensitive
     * string match. A null type, such as the one getMimeType returns for an unknown extension, is
     * rejected before any comparison.
     */
    public static boolean validateMimeType(String mime) {
        if (mime == null) return false;
        // Both "image/jpg" and "image/jpeg" are listed, so either spelling passes.
        if (mime.equals("image/jpg") || mime.equals("image/png") || mime.equals("image/gif") || mime.equals("image/jpeg") || mime.equals("image/tiff")) {
            return true;
        } else if (mime.equals("application/pdf") ||
                mime.equals("application/eml") ||
                mime.equals("application/x-msg") ||
                mime.equals("application/x-msaccess") ||
                mime.equals("application/vnd.ms-powerpoint") ||
                mime.equals("application/x-mspublisher") ||
                mime.equals("application/msword") ||
                mime.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") ||
                mime.equals("application/vnd.ms-excel") ||
                mime.equals("application/lotus123") ||
                mime.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation") ||
                mime.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || mime.equals("application/vnd.openxmlformats-officedocument.presentationml.slideshow")) {
            // Covers the office, mail and PDF types, including the hand-mapped ones that
            // getMimeType returns for msg, eml, docx and xlsx.
            return true;
        } else if (mime.equals("text/csv")) {
            return true;
        } else {
            // Any type not listed above is rejected, including other text types and every video
            // and audio type.
            return false;
        }

    }

    /**
     * Fetches one page of customers from the given URL and stores them through insertCustomerToDb.
     * It returns "OK" on success, "Error" on any exception, and "" when offline. The customer sync
     * flag in PrefUtils is flipped on both the offline path and the success path, but not on the
     * error path.
     */
    public static String getUserCustomer(Context context, String itsUrl, int offset) {
        String result = "";
        LogUtils.LOGD(TAG, itsUrl);
        if (NetworkConnectionStatus.isOnline(context)) {
            try {
                // The URL is used exactly as the caller built it. The offset is only read below to
                // decide whether the fetch status can be set.
                String json = HttpUtil.doHttpGet(context, itsUrl, null);
                final JSONObject jObj = new JSONObject(json);
                JSONArray profiledCustomerJsonArray = jObj.getJSONArray("customers");

                /*Check if all customers have been gotten*/
                if (profiledCustomerJsonArray.length() < 1000) {
                    /*All Customers have been fetched*/
                    if (offset == 1) {
                        LogUtils.LOGD(TAG, "All Customers Fetched");
                        // A page with fewer than 1000 customers is taken as the last page, but the
                        // complete flag is only set when offset is 1. For example, offset 1 with
                        // 250 customers sets it, while offset 2 with 250 customers leaves it
                        // alone.
                        PrefUtils.setCustomerFetchStatus(context, true);
                    }
                }

                // Customers are stored even on a page that marks the fetch as complete, so the
                // last partial page is not lost.
                insertCustomerToDb(context, profiledCustomerJsonArray);
                result = "OK";
            } catch (JSONException e) {
                LogUtils.LOGE(TAG, e.getMessage());
                // Returning here skips the flag toggle below, so a failed fetch leaves the sync
                // flag as it was.
                return "Error";
            } catch (Exception e) {
                LogUtils.LOGE(TAG, e.getMessage());
                return "Error";
            }
        }
        // Toggle the customer sync flag
        boolean flag = PrefUtils.getCustomerSyncStatus(context);
        // The flag is inverted rather than set. Two calls that both reach this point restore its
        // first value: true becomes false, and then false becomes true again.
        if(flag) {
            PrefUtils.setCustomerSyncStatus(context,false);
        } else {
            PrefUtils.setCustomerSyncStatus(context,true);
        }
        return result;
    }

    /**
     * Downloads the user's full data set (forms, customers, leads and optional prefixes) and
     * replaces the local copies of these tables with it. It returns the localized "fetched" string
     * on success, the exception message on a JSON error, and "No Network" when offline. Exceptions
     * other than JSONException are not caught here and reach the caller.
     */
    public static String getUserJson(Context context, String user_id, String token) {
        String result = "";
        String dataUrl = Constants.DATA_URL;
        // The token travels as a query parameter. The log line below builds the same URL without
        // it, so the token does not reach the log.
        String itsUrl = dataUrl + "?user_id=" + user_id + "&token=" + token + "&version=2";
        LogUtils.LOGD(TAG, dataUrl + "?user_id=" + user_id + "&version=2");
        if (NetworkConnectionStatus.isOnline(context)) {
            try {
                String json = HttpUtil.doHttpGet(context, itsUrl, null);

                final JSONObject jObj = new JSONObject(json);
                LogUtils.LOGD(TAG, "Response: " + json);

                // getJSONArray throws JSONException when the key is missing or is not an array.
                // All three arrays are read before any table is cleared, so a response missing one
                // of them leaves the local data untouched.
                JSONArray formJsonArray = jObj.getJSONArray("forms");
                JSONArray profiledCustomerJsonArray = jObj.getJSONArray("customers");
                JSONArray salesleadJsonArray = jObj.getJSONArray("leads");
                if (jObj.has("prefixes")) {
                    JSONArray prefixesJsonArray = jObj.getJSONArray("prefixes");
                    LogUtils.LOGD(TAG, "Prefixes: " + prefixesJsonArray.toString());
                    String p = "";
                    int count = prefixesJsonArray.length();
                    for (int i = 0; i < count; i++) {
                        // Joins the prefix strings with commas and no trailing comma. For example,
                        // ["A","B","C"] gives "A,B,C", and an empty array stores "".
                        p = p + prefixesJsonArray.getString(i) + ((i != count - 1) ? "," : "");
                    }

                    PrefUtils.setPrefixes(context, p);
                }

                // This handle is used for the deletes and the lead inserts. insertCustomerToDb and
                // insertFormToDb open handles of their own while this one stays open.
                SalesForceDatabase mDatabase = new SalesForceDatabase(context).open();
                // Every table that the response refills is emptied first, so the inserts below
                // produce a fresh copy rather than a merge with older rows.
                mDatabase.deleteForms();
                mDatabase.deleteReports();
                mDatabase.deleteLeads();

                mDatabase.deleteCustomers();
                mDatabase.deleteAnswers();
                /*Store contents of Json in local db*/
                insertCustomerToDb(context, profiledCustomerJsonArray);
                // Leads go through this method's own open handle. insertSaleLeadToDb does not
                // close it.
                insertSaleLeadToDb(mDatabase, salesleadJsonArray);
                insertFormToDb(context, formJsonArray);

                // This runs after both customers and leads are stored, because it looks up each
                // lead's customer by id and only adds the ones still missing.
                insertLeadCustomerIntoDb(context);
                mDatabase.close();

                LogUtils.LOGD(TAG, "Fetched Data");
                // The success result is a string resource, not "OK", so callers must compare
                // against that resource text.
                result = context.getString(R.string.jsonfetched);
            } catch (JSONException ex) {
                LogUtils.LOGE(TAG, "User Json: " + ex.getMessage());
                // The exception message becomes the return value and is also sent to analytics,
                // together with the active account name.
                result = ex.getMessage();
                AnalyticsManager.sendEvent("Offline Upload", "exception",
                        AccountUtils.getActiveAccountName(context) + " | downloadReport | " + ex.getMessage());
            }
        } else {
            // Offline, nothing is fetched and nothing is cleared.
            result = "No Network";
        }
        return result;
    }

    /**
     * Stores each form entry as a Form row. The entry's id, name and description go into their own
     * fields, and the whole entry is kept as JSON text. The method opens and closes its own
     * database handle.
     */
    public static void insertFormToDb(Context context, JSONArray response) {
        String json = "";

        SalesForceDatabase mDatabase = new SalesForceDatabase(context).open();
        for (int len = 0; len < response.length(); len++) {
            try {
                JSONObject jobject = response.getJSONObject(len);
                LogUtils.LOGD(TAG, "JSON: " + jobject.toString());
                // The full JSON object, including any question data, is stored as the form's JSON
                // and not only the three fields read below.
                json = jobject.toString();
                Form itsForm = new Form();

                itsForm.setFormId(Integer.parseInt(response.getJSONObject(len).getString("form_id")));
                itsForm.setFormName(response.getJSONObject(len).getString("name"));
                itsForm.setFormDescription(response.getJSONObject(len).getString("description"));
                itsForm.setFormJson(json);
                // Every downloaded form is stored as version 1.
                itsForm.setVersion(1);
                long rowid = mDatabase.insertForm(itsForm);
                LogUtils.LOGD(TAG, Long.toString(rowid));

            } catch (JSONException e) {
                // A JSONException, such as a missing "name", skips only that entry. The loop
                // carries on with the next one.
                LogUtils.LOGE(TAG, e.getMessage());
            }
        }
        LogUtils.LOGD(TAG, "Size: " + mDatabase.getForms().size());
        mDatabase.close();
    }


    /**
     * Turns each customer entry into a Customer row, keeps the smallest and largest customer id
     * seen in PrefUtils, and removes characters from the names before storing. It opens and closes
     * its own database handle, and an empty array stores nothing but still opens and closes it.
     */
    public static void insertCustomerToDb(Context context, JSONArray response) {
        SalesForceDatabase mDatabase = new SalesForceDatabase(context).open();
        LogUtils.LOGD(TAG, "Cust Length: " + response.length());
        if (response.length() > 0) {
            for (int len = 0; len < response.length(); len++) {
                try {
                    String customername, contactname, owner, postaddr, phone, email, town, proposedsol, comment, competition, building, street,currsol,type,category;
                    String krapin,krapinattchment,businessno,businessattachment,nextkin,docid,doctype,certincorporation,certattachment;
                    // Every detail field starts as "", so an entry without a "detail" object is
                    // still stored, with empty contact, address and document fields.
                    customername = contactname = owner = postaddr = phone = email = town = building = street = currsol = proposedsol = comment = competition = category = type = nextkin = "";
                    certincorporation = krapin = krapinattchment = certattachment = businessno = businessattachment = docid = doctype = "";
                    // optJSONObject returns null when "detail" is missing or not an object. When
                    // it is present, every key read below must exist, or the JSONException skips
                    // the whole customer.
                    if(response.getJSONObject(len).optJSONObject("detail") != null) {

                        customername = response.getJSONObject(len).getString("customername");
                        contactname = response.getJSONObject(len).getJSONObject("detail").getString("contact");
                        owner = response.getJSONObject(len).getJSONObject("detail").getString("owner");
                        town = response.getJSONObject(len).getJSONObject("detail").getString("town");
                        postaddr = response.getJSONObject(len).getJSONObject("detail").getString("postaddr");
                        building = response.getJSONObject(len).getJSONObject("detail").getString("building");
                        street = response.getJSONObject(len).getJSONObject("detail").getString("street");
                        email = response.getJSONObject(len).getJSONObject("detail").getString("email");
                        phone = response.getJSONObject(len).getJSONObject("detail").getString("phone");
                        category = response.getJSONObject(len).getJSONObject("detail").getString("category");
                        type = response.getJSONObject(len).getJSONObject("detail").getString("type");
                        currsol = response.getJSONObject(len).getJSONObject("detail").getString("currentsol");
                        competition = response.getJSONObject(len).getJSONObject("detail").getString("competition");
                        proposedsol = response.getJSONObject(len).getJSONObject("detail").getString("proposedsol");
                        comment = response.getJSONObject(len).getJSONObject("detail").getString("comment");
                        docid = response.getJSONObject(len).getJSONObject("detail").getString("docid");
                        doctype = response.getJSONObject(len).getJSONObject("detail").getString("doctype");
                        krapin = response.getJSONObject(len).getJSONObject("detail").getString("krapin");
                        krapinattchment = response.getJSONObject(len).getJSONObject("detail").getString("krapinattachment");
                        certincorporation = response.getJSONObject(len).getJSONObject("detail").getString("certofincorporation");
                        certattachment = response.getJSONObject(len).getJSONObject("detail").getString("certattachment");
                        businessno = response.getJSONObject(len).getJSONObject("detail").getString("businessno");
                        businessattachment = response.getJSONObject(len).getJSONObject("detail").getString("businessnoattachment");
                        nextkin = response.getJSONObject(len).getJSONObject("detail").getString("nextkin");
                    }

                    Customer itsCustomer = new Customer();
                    // The id arrives as a string. A non-numeric id throws NumberFormatException,
                    // which the general catch at the end of the loop logs before moving on.
                    int cid = Integer.parseInt(response.getJSONObject(len).getString("id"));
                    // The stored maximum only rises. For example, a stored maximum of 300 and an
                    // id of 500 raise it to 500, while a later id of 420 leaves it at 500.
                    if (PrefUtils.getMaxCustomerId(context) < cid) {
                        PrefUtils.setMaxCustomerId(context, cid);
                    }

                    // A stored minimum of 0 is treated as unset. With ids 500 and then 420, the
                    // first sets the minimum to 500 and the check below lowers it to 420.
                    if (PrefUtils.getMinCustomerId(context) == 0) {
                        PrefUtils.setMinCustomerId(context, cid);
                    }

                    if (PrefUtils.getMinCustomerId(context) > cid) {
                        PrefUtils.setMinCustomerId(context, cid);
                    }

                    // Only letters, digits and spaces are kept. "O'Neil & Sons" becomes "ONeil
                    // Sons", keeping both spaces around the removed ampersand.
                    customername = customername.replaceAll("[^a-zA-Z0-9 ]", "");
                    itsCustomer.setId(cid);
                    customername = customername.replaceAll("[^a-zA-Z0-9 ]", "");
                    contactname = contactname.replaceAll("[^a-zA-Z0-9 ]", "");
                    itsCustomer.setCustomername(customername);
                    itsCustomer.setOwner(owner);
                    itsCustomer.setContactname(contactname);
                    itsCustomer.setBuilding(building);
                    itsCustomer.setStreet(street);
                    itsCustomer.setPostaladdress(postaddr);
                    itsCustomer.setPhone(phone);
                    itsCustomer.setTown(town);
                    itsCustomer.setEmail(email);
                    itsCustomer.setBusinesscategory(category);
                    itsCustomer.setBusinesstype(type);
                    // assignedto, location and url are read from the top level of the entry, not
                    // from "detail", so they are required even when "detail" is absent.
                    itsCustomer.setAssignedto(response.getJSONObject(len).getString("assignedto"));
                    itsCustomer.setLocation(response.getJSONObject(len).getString("location"));
                    itsCustomer.setUrl(response.getJSONObject(len).getString("url"));
                    itsCustomer.setCurrentsol(currsol);
                    itsCustomer.setComment(comment);
                    itsCustomer.setProposedsol(proposedsol);
                    itsCustomer.setCompetition(competition);
                    // Type 1 marks customers that come from the server or the profiling flow.
                    // insertLeadCustomerIntoDb uses type 2 for customers it derives from leads.
                    itsCustomer.setType(1);
                    itsCustomer.setDocid(docid);
                    itsCustomer.setDocumenttype(doctype);
                    itsCustomer.setKrapin(krapin);
                    itsCustomer.setKrapinattachment(krapinattchment);
                    itsCustomer.setCert(certincorporation);
                    itsCustomer.setCertattachment(certattachment);
                    itsCustomer.setBusinessno(businessno);
                    itsCustomer.setBusinessattachment(businessattachment);
                    itsCustomer.setNextkin(nextkin);
                    mDatabase.insertCustomer(itsCustomer);
                } catch (JSONException ex) {
                    // A missing key in this entry skips it without affecting the others.
                    LogUtils.LOGE(TAG, "Cust: " + ex.getMessage());
                }catch (Exception e) {
                    LogUtils.LOGD(TAG, e.getMessage());
                }
            }
        }
        mDatabase.close();
    }



    /**
     * Stores each lead entry through the caller's open database handle, which stays open
     * afterwards. Every key read below is required, so a JSONException from any missing key skips
     * that lead only.
     */
    public static void insertSaleLeadToDb(SalesForceDatabase db, JSONArray response) {
        for (int len = 0; len < response.length(); len++) {
            try {
                SaleLead itsSaleLead = new SaleLead();
                itsSaleLead.setId(Integer.parseInt(response.getJSONObject(len).getString("lead_id")));
                itsSaleLead.setCustomerid(response.getJSONObject(len).getString("customerid"));
                itsSaleLead.setCustomername(response.getJSONObject(len).getString("customername"));
                itsSaleLead.setBusinessname(response.getJSONObject(len).getString("businessname"));
                itsSaleLead.setAssignedto(response.getJSONObject(len).getString("assignedto"));
                itsSaleLead.setLocation(response.getJSONObject(len).getString("location"));
                itsSaleLead.setCreatedate(response.getJSONObject(len).getString("createdate"));
                itsSaleLead.setDoctype(response.getJSONObject(len).getString("doctype"));
                itsSaleLead.setDocnumber(response.getJSONObject(len).getString("docnumber"));
                itsSaleLead.setEmail(response.getJSONObject(len).getString("email"));
                itsSaleLead.setPhone(response.getJSONObject(len).getString("phone"));
                itsSaleLead.setStatus(response.getJSONObject(len).getString("status"));
                itsSaleLead.setLocation(response.getJSONObject(len).getString("location"));
                itsSaleLead.setComments(response.getJSONObject(len).getString("comments"));
                itsSaleLead.setLeadtype(response.getJSONObject(len).getString("leadtype"));

                // The row id returned by insertLead is only logged, together with the customer
                // name, for tracing.
                long rowid = db.insertLead(itsSaleLead);
                LogUtils.LOGD(TAG, "Lead:" + rowid + " " + itsSaleLead.getCustomername());
            } catch (JSONException e) {
                // A failed entry is logged and the loop goes on, so one bad lead does not block
                // the others.
                LogUtils.LOGE(TAG, e.getMessage());
            }
        }
    }


    /*Copy lead customer details into customer*/
    public static void insertLeadCustomerIntoDb(Context context) {
        // Creates a type 2 Customer for each stored lead whose customer id has no customer row
        // yet. The name comes from the lead, the assignee and location come from the stored user,
        // and the url is "na". It opens and closes its own handle.
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        User itsuser = db.getUser();
        List<SaleLead> leadList = db.getAllLeads();
        LogUtils.LOGD(TAG, "Leads: " + leadList.size());
        int size = leadList.size();
        if (size > 0) {
            for (int len = 0; len < size; len++) {
                try {

                    SaleLead saleLead = leadList.get(len);
                    String phone = "";
                    String assignedTo = "";
                    String region = "";

                    // The lead's customer id is stored as text and parsed here. It is the key used
                    // for both the lookup and the new row.
                    int customerid = Integer.parseInt(saleLead.getCustomerid());
                    /*Only add the lead's customer if it is not stored yet*/
                    Customer cust = db.getCustomerById(customerid);
                    // A customer already stored, for example by insertCustomerToDb in the same
                    // download, is left as it is. This stops leads from overwriting richer server
                    // data.
                    if (cust == null) {
                        String customerName = saleLead.getCustomername();
                        phone = saleLead.getPhone();
                        // The assignee and location come from the logged-in user rather than the
                        // lead, so every derived customer carries the current user's name and
                        // region.
                        assignedTo = itsuser.getFirstName() + " " + itsuser.getLastName();
                        region = itsuser.getRegion();
                        Customer itsCustomer = new Customer();
                        itsCustomer.setId(customerid);
                        customerName = customerName.replaceAll("[^a-zA-Z0-9 ]", "");
                        itsCustomer.setCustomername(customerName);
                        itsCustomer.setPhone(phone);
                        itsCustomer.setAssignedto(assignedTo);
                        itsCustomer.setLocation(region);
                        itsCustomer.setEmail(saleLead.getEmail());
                        itsCustomer.setUrl("na");
                        itsCustomer.setType(2);
                        long rowid = db.insertCustomer(itsCustomer);
                        LogUtils.LOGD(TAG, "Cust:" + rowid + " " + customerName);
                    } else {
                        LogUtils.LOGD(TAG, "Cust:" + customerid + " exists");
                    }
                } catch (SQLException e) {
                    // Only SQLException is caught, so a failed insert is logged and the next lead
                    // is tried.
                    LogUtils.LOGD(TAG, e.getMessage());
                }
            }
        }
        db.close();
    }

    /**
     * Builds or updates a customer from the answers held in the temp table. A fixed question id
     * selects which answer fills which field. The current customer id in PrefUtils is tried first,
     * then a match by customer name, and only then a new row with a random id. The chosen or
     * created id is written back to PrefUtils on the last two paths.
     */
    public static void insertProfiledCustomerIntoDb(Context context) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();


        String customername, contactname, postaddr, phone, email, town, assignedto, currentsol, comment, competition, proposedsol,region, building, street;
        String krapin,krapinattchment,businessno,businessattachment,docid,doctype,certincorporation,certattachment;
        // The document-registration fields are never read from the answers, so every path below
        // writes them as empty strings.
        krapin = krapinattchment = certincorporation = certattachment = businessno = businessattachment = docid = doctype = "";
        customername = contactname = postaddr = phone = email = town = assignedto = currentsol = comment = competition = proposedsol = building = street = region = "";
        String businesscategory = "";
        String businesstype = "";
        User itsuser = db.getUser();
        // The assignee and region always come from the stored user, not from the answers.
        assignedto = itsuser.getFirstName() + " " + itsuser.getLastName();
        region = itsuser.getRegion();
        // The answers are read in the order getTemp returns them, and a later answer for the same
        // question id replaces an earlier one.
        List<Answer> itslist = db.getTemp();
        int count = itslist.size();
        for (int len = 0; len < count; len++) {
            Answer a = itslist.get(len);
            LogUtils.LOGD(TAG, itslist.get(len).getQuestionId() + ":" + itslist.get(len).getAnswer());
            // Each check is separate, not an else-if chain, so every answer is tested against
            // every question id.
            if (a.getQuestionId() == 231490) {
                customername = a.getAnswer();
            }
            if (a.getQuestionId() == 231500) {
                contactname = a.getAnswer();
            }
            if (a.getQuestionId() == 231520) {
                town = a.getAnswer();
            }
            if(a.getQuestionId() == 231515) {
                building = a.getAnswer();
            }
            if(a.getQuestionId() == 231518) {
                street = a.getAnswer();
            }
            if(a.getQuestionId() == 231512) {
                postaddr = a.getAnswer();
            }

            if (a.getQuestionId() == 231505) {
                phone = a.getAnswer();
            }
            if (a.getQuestionId() == 231560) {
                email = a.getAnswer();
            }
            if (a.getQuestionId() == 231590) { //QUESTION_BUSINESS CATEGORY
                businesscategory = a.getAnswer();
            }

            if (a.getQuestionId() == 231590) {
                businesscategory = a.getAnswer();
            }

            if(a.getQuestionId() == 231591 ||
                    a.getQuestionId() == 231592 ||
                    a.getQuestionId() == 231593 ||
                    a.getQuestionId() == 231594 ||
                    a.getQuestionId() == 231596 ||
                    a.getQuestionId() == 231597 ||
                    a.getQuestionId() == 231598 ||
                    a.getQuestionId() == 231599 ||
                    a.getQuestionId() == 231599 ||
                    a.getQuestionId() == 231600 ||
                    a.getQuestionId() == 231601 ||
                    a.getQuestionId() == 231602) {
                String answer = a.getAnswer();
                // Only a non-empty answer from this group sets the business type, so the last
                // non-empty one wins, and blank answers in the group do not clear it.
                if(answer.length() > 0) {
                    businesstype = a.getAnswer();
                }
            }

            if(a.getQuestionId() == 231570) {
                docid = a.getAnswer();
            }

            if(a.getQuestionId() == 231565) {
                doctype = a.getAnswer();
            }

            if (a.getQuestionId() == 231720) {
                currentsol = a.getAnswer();
            }
            if (a.getQuestionId() == 231730) {
                competition = a.getAnswer();
            }
            if (a.getQuestionId() == 231735) {
                proposedsol = a.getAnswer();
            }
            if (a.getQuestionId() == 231740) {
                comment = a.getAnswer();
            }

        }

        // The current customer id set by an earlier profile or lookup decides the first branch. A
        // matching row is updated in place and keeps its id.
        int customerid = PrefUtils.getCustomerId(context);
        if (db.getCustomerById(customerid) != null) {
            Customer itsCustomer = db.getCustomerById(customerid);
            customername = customername.replaceAll("[^a-zA-Z0-9 ]", "");
            contactname = contactname.replaceAll("[^a-zA-Z0-9 ]", "");
            itsCustomer.setCustomername(customername);
            itsCustomer.setOwner(contactname);
            itsCustomer.setContactname(contactname);
            itsCustomer.setTown(town);
            itsCustomer.setBuilding(building);
            itsCustomer.setPostaladdress(postaddr);
            itsCustomer.setEmail(email);
            itsCustomer.setPhone(phone);
            itsCustomer.setAssignedto(assignedto);
            itsCustomer.setLocation(region);
            itsCustomer.setType(1);
            itsCustomer.setCurrentsol(currentsol);
            itsCustomer.setCompetition(competition);
            itsCustomer.setProposedsol(proposedsol);
            itsCustomer.setComment(comment);
            itsCustomer.setStreet(street);

            itsCustomer.setBusinesscategory(businesscategory);
            itsCustomer.setBusinesstype(businesstype);
            itsCustomer.setDocid(docid);
            itsCustomer.setDocumenttype(doctype);

            itsCustomer.setKrapin(krapin);
            itsCustomer.setKrapinattachment(krapinattchment);
            itsCustomer.setCert(certincorporation);
            itsCustomer.setCertattachment(certattachment);
            itsCustomer.setBusinessno(businessno);
            itsCustomer.setBusinessattachment(businessattachment);
            db.updateCustomer(itsCustomer);
        } else if (db.getCustomerByName(customername) != null) {
            // A customer found by name is updated, and its id becomes the current customer id, so
            // the next call takes the first branch.
            Customer itsCustomer = db.getCustomerByName(customername);
            customername = customername.replaceAll("[^a-zA-Z0-9 ]", "");
            contactname = contactname.replaceAll("[^a-zA-Z0-9 ]", "");
            itsCustomer.setCustomername(customername);
            itsCustomer.setOwner(contactname);
            itsCustomer.setContactname(contactname);
            itsCustomer.setTown(town);
            itsCustomer.setBuilding(building);
            itsCustomer.setPostaladdress(postaddr);
            itsCustomer.setEmail(email);
            itsCustomer.setPhone(phone);
            itsCustomer.setAssignedto(assignedto);
            itsCustomer.setLocation(region);
            itsCustomer.setType(1);
            itsCustomer.setCurrentsol(currentsol);
            itsCustomer.setCompetition(competition);
            itsCustomer.setProposedsol(proposedsol);
            itsCustomer.setComment(comment);
            itsCustomer.setStreet(street);
            itsCustomer.setBusinesscategory(businesscategory);
            itsCustomer.setBusinesstype(businesstype);
            itsCustomer.setDocid(docid);
            itsCustomer.setDocumenttype(doctype);

            itsCustomer.setKrapin(krapin);
            itsCustomer.setKrapinattachment(krapinattchment);
            itsCustomer.setCert(certincorporation);
            itsCustomer.setCertattachment(certattachment);
            itsCustomer.setBusinessno(businessno);
            itsCustomer.setBusinessattachment(businessattachment);
            db.updateCustomer(itsCustomer);
            PrefUtils.setCustomerId(context, itsCustomer.getId());

            LogUtils.LOGD(TAG, "Customer Exists" + customername + " in dB");
        } else {
            try {
                // Eight random digits always fit in an int. Leading zeros are dropped by the
                // parse, so "00012345" gives id 12345.
                String rand = RandomStringUtils.randomNumeric(8);
                int cid = Integer.parseInt(rand);
                Customer itsCustomer = new Customer();
                itsCustomer.setId(cid);
                customername = customername.replaceAll("[^a-zA-Z0-9 ]", "");
                contactname = contactname.replaceAll("[^a-zA-Z0-9 ]", "");
                itsCustomer.setCustomername(customername);
                itsCustomer.setOwner(contactname);
                itsCustomer.setContactname(contactname);
                itsCustomer.setTown(town);
                itsCustomer.setBuilding(building);
                itsCustomer.setPostaladdress(postaddr);
                itsCustomer.setEmail(email);
                itsCustomer.setPhone(phone);
                itsCustomer.setAssignedto(assignedto);
                itsCustomer.setLocation(region);
                itsCustomer.setType(1);
                itsCustomer.setCurrentsol(currentsol);
                itsCustomer.setCompetition(competition);
                itsCustomer.setProposedsol(proposedsol);
                itsCustomer.setComment(comment);
                itsCustomer.setStreet(street);

                itsCustomer.setBusinesscategory(businesscategory);
                itsCustomer.setBusinesstype(businesstype);
                itsCustomer.setDocid(docid);
                itsCustomer.setDocumenttype(doctype);

                itsCustomer.setKrapin(krapin);
                itsCustomer.setKrapinattachment(krapinattchment);
                itsCustomer.setCert(certincorporation);
                itsCustomer.setCertattachment(certattachment);
                itsCustomer.setBusinessno(businessno);
                itsCustomer.setBusinessattachment(businessattachment);

                db.insertCustomer(itsCustomer);
                LogUtils.LOGD(TAG, "Inserting "+ itsCustomer.getBusinesstype() + " in dB");
                // The new id becomes the current customer id, so later profiling updates this row
                // instead of inserting another one.
                PrefUtils.setCustomerId(context, cid);
            } catch (SQLException ex) {
                // A failed insert is only logged. The current customer id is then left at its
                // previous value, because the line above is skipped.
                LogUtils.LOGE(TAG, ex.getMessage());
            }
        }

        db.close();
    }

    /**
     * Uploads every stored document in order and stops at the first failure. Each document the
     * server accepts has its row and its file deleted. It returns the last response text, "OK"
     * when there are no documents, "" when there is no stored user, or the exception message that
     * stopped the loop.
     */
    public static String doDocumentUpload(Context context) {
        String resultText = "";
        String uploadUrl = Constants.DOCS_URL;
        String token = AccountUtils.getAuthToken(context);
        SalesForceDatabase mDatabase = new SalesForceDatabase(context);
        mDatabase.open();
        User user = mDatabase.getUser();
        if (user == null) {
            resultText = "";
        } else {
            /*Get all files*/
            List<Document> itslist = mDatabase.getAllDocument();
            List<String> fileNames = new ArrayList<String>();
            String orderType = "first";
            LogUtils.LOGD(TAG, "doDocumentUpload: " + itslist.size());
            // The index of the final document is fixed before the loop. With three documents the
            // order types sent are "first", "first", "last", and with a single document it is
            // "last".
            int lastFile = itslist.size() - 1;
            /*Mark the last document so the server knows the upload is complete*/
            if (itslist.size() != 0) {
                /*Upload each document to the server*/
                for (int j = 0; j < itslist.size(); j++) {
                    if (j == lastFile) {
                        orderType = "last";
                    }

                    Document document = itslist.get(j);

                    try {
                        AnalyticsManager.sendEvent("Offline Upload", "request", user.getLoginName() + " | Document:" + document.getName());
                        LogUtils.LOGD(TAG, "Document: " + document.getName());
                        String filename = document.getFilepath();
                        LogUtils.LOGD(TAG, "File Path: " + document.getFilepath());
                        // The extension is the text after the last dot of the file path. A path
                        // without a dot gives "".
                        String ext = org.apache.commons.lang3.StringUtils.substringAfterLast(filename, ".");
                        LogUtils.LOGD(TAG, "Extension: " + ext);
                        fileNames.add(filename);

                        // Each call sends the file together with its name, the user id, the auth
                        // token, the order type and the extension. Its response text becomes the
                        // method's result.
                        resultText = HttpUtil.uploadFile(context, document.getFilepath(),
                                uploadUrl, document.getName(), "" + user.getUserId(), token, orderType, ext);
                        LogUtils.LOGD(TAG, " doDocumentUpload response: " + resultText);
                        /*Check whether the response is as expected*/
                        if (resultText.equals("OK")) {
                            AnalyticsManager.sendEvent("Offline Upload", "success", user.getLoginName() + " | Document:" + document.getName());
                            // The row is deleted through the content resolver and the file from
                            // storage only after an "OK" reply, so failed documents stay queued
                            // for the next call.
                            context.getContentResolver().delete(SalesForceContract.Docs.buildDocUri(document.getId() + ""), null, null);
                            FileUtils.deleteFile(context, document.getFilepath());
                        } else {
                            AnalyticsManager.sendEvent("Offline Upload", "failure", user.getLoginName() + " | Document:" + document.getName() + " | " + resultText);
                            // Stopping here means the documents after a rejected one are not sent
                            // in this call, and the rejection text is what gets returned.
                            break;
                        }
                    } catch (Exception e) {
                        resultText = e.getMessage();
                        LogUtils.LOGD(TAG, e.getMessage(), e);
                        AnalyticsManager.sendEvent("Offline Upload", "exception", user.getLoginName() + " | Document:" + document.getName() + " | " + e.getMessage());
                        // An exception also ends the loop. Its message replaces any earlier "OK"
                        // as the result.
                        break;
                    }
                }
            } else {
                // An empty queue counts as success.
                resultText = "OK";
            }
        }
        mDatabase.close();
        return resultText;
    }

    /*Upload all offline forms*/
    public static String doOfflineUpload(Context context) {
        // Posts each queued offline form to the upload URL and treats a reply as accepted by
        // keyword. Accepted forms are deleted and trigger a manual sync. A toast shows each reply.
        // The result is the last reply or exception message, "" when no forms are queued, or an
        // error text when there is no stored user.
        final String url = Constants.UPLOAD_URL;
        String resultText = "";
        // Both checkbox values are reset to -1 before any upload starts, whatever the outcome.
        PrefUtils.setCheckboxIndex(context, -1);
        PrefUtils.setCheckboxStatus(context, -1);
        /*Get user from db and create Params*/
        Map<String, String> param = new HashMap<String, String>();
        SalesForceDatabase mDatabase = new SalesForceDatabase(context);
        mDatabase.open();
        User user = mDatabase.getUser();
        if (user == null) {
            resultText = "Error: user is null.";
        } else {
            /*Get all files*/
            List<OfflineForm> offlineForms = mDatabase.getJsonFiles();

            LogUtils.LOGD(TAG, "doOfflineUpload: " + offlineForms.size());
            /*Upload each offline form*/
            boolean filesDeleted = false;
            for (int j = 0; j < offlineForms.size(); j++) {
                OfflineForm itemForm = offlineForms.get(j);

                String jsonData = itemForm.getJson();
                LogUtils.LOGD(TAG, "doOfflineUpload JSON: " + jsonData);
                // One map is reused for every form. Both keys are overwritten on each pass, so no
                // value from the previous form is sent.
                param.put("json_data", jsonData);
                param.put("user_id", String.valueOf(user.getUserId()));
                try {
                    AnalyticsManager.sendEvent("Offline Upload", "request", user.getLoginName() + " | Form:" + itemForm.getId());
                    String urlParameters = StringUtils.createQueryStringForParameters(param);
                    // The parameters are form-encoded into a single string and sent as the POST
                    // body.
                    resultText = HttpUtil.doHttpPost(context, url, urlParameters);
                    // An empty response, or none when the request failed, is replaced with a message
                    // that matches no success keyword, so the checks below and the toast always have
                    // text.
                    if (TextUtils.isEmpty(resultText)) {
                        resultText = "No response received.";
                    }
                    LogUtils.LOGD(TAG, " doOfflineUpload response: " + resultText);
                    // Success is recognised by keywords anywhere in the lowercased response. A
                    // response containing one of them counts as accepted, and the form is removed,
                    // unless it tells of a failure or of a record not found.
                    String reply = resultText.toLowerCase();
                    // For example, "Record submitted" contains "submit" and is accepted. "Customer
                    // not found" matches "not found" and is rejected, even though it also contains
                    // "found". "Upload failed" is rejected for "fail".
                    if (reply.contains("fail") || reply.contains("not found") ||
                            !(reply.contains("success") ||
                            reply.contains("clocked") || reply.contains("exists") ||
                            reply.contains("submit") || reply.contains("found"))) {
                        AnalyticsManager.sendEvent("Offline Upload", "failure", user.getLoginName() + " | Form:" + itemForm.getId() + " | " + resultText);
                    } else {
                        // Marks that at least one form was accepted in this call. The cleanup
                        // after the loop needs this before it clears the tables.
                        filesDeleted = true;
                        AnalyticsManager.sendEvent("Offline Upload", "success", user.getLoginName() + " | Form:" + itemForm.getId());
                        LogUtils.LOGD(TAG, itemForm.getName() + " uploaded");

                        if (context != null) {
                            /*Delete from offlines*/
                            context.getContentResolver().delete(SalesForceContract.Files.buildFileUri(itemForm.getId() + ""), null, null);
                            // The form's file row and its temp rows are removed by the same id. A
                            // rejected form keeps both and is sent again on the next call.
                            context.getContentResolver().delete(SalesForceContract.Temp.buildTempUri(itemForm.getId() + ""), null, null);
                            // A manual sync is requested after each accepted form.
                            SyncHelper.requestManualSync(AccountUtils.getSyncAccount(context, user.getLoginName()), true);
                        } else {
                            LogUtils.LOGD(TAG, "doOfflineUpload.. Not done db functions. Context is null.");
                        }
                    }


                    /*Show a toast message for all api responses.*/
                    if (context != null) {
                        final String fresponse = resultText;
                        // The toast is posted to the main thread's looper, so it can be shown when
                        // this method runs on a background thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, fresponse, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    AnalyticsManager.sendEvent("Offline Upload", "exception", user.getLoginName() + " | Form:" + itemForm.getId() + " | " + e.getMessage());
                    LogUtils.LOGE(TAG, e.getMessage(), e);
                    // An exception for one form is recorded as the result, and the loop goes on
                    // with the next form instead of stopping.
                    resultText = e.getMessage();
                }
            }

            // Once every form has been accepted, the app cache and every document, temp and file
            // row are cleared. A form still queued keeps them all.
            if (filesDeleted && mDatabase.getJsonFiles().isEmpty()) {
                FileUtils.clearAppCache(context);
                context.getContentResolver().delete(SalesForceContract.Docs.buildDocsUri(), null, null);
                context.getContentResolver().delete(SalesForceContract.Temp.buildTempUri(), null, null);
                context.getContentResolver().delete(SalesForceContract.Files.buildFilesUri(), null, null);
            }
        }
        mDatabase.close();
        LogUtils.LOGD(TAG, resultText);
        // Only the last form's reply or error is returned, so an early failure can be hidden by a
        // later success.
        return resultText;
    }

    /**
     * Fetches leads newer than the last stored lead id and adds them to the local table without
     * clearing it. It returns "OK", "Error" when there is no stored user, or the exception
     * message.
     */
    public static String downloadLead(Context context) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        User itsUser = db.getUser();
        // Without a stored user all three values are "", and the empty user id selects the error
        // branch below.
        String user_id = itsUser == null ? "" : Integer.toString(itsUser.getUserId());
        String token = itsUser == null ? "" : itsUser.getAccessToken();
        String fullname = itsUser == null ? "" : itsUser.getFirstName() + " " + itsUser.getLastName();

        LogUtils.LOGD(TAG, "Downloading leads");
        /*Query from the last stored lead id*/
        String result = "";
        if (TextUtils.isEmpty(user_id)) {
            LogUtils.LOGE(TAG, "downloadLead: User is null.");
            result = "Error";
            db.close();
        } else {
            // The last stored lead id is sent, so the server is asked only for leads after it and
            // each call appends to what is already stored.
            int lead_id = db.getLastSaleLead();
            String itsUrl = Constants.LEADS_URL + "?user_id=" + user_id + "&lead_id=" + lead_id + "&token=" + token;
            LogUtils.LOGD(TAG, Constants.LEADS_URL + "?user_id=" + user_id + "&lead_id=" + lead_id);
            try {
                String json = HttpUtil.doHttpGet(context, itsUrl, null);


                final JSONObject jObj = new JSONObject(json);

                JSONArray leadJsonArray = jObj.getJSONArray("leads");
                /*Store contents of Json in local db*/

                insertSaleLeadToDb(db, leadJsonArray);
                // Observers of the leads URI are told to reload, because the inserts went through
                // the database directly rather than the content provider.
                context.getContentResolver().notifyChange(SalesForceContract.Leads.CONTENT_URI, null);
                result = "OK";

            } catch (JSONException ex) {
                AnalyticsManager.sendEvent("DataUtil", " jsonexception", fullname + " | downloadLead | " + ex.getMessage());
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
                // Any exception, JSON or not, becomes the result. The handle is then closed below
                // on every path of this branch.
                result = ex.getMessage();
            } catch (Exception e) {
                AnalyticsManager.sendEvent("Offline Upload", "exception", fullname + " | downloadLead | " + e.getMessage());
                LogUtils.LOGE(TAG, e.getMessage(), e);
                result = e.getMessage();
            }
            db.close();
        }
        return result;
    }


    /**
     * Fetches sale reports newer than the last stored sale id and appends them to the local table.
     * It returns "OK", "Error" when there is no stored user, or a JSON error message; other
     * exceptions reach the caller.
     */
    public static String downloadReport(Context context) {
        LogUtils.LOGD(TAG, "Downloading report");
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        User itsUser = db.getUser();
        String user_id = itsUser == null ? "" : Integer.toString(itsUser.getUserId());
        String token = itsUser == null ? "" : itsUser.getAccessToken();
        String fullname = itsUser == null ? "" : itsUser.getFirstName() + " " + itsUser.getLastName();
        /*Query from the last stored sale id*/
        String result = "";
        if (TextUtils.isEmpty(user_id)) {
            LogUtils.LOGE(TAG, "downloadReport: User is null.");
            result = "Error";
            db.close();
        } else {
            // As with leads, the last stored sale id is sent, so only newer reports are requested.
            int sale_id = db.getLastSaleReport();
            String itsUrl = Constants.REPORT_URL + "?user_id=" + user_id + "&sale_id=" + sale_id + "&token=" + token;
            LogUtils.LOGD(TAG, Constants.REPORT_URL + "?user_id=" + user_id + "&sale_id=" + sale_id);


            try {

                final String json = HttpUtil.doHttpGet(context, itsUrl, null);
                LogUtils.LOGD(TAG, "Result: " + json);
                final JSONObject jObj = new JSONObject(json);
                JSONArray reportJsonArray = jObj.getJSONArray("report");
                /*Store contents of Json in local db*/

                insertSaleReportToDb(db, reportJsonArray);
                // Observers of the reports URI are notified so that lists showing reports can
                // refresh.
                context.getContentResolver().notifyChange(SalesForceContract.Reports.CONTENT_URI, null);
                result = "OK";
            } catch (JSONException ex) {
                AnalyticsManager.sendEvent("Offline Upload", "exception", fullname + " | downloadReport | " + ex.getMessage());
                LogUtils.LOGE(TAG, ex.getMessage(), ex);
                result = ex.getMessage();
            }

            // The handle is closed here after success or a JSON error.
            db.close();
        }
        return result;
    }

    /**
     * Stores each report entry through the caller's handle, converting the sale date to the
     * four-digit-year, month, day form. Name, product, method and amount are read from the nested
     * "details" object.
     */
    public static void insertSaleReportToDb(SalesForceDatabase db, JSONArray response) {
        for (int len = 0; len < response.length(); len++) {
            try {

                SaleReport itsSaleReport = new SaleReport();
                itsSaleReport.setId(Integer.parseInt(response.getJSONObject(len).getString("id")));


                /*Convert the sale date to yyyy-MM-dd*/
                String ds = org.apache.commons.lang3.StringUtils.substringBefore(response.getJSONObject(len).getString("saledate"), " ");
                // Only the text before the first space of "saledate" is parsed, so any time part
                // is dropped. The remaining text must be a two-digit day, an English month
                // abbreviation and a two-digit year, separated by hyphens.
                DateFormat df = new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH);
                // Month names are parsed as English abbreviations, whatever the device locale. A
                // two-digit year is placed within 80 years before and 20 years after the current
                // date. A date that does not parse skips only that report.
                Date saleDate = df.parse(ds);
                // The output is year-month-day with a four-digit year. This is the text stored as
                // the sale date, and getAllSaleReport with a start and end date receives dates as
                // strings too.
                DateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
                String dss = dfs.format(saleDate);
                itsSaleReport.setSaledate(dss);

                // A missing "details" object or any of its four keys throws JSONException, and the
                // report is skipped.
                itsSaleReport.setCustomer(response.getJSONObject(len).getJSONObject("details").getString("name"));
                itsSaleReport.setProduct(response.getJSONObject(len).getJSONObject("details").getString("product"));
                itsSaleReport.setMethod(response.getJSONObject(len).getJSONObject("details").getString("method"));
                itsSaleReport.setAmount(response.getJSONObject(len).getJSONObject("details").getString("amount"));

                db.insertSaleReport(itsSaleReport);
            } catch (JSONException exc) {
                // JSON errors and date parse errors are logged separately, and both only skip the
                // current entry.
                LogUtils.LOGE(TAG, exc.getMessage(), exc);
            } catch (ParseException e) {
                LogUtils.LOGE(TAG, e.getMessage(), e);
            }
        }
    }


    /*Delete contents of user table and logout*/
    public static void deleteSession(Context context) {
        // Logs the user out. The auth is invalidated first, then temp answers and the stored user
        // are removed, and the app cache is cleared last. Forms, customers and leads are kept.
        AccountUtils.invalidateAuth(context);
        deleteAllTemp(context);
        deleteUser(context);
        FileUtils.clearAppCache(context);
    }

    /*Delete contents of all tables*/
    public static void deleteAll(Context context) {
        // Temp and customer rows are first deleted through the content provider, and then removed
        // again directly through the database along with every other data table. The stored user
        // is not deleted here.
        context.getContentResolver().delete(SalesForceContract.Temp.buildTempUri(), null, null);
        context.getContentResolver().delete(SalesForceContract.Customers.buildCustomersUri(), null, null);

        SalesForceDatabase db = new SalesForceDatabase(context).open();
        db.deleteForms();
        db.deleteReports();
        db.deleteLeads();
        db.deleteCustomers();
        db.deleteAnswers();
        db.deleteAllTemp();
        db.close();

        FileUtils.clearAppCache(context);
    }


    /*Delete contents of temptable*/
    public static void deleteAllTemp(Context context) {
        // Temp rows are cleared through the content provider and then directly in the database,
        // the same two paths deleteAll uses.
        context.getContentResolver().delete(SalesForceContract.Temp.buildTempUri(), null, null);
        SalesForceDatabase db = new SalesForceDatabase(context);
        db.open();
        db.deleteAllTemp();
        db.close();
    }

    /**
     * Removes only the stored user. Without it, getUser returns whatever the database gives for an
     * empty table, and the upload and download methods check that result for null.
     */
    public static void deleteUser(Context context) {
        SalesForceDatabase db = new SalesForceDatabase(context);
        db.open();
        db.deleteUser();
        db.close();
    }

    /*Get User*/
    public static User getUser(Context context) {
        // Each of these wrappers opens a handle, runs one query and closes it before returning.
        // The returned objects are then used after the handle is gone.
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        User itsuser = db.getUser();
        db.close();
        return itsuser;
    }

    /**
     * Looks up a single customer by id. This is the same lookup insertLeadCustomerIntoDb uses to
     * decide whether a customer exists.
     */
    public static Customer getCustomer(Context context, int cid) {
        SalesForceDatabase db = new SalesForceDatabase(context);
        db.open();
        Customer c =  db.getCustomerById(cid);
        db.close();
        return c;
    }

    /**
     * Returns all temp answers. This is the same list insertProfiledCustomerIntoDb reads to build
     * a customer.
     */
    public static List<Answer> getTemp(Context context) {
        SalesForceDatabase db = new SalesForceDatabase(context);
        db.open();
        List<Answer> temp = db.getTemp();
        db.close();
        return temp;
    }

    public static List<Customer> getAllCustomer(Context context) {
        SalesForceDatabase db = new SalesForceDatabase(context);
        db.open();
        List<Customer> customers = db.getAllCustomer();
        db.close();
        return customers;
    }

    /**
     * Returns the surveys stored for one form id.
     */
    public static List<Survey> getSurveys(Context context, int formid) {
        SalesForceDatabase db = new SalesForceDatabase(context);
        db.open();
        List<Survey> list = db.getSurveys(formid);
        db.close();
        return list;
    }

    public static SaleLead getLead(Context context, int leadid) {
        SalesForceDatabase db = new SalesForceDatabase(context);
        db.open();
        SaleLead lead = db.getSaleLead(leadid);
        db.close();
        return lead;
    }

    public static Form getForm(Context context, int formid) {
        SalesForceDatabase db = new SalesForceDatabase(context);
        db.open();
        Form form = db.getForm(formid);
        db.close();
        return form;
    }

    public static List<Form> getForms(Context context) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        List<Form> forms = db.getForms();
        db.close();
        return forms;
    }

    /*Get All Respondents*/
    public static List<Respondent> getRespondents(Context context) {
        List<Respondent> respondents;
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        respondents = db.fetchRespondents();
        db.close();
        return respondents;
    }

    /**
     * Removes one temp row by id. deleteAllTemp clears them all.
     */
    public static void deleteTemp(Context context, int id) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        db.deleteTemp(id);
        db.close();
    }

    public static void insertTemp(Context context, Answer answer) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        db.insertTemp(answer);
        db.close();
    }

    /**
     * This overload takes a question id and returns the single temp answer the database holds for
     * it.
     */
    public static Answer getTemp(Context context, int qId) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        Answer answer = db.getAnswer(qId);
        db.close();
        return answer;
    }



    /**
     * Looks up a respondent by phone and mobile and returns the first column of the first matching
     * row. It returns -1 when nothing matches.
     */
    public static long getRespondent(Context context, String phone, String mobile) {
        long respondent = -1;
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        Cursor c = db.getSurveyRespondent(phone, mobile);
        // With no rows, moveToFirst is never called and the -1 default is returned. The cursor is
        // closed on both outcomes.
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                respondent = c.getLong(0);
            }
        }
        c.close();
        db.close();
        return respondent;
    }

    public static List<SaleReport> getAllSaleReport(Context context) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        List<SaleReport> reports = db.getAllSaleReport();
        db.close();
        return reports;
    }

    /**
     * The start and end dates are passed on as strings. Stored sale dates use the format written
     * by insertSaleReportToDb.
     */
    public static List<SaleReport> getAllSaleReport(Context context, String startDate, String endDate) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        List<SaleReport> reports = db.getAllSaleReport(startDate, endDate);
        db.close();
        return reports;
    }

    public static void insertForm(Context context, Form form) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        db.insertForm(form);
        db.close();
    }

    /**
     * Passes the form to the database's update and closes the handle afterwards.
     */
    public static void updateForm(Context context, Form form) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        db.updateForm(form);
        db.close();
    }

    public static void updateCustomer(Context context, Customer itsCustomer) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        db.updateCustomer(itsCustomer);
        db.close();
    }

    /**
     * Updates a temp answer, not a row in the answers table. The overload below updates the
     * answers table by question and survey.
     */
    public static void updateAnswer(Context context, Answer itsAnswer) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        db.updateTemp(itsAnswer);
        db.close();
    }

    /**
     * Stores one answer against a question id and survey id, together with the respondent's mobile
     * and phone.
     */
    public static void insertAnswer(Context context, long qId, String answer, long surveyId, String mobile, String phone) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        db.insertAnswer(qId, answer, surveyId, mobile, phone);
        db.close();
    }

    public static void updateAnswer(Context context, long qId, String answer, long surveyId, String mobile, String phone) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        db.updateAnswer(qId, answer, surveyId, mobile, phone);
        db.close();
    }

    /**
     * Stores a survey record for a form and user, with the two identifiers, start and end times
     * and a path. It returns the id the database gives back.
     */
    public static long insertSurvey(Context context, int formId, String ruuid, String muuid, String startTime, String endTime, String path, int userId) {
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        long id = db.insertSurvey(formId, ruuid, muuid, startTime, endTime, path, userId);
        db.close();
        return id;
    }
}
