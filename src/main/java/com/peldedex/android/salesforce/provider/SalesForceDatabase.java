/*
 * Keeps the app's local records in an encrypted SQLCipher database: the signed-in user, queued
 * offline form uploads, forms, survey answers and respondent surveys, customers, documents, sale
 * leads, sale reports and a scratch table of in-progress answers. The constructor registers the
 * helper with DatabaseManager, and open() must run before any data method, because they all work
 * through the db handle that open() stores. Reads share one pattern: query, copy each row into a
 * model object by column position, log and swallow lock or SQL errors, close the cursor, then
 * return what was collected. Writes build ContentValues and return either the new row id or
 * whether any row changed. insertUser and deleteUser also keep the user's id, login name and token
 * in PrefUtils, and getUser falls back on those when the table gives no single row.
 */
package com.peldedex.android.salesforce.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.text.TextUtils;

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
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * One instance wraps one connection obtained through DatabaseManager. Callers are expected to pair
 * open() with close() around a batch of calls; nothing here reopens the handle automatically,
 * except getForm and getAnswer.
 */
public class SalesForceDatabase {

    /**
     * Stays null until open() runs. Every insert, query, update and delete dereferences it, so
     * calling them on a fresh instance throws NullPointerException. This also applies to getForm
     * and getAnswer, whose isOpen() check needs a handle that is already set.
     */
    private SQLiteDatabase db;
    private SQLiteDatabaseHelper sqlHelper;
    /**
     * Used only for PrefUtils lookups, namely the database passphrase and the mirrored user
     * identity, so it has to stay valid for as long as this object is in use.
     */
    final Context context;

    public SalesForceDatabase(final Context context) {
        this.context = context;
        // Fixes the database file name and the version number handed to the helper. Every instance
        // built from any context points at the same file.
        sqlHelper = new SQLiteDatabaseHelper(context,
                "smeapp.db", null,
                3006);
        // open() and close() reach the helper only through DatabaseManager.getInstance(), so this
        // registration has to happen before either of them. It runs again with a new helper each
        // time an instance is constructed.
        DatabaseManager.initializeInstance(sqlHelper);
    }

    public SQLiteDatabaseHelper getSQLiteHelper() {
        return sqlHelper;
    }

    /**
     * Reads the passphrase from PrefUtils on each call, so a changed passphrase takes effect on
     * the next open. An SQLException from opening is not caught here; it goes to the caller.
     * Returning this allows construction and open to be chained in one expression.
     */
    public SalesForceDatabase open() throws SQLException {
        db = DatabaseManager.getInstance().openDatabase(
                PrefUtils.getPassphrase(context));
        return this;
    }

    /**
     * Errors are printed and not rethrown, so close can sit in cleanup code without its own try
     * block. The db field keeps its reference afterwards; only getForm and getAnswer check isOpen
     * and reopen.
     */
    public void close() {
        try {
            DatabaseManager.getInstance().closeDatabase();
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }

    /**
     * Preferences are written before the insert runs, so they hold the new identity even when the
     * insert fails and returns -1. The empty-string concatenation turns the numeric id into the
     * String form that PrefUtils stores and that getUser later parses.
     */
    public long insertUser(final User user) {

        PrefUtils.setUserId(context, "" + user.getUserId());
        PrefUtils.setUsername(context, user.getLoginName());
        PrefUtils.setEmail(context, user.getEmail());
        PrefUtils.setUserToken(context, user.getAccessToken());

        ContentValues initialValues = new ContentValues();
        initialValues.put("user_id", user.getUserId());
        initialValues.put("loginname", user.getLoginName());
        initialValues.put("firstname", user.getFirstName());
        initialValues.put("middlename", user.getMiddleName());
        initialValues.put("lastname", user.getLastName());
        initialValues.put("password", user.getPassword());
        // isactive is stored as the text "1", and getUser turns it back into a boolean by
        // comparing with "1". user_group is always written as "agent", whatever group the User
        // object carries.
        initialValues.put("isactive", "1");
        initialValues.put("email", user.getEmail());
        initialValues.put("phone", user.getPhoneNumber());
        initialValues.put("access_token", user.getAccessToken());
        initialValues.put("user_group", "agent");
        initialValues.put("user_zone", user.getZone());
        initialValues.put("agency", user.getAgency());
        initialValues.put("territory_manager", user.getTerritoryManager());
        initialValues.put("region", user.getRegion());

        // Returns the new row id, or -1 if the row could not be written. Callers that need to know
        // whether the write worked must check for -1.
        return db.insert("tbluser", null, initialValues);
    }

    /**
     * Queues one offline form for upload. uploadstatus and url are stored as given, and
     * getJsonFiles returns them in the same fields.
     */
    public long insertFile(final OfflineForm file) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("filename", file.getName());
        initialValues.put("uid", file.getUId());
        initialValues.put("uploadstatus", file.getUploadStatus());
        initialValues.put("url", file.getUrlParameter());
        initialValues.put("json", file.getJson());

        return db.insert("tblfile", null, initialValues);

    }

    /**
     * Returns every queued file in ascending file_id order, which for an auto-assigned key is the
     * order they were inserted. With no rows, or after a caught error, the list is empty.
     */
    public List<OfflineForm> getJsonFiles() {
        List<OfflineForm> offlineForms = new ArrayList<OfflineForm>();
        Cursor cursor = null;

        try {
            // A null column list returns every column in table order. The reads below therefore
            // depend on that order: position 0 is the id, then filename, uid, uploadstatus, url
            // and json.
            cursor = db.query("tblfile", null, null, null, null, null,
                    "file_id", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Walks rows by absolute position from 0 to count minus 1. This gives the same
                    // sequence as moveToNext, but it makes a count call on each pass.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);

                        OfflineForm file = new OfflineForm();
                        file.setId(cursor.getInt(0));
                        file.setName(cursor.getString(1));
                        file.setUId(cursor.getString(2));
                        file.setUploadStatus(cursor.getInt(3));
                        file.setUrlParameter(cursor.getString(4));
                        file.setJson(cursor.getString(5));
                        offlineForms.add(file);
                    }
                }
            }

        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);

        }
        // The close sits after the try, so it runs after a normal return and after either caught
        // exception.
        if (cursor != null) {
            cursor.close();
        }
        return offlineForms;

    }

    /**
     * Matches on the salelead_id column, which insertLead fills from SaleLead.getId(). Returns
     * true only when at least one row was removed, so an id that is not stored gives false.
     */
    public boolean deleteSaleLead(int lead_id) {
        return db.delete("tblsalelead", "salelead_id=" + lead_id, null) > 0;
    }

    /**
     * Clears the preference copies first. After this, getUser finds neither a table row nor a
     * stored id and returns null. The email saved by insertUser is not cleared here.
     */
    public boolean deleteUser() {
        PrefUtils.setUserId(context, "");
        PrefUtils.setUsername(context, "");
        PrefUtils.setUserToken(context, "");
        return db.delete("tbluser", null, null) > 0;
    }

    /**
     * A null where clause deletes every row. The result is false when the table was already empty,
     * so it does not signal an error.
     */
    public boolean deleteAnswers() {
        return db.delete("tblanswer", null, null) > 0;
    }

    public boolean deleteCustomers() {
        return db.delete("tblcustomer", null, null) > 0;
    }

    public boolean deleteLeads() {
        return db.delete("tblsalelead", null, null) > 0;
    }

    public boolean deleteReports() {
        return db.delete("tblsale", null, null) > 0;
    }

    /**
     * Returns null only when neither the table nor the preferences yield a user. Callers should
     * expect a partly filled User from the fallback path.
     */
    public User getUser() {
        User user = null;
        Cursor cursor = null;
        try {
            // The positions read below assume table column order: user_id, loginname, firstname
            // and so on through region, matching the fifteen columns insertUser writes.
            cursor = db.query("tbluser", null, null, null, null, null, null,
                    null);
            if (cursor != null) {
                // Exactly one row is required. Zero rows, or two rows left by a repeated
                // insertUser without deleteUser, both skip the table and fall through to the
                // preference fallback.
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    user = new User();
                    user.setUserId(cursor.getInt(0));
                    user.setLoginName(cursor.getString(1));
                    user.setFirstName(cursor.getString(2));
                    user.setMiddleName(cursor.getString(3));
                    user.setLastName(cursor.getString(4));
                    user.setPassword(cursor.getString(5));
                    user.setIsActive("1".equals(cursor.getString(6)));
                    user.setEmail(cursor.getString(7));
                    user.setPhoneNumber(cursor.getString(8));
                    user.setAccessToken(cursor.getString(9));
                    user.setUserGroup(cursor.getString(10));
                    user.setZone(cursor.getString(11));
                    user.setAgency(cursor.getString(12));
                    user.setTerritoryManager(cursor.getString(13));
                    user.setRegion(cursor.getString(14));
                }
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }

        // This fallback covers the table being empty or unreadable while PrefUtils still holds an
        // id. The User it builds has only the id and login name set; every other field keeps its
        // default.
        if (user == null) {
            String userId = PrefUtils.getUserId(context);
            if (!TextUtils.isEmpty(userId)) {
                user = new User();
                // The stored id must be numeric text. A value such as "12" parses to 12, while
                // non-numeric text throws NumberFormatException, which is not caught here.
                user.setUserId(Integer.parseInt(userId));
                user.setLoginName(PrefUtils.getUsername(context));
            }
        }

        return user;
    }

    /**
     * Looks up one respondent by id with a DISTINCT query. The id is bound as an argument rather
     * than spliced into the SQL. Returns null when no row matches or an error is caught.
     */
    public Respondent getRespondent(final String respondentId)
            throws SQLException {
        Cursor cursor = null;
        try {
            cursor = db.query(true, "tblrespondent", new String[]{
                    "respondent_id", "name"}, "respondent_id=?",
                    new String[]{String.valueOf(respondentId)}, null, null, null, null);
            if (cursor != null) {

                if (cursor.getCount() > 0) {
                    // Only the first matching row is used. The returned id is the argument passed
                    // in, not a column value, and only the name is read from the cursor.
                    if (cursor.moveToNext()) {
                        Respondent respondent = new Respondent();
                        respondent.setRespondentId(respondentId);
                        respondent.setName(cursor.getString(1));
                        // This early return would skip the shared close below, so the cursor is
                        // closed here first.
                        cursor.close();

                        return respondent;
                    }
                }
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            // Unlike the other handlers, this one logs only the message and does not pass the
            // exception itself.
            LogUtils.LOGE("sqlHelper", sqle.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * insert new answers record
     *
     * @param questionId
     * @param answer     answer
     * @param type       answer type
     * @return
     */
    public long insertAnswer(final long questionId, final String answer,
            final long respondentSurveyId, final String respondentId,
            final String type) {
        // Stores one answer row linked to a question, a respondent and a respondent survey. The
        // return value is the new row id, or -1 on failure.
        ContentValues initialValues = new ContentValues();
        initialValues.put("question_id", questionId);
        initialValues.put("answer", answer);
        initialValues.put("type", type);
        initialValues.put("uploaded", "0"); // 0 for not uploaded
        initialValues.put("respondent_id", respondentId);
        initialValues.put("respondent_survey_id", respondentSurveyId);

        return db.insert("tblanswer", null, initialValues);
    }

    /**
     * update answers record
     *
     * @param questionId
     * @param answer
     * @param respondentSurveyId default is -1
     * @param type               default is null
     * @return
     */
    public boolean updateAnswer(final long questionId, final String answer,
            final long respondentSurveyId, final String respondentId,
            final String type) {
        // Only the answer column is changed. A respondentSurveyId of -1 means no survey filter,
        // and a null type means no type filter.
        ContentValues args = new ContentValues();
        args.put("answer", answer);

        // Builds the where clause from the arguments. For example, question 5, survey -1 and type
        // "text" gives "question_id=5 AND type like ?" bound to "text", which updates that
        // question's answers of that type across all surveys. LIKE makes % and _ in type act as
        // wildcards. Returns true when at least one row changed.
        return db.update(
                "tblanswer",
                args,
                "question_id"
                + "="
                + questionId
                + (respondentSurveyId != -1 ? " AND respondent_survey_id"
                        + "=" + respondentSurveyId : "")
                        + (type != null ? " AND type like ?" : ""),
                type != null ? new String[]{type} : null) > 0;
    }

    /**
     * insert new survey
     *
     * @param surveyId
     * @param formId
     * @param respondentId
     * @param startTime
     * @param endTime
     * @param userId
     * @return
     */
    public long insertSurvey(final int surveyId, final String formId,
            final String respondentId, final String startTime,
            final String endTime, final String uploadTime, final int userId) {
        // Writes one respondent_survey row tying a form and a respondent to start, end and upload
        // times and to a user id. The times are stored as the strings given.
        ContentValues initialValues = new ContentValues();
        initialValues.put("respondent_id", respondentId);
        initialValues.put("form_id", formId);
        initialValues.put("survey_id", surveyId);
        initialValues.put("start_time", startTime);
        initialValues.put("end_time", endTime);
        initialValues.put("user_id", userId);
        initialValues.put("upload_time", uploadTime);

        return db.insert("tblrespondent_survey", null, initialValues);
    }

    /**
     * Runs one getForms query, then one query per form. Each form adds at most its newest survey,
     * so the result has no more entries than there are forms, and it follows the order of
     * getForms.
     */
    public List<Survey> getSurveys() {
        List<Survey> list = new ArrayList<Survey>();
        for (Form form : getForms()) list.addAll(getSurveys(form.getFormId()));
        return list;
    }

    /**
     * get latest survey based on formId
     *
     * @param formId
     * @return
     */
    public List<Survey> getSurveys(int formId) {
        // Despite returning a list, this yields at most one Survey for the form. With no rows, or
        // after a caught error, the list is empty.
        List<Survey> list = new ArrayList<Survey>();
        Cursor cursor = null;

        String[] columns = { "respondent_survey_id", "respondent_id",
                "form_id", "start_time", "end_time" };
        // The form id is turned into text so it can be bound to the placeholder.
        String[] where = { Integer.toString(formId) };
        try {
            // Sorting by respondent_survey_id descending puts the highest id first. For example,
            // ids 4, 9 and 6 give 9, and only that row is read below.
            cursor = db.query("tblrespondent_survey", columns, "form_id=?",
                    where, null, null, "respondent_survey_id desc", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Only the id, respondent and form positions are read. Start and end times are
                    // fetched but not copied into the Survey.
                    cursor.moveToFirst();

                    Survey survey = new Survey();
                    survey.setSurveyId(cursor.getInt(0));
                    survey.setRespondentId(cursor.getString(1));
                    survey.setFormId(cursor.getString(2));
                    list.add(survey);

                }
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the cursor open, so the caller owns it and must close it. The result is null if the
     * query threw a caught exception. Bound values follow the placeholder order: form id first,
     * then respondent id.
     */
    public Cursor getSurveyRespondent(String respondent_id, String formId) {

        Cursor cursor = null;
        String[] columns = { "respondent_survey_id", "respondent_id",
                "form_id" };
        String[] where = { formId, respondent_id };

        try {
            cursor = db.query("tblrespondent_survey", columns,
                    "form_id=? and respondent_id=?", where, null, null, null,
                    null);
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        return cursor;
    }

    /**
     * get all respondents without a parent respondent
     *
     * @return
     */
    public List<Respondent> fetchRespondents() {
        // Top-level respondents are those whose parent_respondent_id equals "0". Rows with any
        // other parent are left out.
        String[] columns = { "respondent_id", "code", "name", "latitude",
                "longitude", "status" };
        String[] where = { "0" };
        List<Respondent> respondentList = new ArrayList<Respondent>();
        Respondent respondent;

        try {
            Cursor c = db.query("tblrespondent", columns,
                    "parent_respondent_id=?", where, null, null, null, null);

            // moveToFirst returns false on an empty result, so the do-while body never runs for
            // zero rows and the list stays empty. Otherwise each row is visited once.
            if (c.moveToFirst()) {
                do {
                    respondent = new Respondent();
                    respondent.setRespondentId(c.getString(0));
                    respondent.setCode(c.getString(1));
                    respondent.setName(c.getString(2));
                    respondent.setLatitude(c.getDouble(3));
                    respondent.setLongitude(c.getDouble(4));
                    respondent.setStatus(c.getInt(5));
                    respondentList.add(respondent);
                } while (c.moveToNext());
            }
            // The close is inside the try, so it is skipped when a caught exception is thrown
            // before this point.
            c.close();
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        return respondentList;
    }

    /**
     * insert new form
     *
     * @param form
     * @return
     */
    public long insertForm(Form form) {
        // The form id, name, description, JSON body and version go in as one row. Returns the row
        // id, or -1 on failure.
        ContentValues initialValues = new ContentValues();
        initialValues.put("form_id", form.getFormId());
        initialValues.put("name", form.getFormName());
        initialValues.put("description", form.getFormDescription());
        initialValues.put("json", form.getFormJson());
        initialValues.put("version", form.getVersion());
        return db.insert("tblform", null, initialValues);
    }

    /**
     * update form
     *
     * @param form
     * @return
     */
    public boolean updateForm(Form form) {
        // Only the JSON body is replaced; name, description and version keep their stored values.
        // The form id is concatenated into the where clause, and the result is false when no row
        // has that id.
        ContentValues args = new ContentValues();
        args.put("json", form.getFormJson());
        return db.update("tblform", args,
                "form_id" + "=" + form.getFormId(), null) > 0;
    }

    /**
     * get form based on formId
     *
     * @param formId
     * @return
     */
    public Form getForm(int formId) {
        // Returns null when no row has this id or a caught error occurs. With several matching
        // rows, only the first is used.
        Cursor cursor = null;
        Form form = null;

        try {
            // Reopens only when a handle already exists but has been closed. On an instance that
            // never called open(), db is null and this check itself throws.
            if (!db.isOpen()) {
                open();
            }
            String[] where = { Integer.toString(formId) };
            cursor = db.query("tblform", null, "form_id=?", where, null, null,
                    null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The positions 0 to 4 match the column order that insertForm fills: form_id,
                    // name, description, json and version.
                    form = new Form();
                    form.setFormId(cursor.getInt(0));
                    form.setFormName(cursor.getString(1));
                    form.setFormDescription(cursor.getString(2));
                    form.setFormJson(cursor.getString(3));
                    form.setVersion(cursor.getInt(4));
                }
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return form;
    }

    /**
     * get all forms
     *
     * @return
     */
    public List<Form> getForms() {
        // Reads every form with no ORDER BY, so the order is whatever SQLite returns. getSurveys()
        // inherits this order.
        List<Form> forms = new ArrayList<Form>();
        Cursor cursor = null;
        Form form;

        try {
            cursor = db.query("tblform", null, null, null, null, null, null,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        form = new Form();
                        form.setFormId(cursor.getInt(0));
                        form.setFormName(cursor.getString(1));
                        form.setFormDescription(cursor.getString(2));
                        form.setFormJson(cursor.getString(3));
                        form.setVersion(cursor.getInt(4));
                        forms.add(form);

                    }
                }
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return forms;
    }

    /**
     * delete all forms
     *
     * @return
     */
    public boolean deleteForms() {
        // Removes every form row. The result is false if the table was already empty, so it is not
        // an error signal.
        return db.delete("tblform", null, null) > 0;
    }

    /**
     * insert customer
     *
     * @param customer
     * @return
     */

    public long insertCustomer(Customer customer) {
        // Writes all thirty customer fields. ContentValues matches columns by name, so the order
        // of these put calls does not matter. The readers below instead use fixed positions from
        // the table definition; for example, owner is put third here but read from position 20.
        ContentValues initialValues = new ContentValues();
        initialValues.put("customer_id", customer.getId());
        initialValues.put("customername", customer.getCustomername());
        initialValues.put("owner", customer.getOwner());
        initialValues.put("contactname", customer.getContactname());
        initialValues.put("town", customer.getTown());
        initialValues.put("building", customer.getBuilding());
        initialValues.put("postaladdress", customer.getPostaladdress());
        initialValues.put("email", customer.getEmail());
        initialValues.put("phone", customer.getPhone());
        initialValues.put("assignedto", customer.getAssignedto());
        initialValues.put("location", customer.getLocation());
        initialValues.put("type_id", customer.getType());
        initialValues.put("currentsol", customer.getCurrentsol());
        initialValues.put("competition", customer.getCompetition());
        initialValues.put("proposedsol", customer.getProposedsol());
        initialValues.put("comment", customer.getComment());
        initialValues.put("street", customer.getStreet());
        initialValues.put("businesscategory", customer.getBusinesscategory());
        initialValues.put("businesstype", customer.getBusinesstype());
        initialValues.put("docid", customer.getDocid());
        initialValues.put("doctype", customer.getDocumenttype());
        initialValues.put("krapin", customer.getKrapin());
        initialValues.put("krapinattachment", customer.getKrapinattachment());
        initialValues.put("certofincorporation", customer.getCert());
        initialValues.put("certattachment", customer.getCertattachment());
        initialValues.put("businessno", customer.getBusinessno());
        initialValues.put("businessattachment", customer.getBusinessattachment());
        initialValues.put("nationalid", customer.getNationalid());
        initialValues
        .put("nationalidattachment", customer.getNationalidattachment());
        initialValues.put("nextkin", customer.getNextkin());

        // Returns the new row id, or -1 if the insert failed, for example because customer_id
        // clashes with a column constraint.
        return db.insert("tblcustomer", null, initialValues);

    }

    /**
     * Counts forms by loading a full cursor over the table and asking its size. Returns 0 when the
     * table is empty or a caught error occurs.
     */
    public int getFormCount() {
        Cursor cursor = null;
        int count = 0;

        try {
            cursor = db.query("tblform", null, null, null, null, null, null,
                    null);
            count = cursor.getCount();
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * get all customers based on customer type
     *
     * @param typeId
     * @return
     */
    public List<Customer> getAllCustomerByType(int typeId) {
        // Returns every customer whose type_id matches, or an empty list. The row-to-Customer
        // mapping is repeated in getAllCustomer, getCustomerById and getCustomerByName, so any
        // column change must be made in all four.
        List<Customer> customerlist = new ArrayList<Customer>();
        Cursor cursor = null;
        Customer customer;
        String[] type = { Integer.toString(typeId) };

        try {
            // The numeric type is bound as text, so SQLite's type conversion on type_id decides
            // the comparison.
            cursor = db.query("tblcustomer", null, "type_id=?", type, null,
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        customer = new Customer();
                        customer.setId(cursor.getInt(0));
                        customer.setCustomername(cursor.getString(1));
                        customer.setContactname(cursor.getString(2));
                        customer.setTown(cursor.getString(3));
                        customer.setBuilding(cursor.getString(4));
                        customer.setPostaladdress(cursor.getString(5));
                        customer.setEmail(cursor.getString(6));
                        customer.setPhone(cursor.getString(7));
                        customer.setAssignedto(cursor.getString(8));
                        customer.setLocation(cursor.getString(9));
                        customer.setType(cursor.getInt(10));
                        customer.setCurrentsol(cursor.getString(11));
                        customer.setCompetition(cursor.getString(12));
                        customer.setProposedsol(cursor.getString(13));
                        customer.setComment(cursor.getString(14));
                        customer.setStreet(cursor.getString(15));
                        customer.setBusinesscategory(cursor.getString(16));
                        customer.setBusinesstype(cursor.getString(17));
                        customer.setDocid(cursor.getString(18));
                        customer.setDocumenttype(cursor.getString(19));
                        customer.setOwner(cursor.getString(20));
                        customer.setKrapin(cursor.getString(21));
                        customer.setKrapinattachment(cursor.getString(22));
                        customer.setCert(cursor.getString(23));
                        customer.setCertattachment(cursor.getString(24));
                        customer.setBusinessno(cursor.getString(25));
                        customer.setBusinessattachment(cursor.getString(26));
                        customer.setNationalid(cursor.getString(27));
                        customer.setNationalidattachment(cursor.getString(28));
                        customer.setNextkin(cursor.getString(29));
                        customerlist.add(customer);
                    }
                }
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return customerlist;
    }

    /**
     * get all customers
     *
     * @return
     */
    public List<Customer> getAllCustomer() {
        // Same mapping as getAllCustomerByType, with no filter and no ORDER BY. It returns every
        // stored customer, or an empty list when none are stored or an error is caught.
        List<Customer> customerlist = new ArrayList<Customer>();
        Cursor cursor = null;
        Customer customer;

        try {
            cursor = db.query("tblcustomer", null, null, null, null, null,
                    null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        customer = new Customer();
                        customer.setId(cursor.getInt(0));
                        customer.setCustomername(cursor.getString(1));
                        customer.setContactname(cursor.getString(2));
                        customer.setTown(cursor.getString(3));
                        customer.setBuilding(cursor.getString(4));
                        customer.setPostaladdress(cursor.getString(5));
                        customer.setEmail(cursor.getString(6));
                        customer.setPhone(cursor.getString(7));
                        customer.setAssignedto(cursor.getString(8));
                        customer.setLocation(cursor.getString(9));
                        customer.setType(cursor.getInt(10));
                        customer.setCurrentsol(cursor.getString(11));
                        customer.setCompetition(cursor.getString(12));
                        customer.setProposedsol(cursor.getString(13));
                        customer.setComment(cursor.getString(14));
                        customer.setStreet(cursor.getString(15));
                        customer.setBusinesscategory(cursor.getString(16));
                        customer.setBusinesstype(cursor.getString(17));
                        customer.setDocid(cursor.getString(18));
                        customer.setDocumenttype(cursor.getString(19));
                        customer.setOwner(cursor.getString(20));
                        customer.setKrapin(cursor.getString(21));
                        customer.setKrapinattachment(cursor.getString(22));
                        customer.setCert(cursor.getString(23));
                        customer.setCertattachment(cursor.getString(24));
                        customer.setBusinessno(cursor.getString(25));
                        customer.setBusinessattachment(cursor.getString(26));
                        customer.setNationalid(cursor.getString(27));
                        customer.setNationalidattachment(cursor.getString(28));
                        customer.setNextkin(cursor.getString(29));
                        customerlist.add(customer);
                    }
                }
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return customerlist;
    }

    /**
     * update customer
     *
     * @param customer
     * @return
     */
    public boolean updateCustomer(Customer customer) {

        // The row is found by customer_id, which is also written back with the same value. The
        // krapin, krapinattachment, certofincorporation, certattachment, businessno and
        // businessattachment columns are not in this update, so they keep their stored values.
        int customerid = customer.getId();
        ContentValues initialValues = new ContentValues();
        initialValues.put("customer_id", customer.getId());
        initialValues.put("customername", customer.getCustomername());
        initialValues.put("owner", customer.getOwner());
        initialValues.put("contactname", customer.getContactname());
        initialValues.put("town", customer.getTown());
        initialValues.put("building", customer.getBuilding());
        initialValues.put("postaladdress", customer.getPostaladdress());
        initialValues.put("email", customer.getEmail());
        initialValues.put("phone", customer.getPhone());
        initialValues.put("assignedto", customer.getAssignedto());
        initialValues.put("location", customer.getLocation());
        initialValues.put("type_id", customer.getType());
        initialValues.put("currentsol", customer.getCurrentsol());
        initialValues.put("competition", customer.getCompetition());
        initialValues.put("proposedsol", customer.getProposedsol());
        initialValues.put("comment", customer.getComment());
        initialValues.put("street", customer.getStreet());
        initialValues.put("businesscategory", customer.getBusinesscategory());
        initialValues.put("businesstype", customer.getBusinesstype());
        initialValues.put("docid", customer.getDocid());
        initialValues.put("doctype", customer.getDocumenttype());
        initialValues.put("nationalid", customer.getNationalid());
        initialValues
        .put("nationalidattachment", customer.getNationalidattachment());
        initialValues.put("nextkin", customer.getNextkin());

        // Returns true when a row with this customer_id existed and was updated. It returns false
        // when no such row exists, and no row is inserted in that case.
        return db.update("tblcustomer", initialValues,
                "customer_id" + "=" + customerid, null) > 0;
    }

    /**
     * get customer based on customerId
     *
     * @param customerId
     * @return
     */
    public Customer getCustomerById(int customerId) {
        // Returns the first customer with this id, or null when none matches or a caught error
        // occurs.
        Customer customer = null;
        Cursor cursor = null;
        String[] id = { Integer.toString(customerId) };
        try {
            cursor = db.query("tblcustomer", null, "customer_id=?", id, null, null,
                    null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    customer = new Customer();
                    customer.setId(cursor.getInt(0));
                    customer.setCustomername(cursor.getString(1));
                    customer.setContactname(cursor.getString(2));
                    customer.setTown(cursor.getString(3));
                    customer.setBuilding(cursor.getString(4));
                    customer.setPostaladdress(cursor.getString(5));
                    customer.setEmail(cursor.getString(6));
                    customer.setPhone(cursor.getString(7));
                    customer.setAssignedto(cursor.getString(8));
                    customer.setLocation(cursor.getString(9));
                    customer.setType(cursor.getInt(10));
                    customer.setCurrentsol(cursor.getString(11));
                    customer.setCompetition(cursor.getString(12));
                    customer.setProposedsol(cursor.getString(13));
                    customer.setComment(cursor.getString(14));
                    customer.setStreet(cursor.getString(15));
                    customer.setBusinesscategory(cursor.getString(16));
                    customer.setBusinesstype(cursor.getString(17));
                    customer.setDocid(cursor.getString(18));
                    customer.setDocumenttype(cursor.getString(19));
                    customer.setOwner(cursor.getString(20));
                    customer.setKrapin(cursor.getString(21));
                    customer.setKrapinattachment(cursor.getString(22));
                    customer.setCert(cursor.getString(23));
                    customer.setCertattachment(cursor.getString(24));
                    customer.setBusinessno(cursor.getString(25));
                    customer.setBusinessattachment(cursor.getString(26));
                    customer.setNationalid(cursor.getString(27));
                    customer.setNationalidattachment(cursor.getString(28));
                    customer.setNextkin(cursor.getString(29));
                }
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return customer;
    }

    /**
     * get customer based on customerName
     *
     * @param customerName
     * @return
     */
    public Customer getCustomerByName(String customerName) {
        // Every character outside letters, digits and space is removed before an exact match. For
        // example, "O'Neil & Sons" becomes "ONeil  Sons" with two spaces, so a stored name only
        // matches if it was saved in that stripped form. A null name throws here, before any query
        // runs.
        customerName = customerName.replaceAll("[^a-zA-Z0-9 ]", "");
        String[] where = { customerName };
        Customer customer = null;
        Cursor cursor = null;

        try {
            // The match uses = with no case folding, so "acme" does not find "Acme" under SQLite's
            // default comparison.
            cursor = db.query("tblcustomer", null, "customername=?", where, null,
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    customer = new Customer();
                    customer.setId(cursor.getInt(0));
                    customer.setCustomername(cursor.getString(1));
                    customer.setContactname(cursor.getString(2));
                    customer.setTown(cursor.getString(3));
                    customer.setBuilding(cursor.getString(4));
                    customer.setPostaladdress(cursor.getString(5));
                    customer.setEmail(cursor.getString(6));
                    customer.setPhone(cursor.getString(7));
                    customer.setAssignedto(cursor.getString(8));
                    customer.setLocation(cursor.getString(9));
                    customer.setType(cursor.getInt(10));
                    customer.setCurrentsol(cursor.getString(11));
                    customer.setCompetition(cursor.getString(12));
                    customer.setProposedsol(cursor.getString(13));
                    customer.setComment(cursor.getString(14));
                    customer.setStreet(cursor.getString(15));
                    customer.setBusinesscategory(cursor.getString(16));
                    customer.setBusinesstype(cursor.getString(17));
                    customer.setDocid(cursor.getString(18));
                    customer.setDocumenttype(cursor.getString(19));
                    customer.setOwner(cursor.getString(20));
                    customer.setKrapin(cursor.getString(21));
                    customer.setKrapinattachment(cursor.getString(22));
                    customer.setCert(cursor.getString(23));
                    customer.setCertattachment(cursor.getString(24));
                    customer.setBusinessno(cursor.getString(25));
                    customer.setBusinessattachment(cursor.getString(26));
                    customer.setNationalid(cursor.getString(27));
                    customer.setNationalidattachment(cursor.getString(28));
                    customer.setNextkin(cursor.getString(29));
                }
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return customer;
    }

    // Documents Section

    /**
     * insert document
     *
     * @param document
     * @return
     */

    public long insertDocument(Document document) {
        // Stores document metadata only: id, display name, uid, file path and extension. The file
        // itself is not touched.
        ContentValues initialValues = new ContentValues();
        initialValues.put("document_id", document.getId());
        initialValues.put("name", document.getName());
        initialValues.put("uid", document.getuID());
        initialValues.put("filepath", document.getFilepath());
        initialValues.put("extension", document.getExtension());

        return db.insert("tbldocument", null, initialValues);

    }

    /**
     * get all documents based on uid
     *
     * @param uid
     * @return
     */
    public List<Document> getDocuments(String uid) {
        // Returns every document whose uid equals the argument, or an empty list. The id is read
        // as a long, matching the long that getId supplies on insert.
        List<Document> doclist = new ArrayList<Document>();
        Cursor cursor = null;
        Document document;
        String[] where = { uid };

        try {
            cursor = db.query("tbldocument", null, "uid=?", where, null, null,
                    null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        document = new Document();
                        document.setId(cursor.getLong(0));
                        document.setName(cursor.getString(1));
                        document.setuID(cursor.getString(2));
                        document.setFilepath(cursor.getString(3));
                        document.setExtension(cursor.getString(4));
                        doclist.add(document);
                    }
                }
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return doclist;
    }

    /**
     * get all documents
     *
     * @return
     */
    public List<Document> getAllDocument() {
        // Same mapping as getDocuments, without the uid filter and with no ORDER BY.
        List<Document> doclist = new ArrayList<Document>();
        Cursor cursor = null;
        Document document;

        try {
            cursor = db.query("tbldocument", null, null, null, null, null, null,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        document = new Document();
                        document.setId(cursor.getLong(0));
                        document.setName(cursor.getString(1));
                        document.setuID(cursor.getString(2));
                        document.setFilepath(cursor.getString(3));
                        document.setExtension(cursor.getString(4));
                        doclist.add(document);
                    }
                }
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return doclist;
    }

    // Leads section

    /**
     * insert lead
     *
     * @param saleLead
     * @return
     */
    public long insertLead(SaleLead saleLead) {
        // Some model fields are stored under different column names: getCreatedate goes to
        // saledate and getLocation goes to tid. The readers map them back from the same positions.
        ContentValues initialValues = new ContentValues();
        initialValues.put("salelead_id", saleLead.getId());
        initialValues.put("customer_id", saleLead.getCustomerid());
        initialValues.put("businessname", saleLead.getBusinessname());
        initialValues.put("customername", saleLead.getCustomername());
        initialValues.put("phone", saleLead.getPhone());
        initialValues.put("email", saleLead.getEmail());
        initialValues.put("doctype", saleLead.getDoctype());
        initialValues.put("saledate", saleLead.getCreatedate());
        initialValues.put("status", saleLead.getStatus());
        initialValues.put("assignedto", saleLead.getAssignedto());
        initialValues.put("tid", saleLead.getLocation());
        initialValues.put("comments", saleLead.getComments());
        initialValues.put("docnumber", saleLead.getDocnumber());
        initialValues.put("leadtype", saleLead.getLeadtype());

        return db.insert("tblsalelead", null, initialValues);

    }

    /**
     * update lead
     *
     * @param lead
     * @return
     */
    public boolean updateLead(SaleLead lead) {

        // Only status, comments and the location kept in tid are changed. The lead is found by
        // salelead_id, and the result is false when no row has that id.
        int leadid = lead.getId();

        ContentValues args = new ContentValues();
        args.put("status", lead.getStatus());
        args.put("comments", lead.getComments());
        args.put("tid", lead.getLocation());

        return db.update("tblsalelead", args,
                "salelead_id" + "=" + leadid, null) > 0;
    }

    /**
     * get all leads
     *
     * @return
     */
    public List<SaleLead> getAllLeads() {
        // Returns every lead, highest salelead_id first. An empty table gives an empty list,
        // because the loop runs zero times.
        List<SaleLead> leadslist = new ArrayList<SaleLead>();
        Cursor cursor = null;

        try {
            cursor = db.query("tblsalelead", null, null, null, null, null,
                    "salelead_id desc", null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                SaleLead lead = new SaleLead();
                // The readers start at position 1 and skip position 0. Position 1 is taken as the
                // lead id and positions 2 to 14 follow the insertLead fields in order.
                lead.setId(cursor.getInt(1));
                lead.setCustomerid(cursor.getString(2));
                lead.setBusinessname(cursor.getString(3));
                lead.setCustomername(cursor.getString(4));
                lead.setPhone(cursor.getString(5));
                lead.setEmail(cursor.getString(6));
                lead.setDoctype(cursor.getString(7));
                lead.setCreatedate(cursor.getString(8));
                lead.setStatus(cursor.getString(9));
                lead.setAssignedto(cursor.getString(10));
                lead.setLocation(cursor.getString(11));
                lead.setComments(cursor.getString(12));
                lead.setDocnumber(cursor.getString(13));
                lead.setLeadtype(cursor.getString(14));
                leadslist.add(lead);
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return leadslist;
    }

    /**
     * get lead based on saleleadId
     *
     * @param lead_id
     * @return
     */
    public SaleLead getSaleLead(int lead_id) {
        // Always returns a SaleLead object, never null. When no row matches or an error is caught,
        // the object is left with its default fields, so callers must check a field such as the id
        // rather than null.
        SaleLead lead = new SaleLead();
        String[] where = { Integer.toString(lead_id) };
        Cursor cursor = null;
        try {
            cursor = db.query("tblsalelead", null, "salelead_id=?", where, null,
                    null, "salelead_id desc", null);
            // The count is checked before moving. A missing lead leaves the pre-built object
            // untouched instead of reading from an empty cursor.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                lead.setId(cursor.getInt(1));
                lead.setCustomerid(cursor.getString(2));
                lead.setBusinessname(cursor.getString(3));
                lead.setCustomername(cursor.getString(4));
                lead.setPhone(cursor.getString(5));
                lead.setEmail(cursor.getString(6));
                lead.setDoctype(cursor.getString(7));
                lead.setCreatedate(cursor.getString(8));
                lead.setStatus(cursor.getString(9));
                lead.setAssignedto(cursor.getString(10));
                lead.setLocation(cursor.getString(11));
                lead.setComments(cursor.getString(12));
                lead.setDocnumber(cursor.getString(13));
                lead.setLeadtype(cursor.getString(14));
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return lead;
    }

    /**
     * get last salelead id
     *
     * @return
     */
    public int getLastSaleLead() {
        // Returns the highest salelead_id stored, or 0 when the table is empty or a caught error
        // occurs. For example, ids 3, 7 and 5 give 7.
        int salelead_id = 0;
        Cursor cursor = null;
        try {
            cursor = db.query("tblsalelead", null, null, null, null, null,
                    "salelead_id desc", null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first row of the descending sort is read, but the query still selects
                // every lead.
                salelead_id = cursor.getInt(1);
            }

        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return salelead_id;
    }

    // sale section

    /**
     * insert sale
     *
     * @param saleReport
     * @return
     */
    public long insertSaleReport(SaleReport saleReport) {
        // Stores one sale: id, product, payment method, amount, sale date and customer. The amount
        // and date are stored as the strings given.
        ContentValues initialValues = new ContentValues();
        initialValues.put("sale_id", saleReport.getId());
        initialValues.put("product", saleReport.getProduct());
        initialValues.put("method", saleReport.getMethod());
        initialValues.put("amount", saleReport.getAmount());
        initialValues.put("saledate", saleReport.getSaledate());
        initialValues.put("customer", saleReport.getCustomer());
        return db.insert("tblsale", null, initialValues);

    }

    /**
     * get the latest 20 sales
     *
     * @return
     */
    public List<SaleReport> getAllSaleReport() {
        // Returns up to the 20 sales with the highest sale_id, in descending order. The "20" is
        // passed as the LIMIT argument, so more stored rows are simply not returned.
        List<SaleReport> reportlist = new ArrayList<SaleReport>();
        Cursor cursor = null;

        try {
            cursor = db.query("tblsale", null, null, null, null, null,
                    "sale_id desc", "20");
            if (cursor.moveToFirst()) {
                do {
                    SaleReport report = new SaleReport();
                    // The positions differ from the put order in insertSaleReport. The id is read
                    // from 1, customer from 2, sale date from 3, product from 4, method from 5 and
                    // amount from 6, while position 0 is skipped.
                    report.setId(cursor.getInt(1));
                    report.setProduct(cursor.getString(4));
                    report.setMethod(cursor.getString(5));
                    report.setAmount(cursor.getString(6));
                    report.setSaledate(cursor.getString(3));
                    report.setCustomer(cursor.getString(2));
                    reportlist.add(report);
                } while (cursor.moveToNext());
            }

        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return reportlist;
    }

    /**
     * get all sales between two sale dates
     *
     * @return
     */
    public List<SaleReport> getAllSaleReport(String from, String to) {
        // Filters on the saledate text with BETWEEN, which includes both ends. Because the
        // comparison is on text, dates sort correctly only if they are stored with the year first
        // and zero-padded fields. The result has no ORDER BY.
        List<SaleReport> reportlist = new ArrayList<SaleReport>();
        Cursor cursor = null;
        String[] where = { from, to };

        try {
            // from and to are bound in placeholder order, so swapping them makes the range empty
            // rather than reversed.
            cursor = db.query("tblsale", null,
                    "saledate between ? and ?", where, null, null, null, null);

            // Logs the number of matching rows at debug level before the rows are read.
            LogUtils.LOGD("sqlHelper", "Count: " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    SaleReport report = new SaleReport();
                    report.setId(cursor.getInt(1));
                    report.setProduct(cursor.getString(4));
                    report.setMethod(cursor.getString(5));
                    report.setAmount(cursor.getString(6));
                    report.setSaledate(cursor.getString(3));
                    report.setCustomer(cursor.getString(2));
                    reportlist.add(report);
                } while (cursor.moveToNext());
            }

        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return reportlist;
    }

    /**
     * get last sale
     *
     * @return
     */
    public int getLastSaleReport() {
        // Returns the highest sale_id stored, or 0 when the table is empty or a caught error
        // occurs. It works like getLastSaleLead.
        int sale_id = 0;
        Cursor cursor = null;
        try {
            cursor = db.query("tblsale", null, null, null, null, null,
                    "sale_id desc", null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sale_id = cursor.getInt(1);
            }

        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return sale_id;
    }

    // temp section
    public long insertTemp(Answer answer) {
        // Adds one in-progress answer to the scratch table, keyed by question, page and position.
        // Returns the row id, or -1 if the insert fails.
        ContentValues initialValues = new ContentValues();
        initialValues.put("question_id", answer.getQuestionId());
        initialValues.put("page_id", answer.getPage());
        // The answer is a bound value, so it is stored as given, quotes included.
        initialValues.put("answer", answer.getAnswer());
        initialValues.put("position_id", answer.getPosition());
        return db.insert("tbltemp", null, initialValues);
    }

    /**
     * Returns every scratch answer. Unlike the other readers, it looks up each column by name, so
     * the mapping does not depend on the table's column order.
     */
    public List<Answer> getTemp() throws SQLException {
        List<Answer> answerlist = new ArrayList<Answer>();
        String[] columns = new String[] { "id", "page_id", "question_id", "answer",
                "position_id" };
        Cursor cursor = null;
        try {
            cursor = db.query("tbltemp", columns, null, null, null, null,
                    null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        Answer answer = new Answer();
                        // The answer id is the row's id column, which updateTemp matches on.
                        answer.setAnswerId(cursor.getInt(cursor
                                .getColumnIndex("id")));
                        answer.setPage(cursor.getInt(cursor
                                .getColumnIndex("page_id")));
                        answer.setQuestionId(cursor.getInt(cursor
                                .getColumnIndex("question_id")));
                        answer.setAnswer(cursor.getString(cursor
                                .getColumnIndex("answer")));
                        answer.setPosition(cursor.getInt(cursor
                                .getColumnIndex("position_id")));
                        answerlist.add(answer);
                    }
                }

            }
            if (cursor != null) {
                // The cursor is closed right after this, so moving it back to the first row has no
                // effect on the returned list.
                cursor.moveToFirst();
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return answerlist;
    }

    /**
     * Rewrites only the answer text of the scratch row whose id equals the answer id. That id must
     * come from getTemp or getAnswer, otherwise no row matches and the result is false.
     */
    public boolean updateTemp(Answer answer) {
        ContentValues args = new ContentValues();
        args.put("answer", answer.getAnswer());
        return db.update("tbltemp", args,
                "id" + "=" + answer.getAnswerId(), null) > 0;
    }

    /**
     * Returns the first scratch answer for a question, or null when none matches or a caught error
     * occurs. Like getForm, it reopens a closed handle before querying.
     */
    public Answer getAnswer(int questionId) {
        Answer answer = null;
        Cursor cursor = null;
        try {
            if (!db.isOpen()) {
                open();
            }
            String[] where = { Integer.toString(questionId) };
            cursor = db.query("tbltemp", null, "question_id=?", where, null,
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    answer = new Answer();
                    // These positions assume the table order id, page_id, question_id, answer,
                    // position_id, the same columns that getTemp names explicitly.
                    answer.setAnswerId(cursor.getInt(0));
                    answer.setPage(cursor.getInt(1));
                    answer.setQuestionId(cursor.getInt(2));
                    answer.setAnswer(cursor.getString(3));
                    answer.setPosition(cursor.getInt(4));
                }
            }
        } catch (SQLiteDatabaseLockedException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        } catch (SQLException sqle) {
            LogUtils.LOGE("sqlHelper", sqle.getMessage(), sqle);
        }
        if (cursor != null) {
            cursor.close();
        }
        return answer;
    }

    public void deleteTemp(int page) {
        // Removes every scratch answer on one page. The page number is an int, so it is
        // concatenated into the statement as a plain number. execSQL returns nothing, so the
        // caller cannot see how many rows were removed.
        db.execSQL("DELETE FROM tbltemp WHERE page_id = " + page);
    }
    public void deleteAllTemp() {
        // Empties the scratch table completely. It returns no count, unlike the boolean delete
        // methods above.
        db.execSQL("DELETE FROM tbltemp");
    }
}
