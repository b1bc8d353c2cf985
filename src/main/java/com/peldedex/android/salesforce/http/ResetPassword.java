/*
 * Sends a password-reset request for the login identifier the user typed and reports the result in
 * dialogs. submitRequest hides the input fields, shows the progress bar, and starts an AsyncTask.
 * The task posts the trimmed identifier as the "auth" parameter to Constants.RESET_URL off the
 * main thread. onPostExecute then reads "status" and "message" from the JSON reply on the UI
 * thread, dismisses the caller's dialog and opens a new one through showOkDialog. The views given
 * to the constructor are shared state that the task switches back, and context must be an Activity
 * because showOkDialog casts it.
 */
package com.peldedex.android.salesforce.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.util.HttpUtil;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPassword {

	/**
	 * Caller-owned views. submitRequest hides fieldsLayout and shows progressBar, and the result
	 * handler reverses that or dismisses alertDialog.
	 */
	private Context context;
	private AlertDialog alertDialog;
	private TextView messageTV;
	private ProgressBar progressBar;
	private LinearLayout fieldsLayout;

	public ResetPassword(Context context, AlertDialog alertDialog,
			TextView messageTV, ProgressBar progressBar, LinearLayout fieldsLayout) {
		this.context = context;
		this.alertDialog = alertDialog;
		this.messageTV = messageTV;
		this.progressBar = progressBar;
		this.fieldsLayout = fieldsLayout;
	}

	public void submitRequest(final EditText loginCredentialEt) {

		// The text is read and trimmed on the calling thread, before the task starts, so the
		// background code only uses this captured final copy.
		final String loginIdentifier = loginCredentialEt.getText().toString()
				.trim();

		fieldsLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		try {

			AsyncTask task = new AsyncTask() {

				@Override
				protected Object doInBackground(Object[] params) {

					String responseText = null;
					try {
						LogUtils.LOGD("ResetPassword", Constants.RESET_URL);
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("auth", loginIdentifier);
						// The single-entry map, for example auth mapped to the typed identifier,
						// is encoded into the POST body.
						String postparams = StringUtils.createQueryStringForParameters(parameters);
						responseText = HttpUtil.doHttpPost(context,
								Constants.RESET_URL, postparams);
					} catch (Exception e) {
						LogUtils.LOGE("ResetPassword", e.getMessage(), e);
					}
					return responseText;
				}

				// Runs on the UI thread with whatever doInBackground returned.
				public void onPostExecute(Object result) {

					// A null result means the request threw, so the original dialog is closed and
					// a fixed message is shown in a new one.
					if (result == null) {
						String msg = "Sorry could not reset. Try again later.";
						alertDialog.dismiss();
						showOkDialog(context, msg);
					} else {
						try {
							String response = result.toString();
							LogUtils.LOGD("ResetPassword", response);

							// A body that is not JSON, or that lacks "status" or "message", throws
							// here. The catch below shows the fields again with a failure message.
							JSONObject jsonObject = new JSONObject(response);

							// extract data from the JSON response
							String statusMessage = jsonObject
									.getString("status");
							String message = jsonObject
									.getString("message");
							final SpannableString spannableString = new SpannableString(
									statusMessage);

							final int statusLen = statusMessage.length();
							// Only an exact "error" status keeps the typed identifier in the
							// field; any other status, such as "ok", clears it.
							if (TextUtils.equals(statusMessage, "error")) {
								context.getString(R.string.reset_password_error);
							} else {
								loginCredentialEt.setText("");
							}

							// The status string goes into messageTV, while the server's message
							// text goes to the new dialog.
							messageTV.setText(spannableString,
									TextView.BufferType.SPANNABLE);

							progressBar.setVisibility(View.GONE);
							fieldsLayout.setVisibility(View.VISIBLE);
							alertDialog.dismiss();
							showOkDialog(context, message);

						} catch (Exception ex) {
							LogUtils.LOGE("ResetPassword", ex.getMessage(), ex);
							progressBar.setVisibility(View.GONE);
							fieldsLayout.setVisibility(View.VISIBLE);
							messageTV.setText("Sorry could not reset. Try again later.");
						}
					}
				}
			};
			task.execute();
		} catch (Exception e) {
			LogUtils.LOGE("ResetPassword", e.getMessage(), e);

		}
	}

	/**
	 * Builds a fresh dialog from alert_layout with its edit field hidden, a custom title font and
	 * msg as the text. A context that is not an Activity makes the cast throw ClassCastException.
	 */
	public void showOkDialog(Context context, String msg) {
		View dialoglayout = ((Activity) context).getLayoutInflater().inflate(
				R.layout.alert_layout, null);
		LinearLayout layout = (LinearLayout) dialoglayout
				.findViewById(R.id.custom_login_fields);
		ProgressBar bar = (ProgressBar) dialoglayout
				.findViewById(R.id.progressBar);
		EditText resetTextET = (EditText) dialoglayout
				.findViewById(R.id.resetEditText);
		resetTextET.setVisibility(View.GONE);

		TextView errorTv = (TextView) dialoglayout
				.findViewById(R.id.error_dialog_message);
		TextView titleTv = (TextView) dialoglayout
				.findViewById(R.id.reset_password_dialog_title);
		titleTv.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"fonts/centurygothic/CenturyGothic.ttf"));
		titleTv.setText("Reset Password");
		errorTv.setText(msg);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The Ok button only dismisses; it starts no further work.
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});

		AlertDialog resetPwdDialog = builder.create();
		resetPwdDialog.setCancelable(true);
		resetPwdDialog.setView(dialoglayout);
		resetPwdDialog.show();
	}
}
