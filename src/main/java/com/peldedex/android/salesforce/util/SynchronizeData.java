/*
 * Builds a JSON payload from locally stored forms, surveys and temporary answers, saves it to a
 * file and records it in the local database as a pending offline form. The constructor reads
 * device details once. uploadJsonAsynchronous runs uploadJson on an AsyncTask that toggles the
 * activity's refreshing indicator and shows the returned message as a toast. uploadJson walks each
 * form and its surveys, building one payload per survey. It turns answers into question arrays
 * through getAnswers, either directly or per respondent through createJSON. File answers are
 * stored as Document rows and replaced in the payload by a random name.
 */
package com.peldedex.android.salesforce.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.model.Answer;
import com.peldedex.android.salesforce.model.Customer;
import com.peldedex.android.salesforce.model.Device;
import com.peldedex.android.salesforce.model.Document;
import com.peldedex.android.salesforce.model.Form;
import com.peldedex.android.salesforce.model.OfflineForm;
import com.peldedex.android.salesforce.model.Respondent;
import com.peldedex.android.salesforce.model.SaleLead;
import com.peldedex.android.salesforce.model.Survey;
import com.peldedex.android.salesforce.model.User;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.ui.BaseActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchronizeData {
	private Device device;
	/**
	 * Stays null if URL encoding throws.
	 */
	private String model = null;
	private Context context;
	/**
	 * Written into each payload as "token"; while it is null, org.json's put drops the key instead
	 * of writing it.
	 */
	private String token;

	/**
	 * Device details are captured here once, but uploadJson looks them up again for the "device"
	 * field.
	 */
	public SynchronizeData(Context context) {
		this.context = context;
		device = Android.getDeviceDetail(context);
		try {
			model = URLEncoder.encode(device.getModel(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a background upload whose result reaches the user only as a toast.
	 */
	public void uploadJsonAsynchronous(String formId) {
		new CreateJsonTask(formId).execute();
	}

	/**
	 * When formIds is non-null it must parse as an int and limits the run to that one form; a
	 * non-numeric value throws NumberFormatException, which is not one of the caught exceptions.
	 * Returns the last status message set, or "" if none was set.
	 */
	public String uploadJson(String formIds, String respondentId,
			String urlParameter) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonData = new JSONObject();
		String result = "";
		// The connection is closed at the end of the try block, so the close runs only when no
		// JSONException escapes first.
		SalesForceDatabase db = new SalesForceDatabase(context);
		db.open();

		try {
			User user = DataUtil.getUser(context);
			String userId = Integer.toString(user.getUserId());

			LogUtils.LOGD("SynchronizeData", userId);

			// User id joined with current millis, e.g. user 42 at 1000000 gives "421000000". The
			// same uID tags every payload and Document created in this call.
			String uID = userId + System.currentTimeMillis();

			List<Form> forms = DataUtil.getForms(context);

			// With no forms the loop below never runs, so this message is returned.
			if (forms.isEmpty()) {
				result = context.getString(R.string.no_data_to_upload);
				LogUtils.LOGD("SynchronizeData", result);
			} else {
				LogUtils.LOGD("SynchronizeData", "Data to Upload");
			}

			for (Form form : forms) {
				if (formIds != null) {
					if (form.getFormId() != Integer.parseInt(formIds)) {
						continue;
					}
				}

				int formId = form.getFormId();
				JSONArray jsonArray = new JSONArray();

				// One object is reused for every survey of the form, so a key such as "questions"
				// keeps its earlier value unless it is overwritten.
				JSONObject jObject = new JSONObject();

				jObject.put("user_id", userId);
				jObject.put("form_id", formId);
				jObject.put("starttime", getTime());
				jObject.put("endtime", getTime());
				jObject.put("uid", uID);

				List<Survey> list = DataUtil
						.getSurveys(context, form.getFormId());

				LogUtils.LOGW(getClass().getSimpleName(),
						"Surveys Size:" + list.size());

				// An empty survey list sets the no-data message and the survey loop does nothing
				// for this form.
				if (null != list && !list.isEmpty()) {

				} else {
					result = context.getString(R.string.no_data_to_upload);
				}

				for (Survey survey : list) {
					LogUtils.LOGW(getClass().getSimpleName(),
							"Survey : " + survey.getSurveyId());

					// Uses respondentId before this survey overwrites it. With a null argument and
					// surveys "r1" then "r2", the first gets "" and the second gets "r1".
					if (respondentId == null) {
						jObject.put("customer_id", "");
					} else {
						jObject.put("customer_id", respondentId);
					}

					// The survey's respondent decides which question branch runs below.
					respondentId = survey.getRespondentId();

					jObject.put("respondent_id", respondentId);

					jObject.put("device", device.getManufacturer() + " "
							+ device.getModel());

					if (device.getDeviceId() == null) {
						jObject.put("imei", "000000");
					} else {
						jObject.put("imei", device.getDeviceId());
					}

					if (GPSManager.canGetLocation()) {
						jObject.put("lat", GPSManager.getLatitude());
						jObject.put("lon", GPSManager.getLongitude());
					} else {
						jObject.put("lat", "0.00");
						jObject.put("lon", "0.00");
					}

					jObject.put("token", token);

					jObject.put("version", Android.getAppVersion(context));

					// Overwrites the "device" value put above with the same text taken from a
					// fresh device lookup.
					String deviceName = Android.getDeviceDetail(context)
							.getManufacturer()
							+ " "
							+ Android.getDeviceDetail(context).getModel();

					jObject.put("device", deviceName);

					// With a respondent, all temporary answers go straight into "questions", which
					// is set only when there is at least one answer.
					if (respondentId != null) {
						List<Answer> answers = DataUtil.getTemp(context);

						if (answers.size() > 0) {
							jObject.put("questions", getAnswers(answers, uID));
						}
					} else {
						// Without one, each stored respondent replaces "questions" in turn, so
						// only the last respondent's array remains.
						List<Respondent> respondents = DataUtil
								.getRespondents(context);
						for (Respondent respondent : respondents) {
							List<Answer> answers = DataUtil.getTemp(context);
							jsonArray = createJSON(answers, respondent, userId,
									formId, uID);
							jObject.put("questions", jsonArray);
						}
					}

					// jsonData and jsonObject are shared across forms and surveys; each survey
					// replaces "response", giving {"data":{"response":{...}}}.
					jsonData.put("response", jObject);

					jsonObject.put("data", jsonData);

					String json = jsonObject.toString();

					LogUtils.LOGW("SynchronizeData", json);

					if (jsonArray.length() > 0 || jObject != null) {

						try {
							LogUtils.LOGD("SynchronizeData", "Saving locally");
							// A null or empty filename skips the database record for this survey.
							String filename = GUtils.saveToFile(context, json);

							if ((null == filename) || filename.isEmpty()) {
								continue;
							} else {
								// For 1001 the record is named after the form. For 2001 it uses
								// the lead whose id is stored in preferences and then deletes that
								// lead. For any other id it uses the customer whose id is stored
								// in preferences. Every branch clears the temporary answers, so
								// later surveys in the same call read none.
								if (formId == 1001) {
									OfflineForm offlineForm = new OfflineForm();
									offlineForm.setUId(uID);
									offlineForm.setName(form.getFormName());
									offlineForm.setUrlParameter(urlParameter);
									offlineForm.setUploadStatus(0);
									offlineForm.setJson(json);

									db.insertFile(offlineForm);

									db.deleteAllTemp();

									result = context
											.getString(R.string.save_and_upload_success);
									continue;
								} else {
									if (formId == 2001) {
										SaleLead lead = db.getSaleLead(PrefUtils
												.getLeadId(context));

										OfflineForm offlineForm = new OfflineForm();
										offlineForm.setUId(uID);
										offlineForm.setName(form.getFormName()
												+ ":" + lead.getBusinessname());
										offlineForm.setUrlParameter(urlParameter);
										offlineForm.setUploadStatus(0);
										offlineForm.setJson(json);

										db.insertFile(offlineForm);

										db.deleteSaleLead(lead.getId());

										db.deleteAllTemp();

										result = context
												.getString(R.string.save_and_upload_success);

									} else {

										Customer customer = db
												.getCustomerById(PrefUtils
														.getCustomerId(context));

										OfflineForm offlineForm = new OfflineForm();
										offlineForm.setUId(uID);
										offlineForm.setName(form.getFormName()
												+ ":"
												+ customer.getCustomername());
										offlineForm.setUrlParameter(urlParameter);
										offlineForm.setUploadStatus(0);
										offlineForm.setJson(json);

										db.insertFile(offlineForm);

										db.deleteAllTemp();

										result = context
												.getString(R.string.save_and_upload_success);
									}
								}
							}

							LogUtils.LOGD("SynchronizeData", json);
						} catch (Exception e) {
							LogUtils.LOGE("SynchronizeData",
									"SychronizeDataException", e);
						}
					}
				}

			}

			db.close();

		} catch (JSONException e) {
			LogUtils.LOGE(getClass().getSimpleName(), e.toString(), e);
		}

		return result;

	}

	/**
	 * Builds [{question_id, answer}]. An answer starting with "/" whose protocol is "file" gets a
	 * Document row keyed by uID, and the payload carries the random name instead of the path.
	 */
	private JSONArray getAnswers(List<Answer> answers, String uID) {

		JSONArray questionArray = new JSONArray();
		for (Answer answer : answers) {
			JSONObject answerObject = new JSONObject();
			try {
				answerObject.put("question_id", answer.getQuestionId());

				String ans = answer.getAnswer();

				LogUtils.LOGD("SynchronizeData", "Answer: " + ans);

				boolean isFile = false;

				if (null != ans && ans.startsWith("/")) {
					isFile = "file".equalsIgnoreCase(FileUtils.getProtocol(ans));
				}

				if (isFile) {
					// rand falls in 1000..10998, e.g. Math.random 0.5 gives 4999 + 1000 = 5999.
					// docid adds it to the millis truncated to int, which can be negative.
					int rand = ((int) (Math.random() * 9999.0)) + 1000;
					int docid = (int) System.currentTimeMillis() + rand;

					String docname = RandomStringUtils.randomAlphanumeric(16);

					String filepath = ans;

					File file = new File(ans);
					String ext = DataUtil.getMimeType(file);

					Document document = new Document();
					document.setName(docname);
					document.setFilepath(filepath);
					document.setId(docid);
					document.setExtension(ext);
					document.setuID(uID);

					// Opens its own connection for each file answer, separate from the one
					// uploadJson holds.
					SalesForceDatabase db = new SalesForceDatabase(context);
					db.open();
					db.insertDocument(document);
					db.close();

					ans = docname;
				}

				answerObject.put("answer", ans);
				questionArray.put(answerObject);
			} catch (JSONException e) {
				LogUtils.LOGE("SynchronizeData", e.toString());
			}
		}
		return questionArray;
	}

	/**
	 * Returns an array with one {"main":..., "sub":[]} element. It is empty when answers is empty,
	 * or when the respondent id is null, because put drops the null and the has check then fails.
	 */
	public JSONArray createJSON(List<Answer> answers, Respondent respondent,
			String userId, int formId, String uID) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		JSONObject responseObject = new JSONObject();
		JSONObject dataObject = new JSONObject();

		if (answers.size() > 0) {
			dataObject.put("user_id", userId);
			dataObject.put("respondent_id", respondent.getRespondentId());
			dataObject.put("name", respondent.getName());
			dataObject.put("status", respondent.getStatus());
			dataObject.put("latitude", respondent.getLatitude());
			dataObject.put("longitude", respondent.getLongitude());
			dataObject.put("starttime", getTime());
			dataObject.put("endtime", getTime());

			dataObject.put("questions", getAnswers(answers, uID));

			dataObject.put("formid", formId);
		}

		// Always empty here, so only the respondent_id check can add the element.
		JSONArray subArray = new JSONArray();

		if (subArray.length() > 0 || dataObject.has("respondent_id")) {
			responseObject.put("main", dataObject);
			responseObject.put("sub", subArray);
			jsonArray.put(responseObject);
		}

		return jsonArray;
	}

	/**
	 * Local time without zero padding, e.g. month 3, day 7 at 14:05:09 gives "<year>-3-7 14:5:9".
	 */
	private String getTime() {
		Calendar calendar = Calendar.getInstance();

		int mYear = calendar.get(Calendar.YEAR);
		int mMonth = calendar.get(Calendar.MONTH) + 1;
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);

		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = calendar.get(Calendar.MINUTE);
		int mSecond = calendar.get(Calendar.SECOND);

		return mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinute
				+ ":" + mSecond;
	}

	/**
	 * Requires the context to be a BaseActivity; every callback casts it.
	 */
	private class CreateJsonTask extends AsyncTask<Void, Void, String> {
		String formId;

		public CreateJsonTask(String formId) {
			this.formId = formId;
		}

		@Override
		protected void onPreExecute() {
			// A context that is not an Activity throws ClassCastException in the else branch.
			if (context instanceof FragmentActivity) {
				((FragmentActivity) context).runOnUiThread(new Runnable() {

					public void run() {
						((BaseActivity) context)
								.onRefreshingStateChanged(true);
					}
				});
			} else {
				((Activity) context).runOnUiThread(new Runnable() {

					public void run() {
						((BaseActivity) context)
								.onRefreshingStateChanged(true);
					}
				});
			}
		}

		/**
		 * Runs on a worker thread with a null respondentId, so each survey supplies its own
		 * respondent.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String urlParameter = context
					.getString(R.string.create_new_respondent_param);
			return uploadJson(formId, null, urlParameter);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (context instanceof FragmentActivity) {
				((FragmentActivity) context).runOnUiThread(new Runnable() {
					public void run() {
						((BaseActivity) context)
								.onRefreshingStateChanged(false);
					}
				});
			} else {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						((BaseActivity) context)
								.onRefreshingStateChanged(false);
					}
				});
			}

			// Covers runs that set no message, e.g. a save that failed for every survey.
			if (result == null || result.length() == 0) {
				result = "Sorry. Could not upload data!";
			}

			Toast.makeText(context, result, Toast.LENGTH_LONG).show();
		}
	}

}
