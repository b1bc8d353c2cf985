/*
 * Builds the input widget for one form question and tracks that question's current answer. A
 * caller configures an instance with the setters, setting the type before the options because
 * setOptions reads fieldType, and then calls generateViewObject. That method picks a widget by the
 * constraint string first (doc, attachment, image, date) and otherwise by the field type. It
 * prefills the widget from saved temp answers, the customer, the lead or the user, adds it to the
 * shared question layout and returns it. Widget listeners write into inputValue, which getValue
 * returns, and attachment results come back through setValue, which also draws a preview.
 */
package com.peldedex.android.salesforce.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.peldedex.android.salesforce.GlobalVar;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.fragments.FormFragment;
import com.peldedex.android.salesforce.model.Answer;
import com.peldedex.android.salesforce.model.Customer;
import com.peldedex.android.salesforce.model.SaleLead;
import com.peldedex.android.salesforce.model.User;
import com.peldedex.android.salesforce.ui.CameraActivity;
import com.peldedex.android.salesforce.ui.gallery.GalleryActivity;
import com.peldedex.android.salesforce.ui.widget.CheckboxGroupView;
import com.peldedex.android.salesforce.ui.widget.MultiSpinner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormGenerator {
	/**
	 * Current answer for this question. Widget listeners and setValue write it and getValue
	 * returns it. A widget that never assigns it leaves the empty string, and the text and choice
	 * branches may set it to a null default value.
	 */
	private String inputValue = "";
	/**
	 * Passed to setEnabled on each view generateViewObject adds, so false makes the new widgets
	 * read-only. It must be set before generateViewObject, because views already built are not
	 * updated when it changes.
	 */
	private boolean editing = false;
	private boolean docFound = false;
	/**
	 * Maps a listed option position to an original position in the option JSON array. setOptions
	 * fills it only for question 241720, and the choice listeners load the map stored in
	 * preferences into it. It is created in setOptions, so setOptions must run before any choice
	 * listener fires.
	 */
	private HashMap<Integer, Integer> optionMap;

	/**
	 * Listeners read questionId and inputValue from this instance when they fire, not when they
	 * are built. One instance therefore serves one question, and reconfiguring it after
	 * generateViewObject changes what its widgets report.
	 */
	private long questionId;
	private String fieldType;
	private String defaultValue;
	private List<String> optionList;
	/**
	 * Last widget created. setValue builds an attachment preview only while this is a Button, so
	 * the doc, attachment and image branches must assign it before replaying saved answers. For
	 * multiselect it ends up as the last checkbox.
	 */
	private View view;
	/**
	 * Rebuilt on every setValue call and tagged "attachment", so the next call can find the
	 * previous preview in the layout and remove it.
	 */
	private ImageView imageView;
	private TextView textView;
	/**
	 * Supplies the activity and resources for setValue, and is cast to FormFragment so skip rules
	 * can be re-checked after a choice.
	 */
	private Fragment fragment;
	/**
	 * Shared container that every generated view and attachment preview is appended to, in the
	 * order they are created.
	 */
	private LinearLayout questionInputLayout;
	/**
	 * A value of 1 makes the text watchers mark the field with an error whenever its text becomes
	 * empty.
	 */
	private int mandatory;
	
	public FormGenerator(Fragment fragment, LinearLayout questionInputLayout){
		this.fragment = fragment;
		this.questionInputLayout = questionInputLayout;
	}
	
	public void setTaskStatus(boolean editing) {
		this.editing = editing;
	}
	
	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}
	
	public long getQuestionId(){
		return this.questionId;
	}
	
	/**
	 * Must be called before setOptions, which branches on this value and throws
	 * NullPointerException if it is null.
	 */
	public void setType(String fieldType) {
		this.fieldType = fieldType;
	}
	
	public void setDefaultValue(String defaultValue){
		this.defaultValue = defaultValue;
	}
	
	/**
	 * Parses a JSON array of objects, each with an "option" text and, for question 241720, a
	 * "status", and upper-cases the texts. Every type except multiselect gets "SELECT OPTION" at
	 * index 0, so real options start at position 1 and position 0 means nothing chosen. A
	 * JSONException is printed and leaves whatever was added before the failure.
	 */
	public void setOptions(String optionStr) {
		optionList = new ArrayList<String>();
		optionMap = new HashMap<Integer, Integer>();
		try {
			JSONArray optionArray = new JSONArray(optionStr);
			if(!fieldType.equalsIgnoreCase("multiselect"))
				optionList.add("Select option".toUpperCase());
			
			// Counts the options kept so far for question 241720, giving the listed position of
			// the next kept option.
			int j=0;
			for(int i=0; i<optionArray.length();i++) {
				JSONObject optionObject = optionArray.getJSONObject(i);
				// The map entry is written before the status test, so a skipped option's key is
				// reused by the next kept one. Statuses 20, 10, 20 give i=0: put(1,1), kept, j=1;
				// i=1: put(2,2), skipped; i=2: put(2,3), kept, j=2. The result is map {1:1, 2:3}
				// and list [SELECT OPTION, first, third].
				if(questionId==241720) {
					// only options with status 20 are listed; map listed positions to original positions
					optionMap.put(j+1, i+1);
					String status = optionObject.getString("status");
					if("20".equals(status)) {
						optionList.add(optionObject.getString("option").toUpperCase());
						j++;
					}
				} else{
					optionList.add(optionObject.getString("option").toUpperCase());
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setMandatory(int mandatory) {
		this.mandatory = mandatory;
	}

	/**
	 * Returns the views added for this question: one for most branches, one checkbox per option
	 * for multiselect, and none for multisdn or an unmatched type. The constraint must be
	 * non-null. Saved answers come from DataUtil.getTemp, and when several share this question id
	 * the last one in the list wins.
	 */
	public List<View> generateViewObject(final Activity context, final User itsuser, int customerId, final Customer customer, final SaleLead lead, String constraint,
			List<Answer> answerlist) {
		final List<Answer> temp = DataUtil.getTemp(context);
		final List<View> viewList = new ArrayList<View>();
		// The doc and attachment branches both show a button that opens a three-way dialog. Files
		// and camera use request code 102 and the gallery uses 103. The camera intent carries the
		// question id itself; the files and gallery choices put it on the launching activity's own
		// intent.
		if (constraint.equalsIgnoreCase("doc")) {
			
			LayoutInflater mInflater = LayoutInflater.from(context);
			final Button capture = (Button) mInflater.inflate(R.layout.form_button, null);

			// The label depends only on defaultValue. A saved temp answer instead goes through
			// setValue below, which relabels the button "Attached".
			capture.setText(defaultValue != null && !defaultValue.isEmpty() ? "[Attached]" : "Attach File..");
			capture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(R.string.attach_file_prompt);
					builder.setPositiveButton(R.string.attach_from_files, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Create a new Intent for the file picker activity
							context.getIntent().putExtra("questionId", questionId);
							try{
                                Intent i = new Intent(context, FilePickerActivity.class);
				                // This works if you defined the intent filter and still allows users
				                // to override that setting.
				                i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
				                // Set these depending on your use case. These are the defaults.
				                i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
                                i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
                                // Configure initial directory by specifying a String.
                                // You could specify a String like "/storage/emulated/0/", but that can
                                // dangerous. Always use Android's API calls to get paths to the SD-card or
                                // internal memory.
                                i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());
                                // Shares request code 102 with the camera choice. Any exception
                                // while building or starting the picker is logged instead of
                                // propagating out of the dialog click.
                                context.startActivityForResult(i, 102);
							}catch(Exception e){
	                            LogUtils.LOGD("FormGenerator", e.getMessage());
							}
							
							
						}
					});
					builder.setNegativeButton(R.string.attach_from_gallery,  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							context.getIntent().putExtra("questionId", questionId);
							GalleryActivity.openActivity(context,true, 103, questionId);
							//hook on to the ACTIVITY-RESULT for this return
						}
					});
					builder.setNeutralButton(R.string.attach_from_camera, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(context, CameraActivity.class);
							intent.putExtra("questionId", questionId);
							context.startActivityForResult(intent, 102);
						}
					});
					builder.create();
					builder.show();
				}
			});
			// Assigned before the saved-answer loop because setValue checks that view is a Button
			// before it draws a preview.
			view = capture;
			view.setTag("answer");
			// For each saved answer with this id, the file's MIME type picks the preview kind: 1
			// image, 2 Word, 3 Excel, 4 PowerPoint or Publisher, 5 PDF and 0 anything else. A null
			// type draws nothing. For example, a saved path ending ".pdf" that maps to
			// application/pdf calls setValue with 5 and shows the PDF icon. Previews are added to
			// the layout before the button itself, so they sit above it.
			for (int i = 0; i < temp.size(); i++) {
				Answer tempanswer = temp.get(i);
				long qid = tempanswer.getQuestionId();
				LogUtils.LOGD("FormGenerator", "Answer: "+tempanswer.getAnswer());
				if (this.questionId == qid) {
						String value = tempanswer.getAnswer();
						String mimetype = DataUtil.getMimeType(new File(value));
						LogUtils.LOGD("FormGenerator", "MIME:"+mimetype);
						if(mimetype!=null){
							if(mimetype.equals("application/pdf")){
								setValue(tempanswer.getQuestionId(), tempanswer.getAnswer(), 5);
							}else if(mimetype.equals("application/msword")){
								setValue(tempanswer.getQuestionId(), tempanswer.getAnswer(), 2);
							}else if(mimetype.equals("application/vnd.ms-excel")){
								setValue(tempanswer.getQuestionId(), tempanswer.getAnswer(), 3);
							}else if(mimetype.equals("application/vnd.ms-powerpoint")){
								setValue(tempanswer.getQuestionId(), tempanswer.getAnswer(), 4);
							}else if(mimetype.equals("image/png") || mimetype.equals("image/jpg") || mimetype.equals("image/gif") || mimetype.equals("image/jpeg") ){
								setValue(tempanswer.getQuestionId(), tempanswer.getAnswer(), 1);
							}else if(mimetype.equals("application/x-mspublisher")){
								setValue(tempanswer.getQuestionId(), tempanswer.getAnswer(), 4);
							}else{
								setValue(tempanswer.getQuestionId(), tempanswer.getAnswer(), 0);
							}
						}
				}
			}
			questionInputLayout.addView(view);
			view.setContentDescription("" + questionId);
			view.setEnabled(editing);
			viewList.add(view);
			
			try{
				if(!"".equals(customer.getCertattachment())
						&& (questionId != 351600 && questionId != 352600
						&& questionId != 353600 && questionId != 354600
						&& questionId != 391250 && questionId != 410200
						&& questionId != 513100 && questionId != 532300
						&& questionId != 561820 && questionId != 531890
						&& questionId != 561170 && questionId != 570100
						&& questionId != 581350 && questionId != 591350))
					if(questionId==591350){
						
					}
				if(!"".equals(customer.getKrapinattachment())
						&& (questionId != 391350 && questionId != 351700
						&& questionId != 352700 && questionId != 353700
						&& questionId != 410400 && questionId != 354700 
						&& questionId != 381804
						&& questionId != 592150 && questionId != 582150 
						&& questionId != 561840 && questionId != 532500 
						&& questionId != 512900))
					if(questionId==592150){
						
					}
			}catch(NullPointerException e){
				LogUtils.LOGD("FormGenerator", e.getMessage());
			}
			
			
		}
			
		else if (constraint.equalsIgnoreCase("attachment")) {

			LayoutInflater mInflater = LayoutInflater.from(context);
			final Button capture = (Button) mInflater.inflate(R.layout.form_button, null);

			capture.setText(defaultValue != null && !defaultValue.isEmpty() ? "[Attached]" : "Add Attachment.");
			capture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(R.string.attach_file_prompt);
					builder.setPositiveButton(R.string.attach_from_files, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							
                            Intent i = new Intent(context, FilePickerActivity.class);
			                // This works if you defined the intent filter and still allows users
			                // to override that setting.
                            i.putExtra(FilePickerActivity.EXTRA_ALLOW_MULTIPLE, false);
			                // Set these depending on your use case. These are the defaults.
			                i.putExtra(FilePickerActivity.EXTRA_ALLOW_CREATE_DIR, false);
			                i.putExtra(FilePickerActivity.EXTRA_MODE, FilePickerActivity.MODE_FILE);
                            // Configure initial directory by specifying a String.
                            // You could specify a String like "/storage/emulated/0/", but that can
                            // dangerous. Always use Android's API calls to get paths to the SD-card or
                            // internal memory.
                            i.putExtra(FilePickerActivity.EXTRA_START_PATH, Environment.getExternalStorageDirectory().getPath());

							// The id is placed on the activity's own intent just before launching,
							// because the picker intent itself carries no question id.
							context.getIntent().putExtra("questionId", questionId);
							context.startActivityForResult(i, 102);
							
						}
					});
					builder.setNegativeButton(R.string.attach_from_gallery,  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							context.getIntent().putExtra("questionId", questionId);
							GalleryActivity.openActivity(context,true, 103, questionId);
							
						}
					});
					builder.setNeutralButton(R.string.attach_from_camera, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(context, CameraActivity.class);
							intent.putExtra("questionId", questionId);
							context.startActivityForResult(intent, 102);
						}
					});
					builder.create();
					builder.show();
				}
			});
			view = capture;
			view.setTag("answer");
			for (int i = 0; i < temp.size(); i++) {
				Answer tempanswer = temp.get(i);
				long qid = tempanswer.getQuestionId();
				LogUtils.LOGD("FormGenerator", "Answer: "+tempanswer.getAnswer());
				if (this.questionId == qid) {
						String value = tempanswer.getAnswer();
						String mimetype = DataUtil.getMimeType(new File(value));
						LogUtils.LOGD("FormGenerator", "MIME:"+mimetype);
						if(mimetype!=null){
							if(mimetype.equals("application/pdf")){
								setValue(tempanswer.getQuestionId(), tempanswer.getAnswer(), 5);
							}else if(mimetype.equals("application/msword")){
								setValue(tempanswer.getQuestionId(), tempanswer.getAnswer(), 2);
							}else if(mimetype.equals("application/vnd.ms-excel")){
								setValue(tempanswer.getQuestionId(), tempanswer.getAnswer(), 3);
							}else if(mimetype.equals("application/vnd.ms-powerpoint")){
								setValue(tempanswer.getQuestionId(), tempanswer.getAnswer(), 4);
							}else if(mimetype.equals("image/png") || mimetype.equals("image/jpg") || mimetype.equals("image/gif") || mimetype.equals("image/jpeg") ){
								setValue(tempanswer.getQuestionId(), tempanswer.getAnswer(), 1);
							}else if(mimetype.equals("application/x-mspublisher")){
								setValue(tempanswer.getQuestionId(), tempanswer.getAnswer(), 4);
							}else{
								setValue(tempanswer.getQuestionId(), tempanswer.getAnswer(), 0);
							}
						}
				}
			}
			questionInputLayout.addView(view);
			view.setContentDescription("" + questionId);
			view.setEnabled(editing);
			viewList.add(view);
			LogUtils.LOGD("FormGenerator", "Cert: "+(customer != null ? customer.getCert() : ""));

		}
		else if (constraint.equalsIgnoreCase("image")) {

			LayoutInflater mInflater = LayoutInflater.from(context);
			final Button capture = (Button) mInflater.inflate(R.layout.form_button, null);

			capture.setText(defaultValue != null && !defaultValue.isEmpty() ? "[Attached]" : "Capture Photo..");
			capture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, CameraActivity.class);
					intent.putExtra("questionId", questionId);
					context.startActivityForResult(intent, 101);
				}
			});
			view = capture;
			view.setTag("answer");
			questionInputLayout.addView(view);
			view.setContentDescription("" + questionId);
			view.setEnabled(editing);
			viewList.add(view);

		} else if (constraint.equalsIgnoreCase("date")) {

			// The spinner holds a single item: today's date, with a two-digit day and an unpadded
			// month. inputValue is not updated until a date is picked, so getValue keeps its
			// earlier value until then. The optionList field is replaced here.
			final Spinner dateSpinner = new Spinner(context);
			dateSpinner.setBackgroundResource(R.drawable.spinner_background);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy",
					Locale.getDefault());
			String currentDate = sdf.format( new Date());
		
			optionList = new ArrayList<String>();
			
			optionList.add(currentDate);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					context, android.R.layout.simple_spinner_item,
					optionList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    dateSpinner.setAdapter(adapter);
			final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		        	// Built from the picker with no zero padding. Day 5 in month index 2 gives
		        	// "5-3-" followed by the year, which differs from the padded "dd" form shown
		        	// at first.
		        	inputValue = view.getDayOfMonth()+"-"+(view.getMonth()+1)+"-"+view.getYear();
					@SuppressWarnings("unused")
					Calendar myCalendar = Calendar.getInstance();
					// Replaces the list and the adapter so the spinner shows only the chosen date.
					optionList = new ArrayList<String>();
					
					optionList.add(inputValue);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							context, android.R.layout.simple_spinner_item,
							optionList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					dateSpinner.setAdapter(adapter);
					
					LogUtils.LOGD("FormGenerator", inputValue);
		        }
		    };
		    
		    View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener()
		    {

		        @Override
		        public boolean onTouch(View v, MotionEvent event)
		        {
		            // The touch is always consumed, so the spinner's own dropdown never opens. The
		            // date dialog opens on finger-up, starting at today.
		            if (event.getAction() == MotionEvent.ACTION_UP) {
		                Calendar c = Calendar.getInstance();
			            int year = c.get(Calendar.YEAR);
			            int month = c.get(Calendar.MONTH);
			            int day = c.get(Calendar.DAY_OF_MONTH);
			            
			            DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, year, month, day);
			            
			            datePickerDialog.show ();
		            }
		            return true;
		 
		        }
		    };
		    View.OnKeyListener Spinner_OnKey = new View.OnKeyListener()
		    {
		        @Override
		        public boolean onKey(View v, int keyCode, KeyEvent event)
		        {
		            // The D-pad centre key opens the dialog starting at year 1980, month index 0,
		            // day 0. Other keys return false and fall through to the spinner.
		            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		            {
		                DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener,  1980, 0, 0);
	 
		                datePickerDialog.show ();
		                return true;
		            }
		            return false;
		        }
		    };
		    
			dateSpinner.setOnTouchListener(Spinner_OnTouch);
			dateSpinner.setOnKeyListener(Spinner_OnKey);
			view = dateSpinner;
			view.setTag("answer");
			questionInputLayout.addView(view);
			view.setContentDescription(""+questionId);
			view.setEnabled(editing);
			viewList.add(view);
	             
		}
		else if (fieldType.equalsIgnoreCase("text")) {
			// Starts from the default, and each saved answer with this id replaces it in list
			// order. The id-specific sources below then overwrite it for the questions they name.
			inputValue = defaultValue;
			for (int i = 0; i < temp.size(); i++) {
				Answer tempanswer = temp.get(i);
				long qid = tempanswer.getQuestionId();
				if (this.questionId == qid) {
					inputValue = tempanswer.getAnswer();
				}
			}
			LayoutInflater mInflater = LayoutInflater.from(context);
			final EditText editText = (EditText) mInflater.inflate(R.layout.form_edittext, null);
			// Defaults to all-caps text. Any constraint other than "none" replaces this with
			// inputTypeConstraint's mapping, and an unrecognized name maps to 0.
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			if (!constraint.equalsIgnoreCase("none"))
				editText.setInputType(inputTypeConstraint(constraint));
			// User profile values apply only when a user is given.
			if(itsuser!=null){
				if(questionId==221510)
					inputValue=itsuser.getRegion();
	            if(questionId==221520)
					inputValue=itsuser.getTerritoryManager();
			}
			// The sources are applied in order: JSON answer, saved answer, user, customer, lead.
			// A later match overwrites an earlier one, so for these ids profile data replaces what
			// was saved.
			if(PrefUtils.getCustomerId(context)!= 0){
			
				// This block runs when the customer id stored in preferences is non-zero, not when
				// the customerId argument is. The customer argument must then be non-null for any
				// id listed here. When an id appears in several checks, the last matching
				// assignment wins.
				if(questionId==241490||questionId==231490)
					inputValue=customer.getCustomername();
				if(questionId==241500||questionId==231505)
					inputValue=customer.getPhone();
	            if(questionId==231500)
					inputValue=customer.getOwner();
	            if((questionId==231520)||
	               (questionId==351025)||
	               (questionId==391650)||
	               (questionId==512500)||
	               (questionId==341900)||
	               (questionId==350025))
					inputValue=customer.getTown();
	            if(questionId==231515)
					inputValue=customer.getBuilding();
	            if(questionId==231518)
					inputValue=customer.getStreet();
	            if(questionId==231512)
					inputValue=customer.getPostaladdress();
	            if(questionId==231560)
					inputValue=customer.getEmail();
	            if(questionId==231720)
					inputValue=customer.getCurrentsol();
	            if(questionId==231730)
					inputValue=customer.getCompetition();
	            if(questionId==231735)
					inputValue=customer.getProposedsol();
	            if(questionId==231740)
					inputValue=customer.getComment();
	            if(questionId==251780)
					inputValue=customer.getRefphone1();
	            if(questionId==251790)
					inputValue=customer.getRefaddress1();
	            if(questionId==251720)
					inputValue=customer.getAppdesc();
	            if((questionId==350015)||
		           (questionId==341700)||
		           (questionId==350015)||
		           (questionId==351015)||
		           (questionId==391600)||
		           (questionId==512200))
					inputValue=customer.getBuilding();
	            if((questionId==350020)||
		           (questionId==341800)||
		           (questionId==391620)||
		           (questionId==391620)||
		           (questionId==331300)||
		           (questionId==341800))
					inputValue=customer.getStreet();
	            if((questionId==331400)||
				   (questionId==342000)||
				   (questionId==350030)||
		           (questionId==351030)||
				   (questionId==391120)||
				   (questionId==511700)||
				   (questionId==512000))
					inputValue=customer.getEmail();
	            if(questionId==351015)
					inputValue=customer.getBuilding();
	            if(questionId==351020)
					inputValue=customer.getStreet();
	            if(questionId==231565)
					inputValue=customer.getDocumenttype();
	            // Copies the document id only while the doc-type flag in preferences is set. The
	            // boolean branch sets or clears that flag when it matches the customer's document
	            // type against its options, so it matters whether that question was built first.
	            if((questionId==231580)||
	               (questionId==241550)||
	               (questionId==391220)||
	               (questionId==410100)||
	               (questionId==531885)||
	               (questionId==561160)||
	               (questionId==570050)||
	               (questionId==581300)||
	               (questionId==591300))
	            	if(PrefUtils.getDocTypeFound(context))
	            		inputValue=customer.getDocid();
	            if((questionId==231630)||
	               (questionId==231670)||
	               (questionId==391300)||
	               (questionId==410300)||
	               (questionId==511270)||
	               (questionId==512800)||
	               (questionId==561830)||
	               (questionId==582100)||
	               (questionId==592100))
	            		inputValue=customer.getKrapin();
	            // Question 592100 is also listed in the Krapin check above. Because this check
	            // runs later, its certificate value is the one that remains.
	            if((questionId==513000)||
	               (questionId==231640)||
		           (questionId==351600)||
		           (questionId==352600)||
		           (questionId==353600)||
		           (questionId==354600)||
		           (questionId==532200)||
		           (questionId==561810)||
		           (questionId==592100))
	            		inputValue=customer.getCert();
	            if(questionId==231570)
					inputValue=customer.getDocid();
	            if((questionId==331700)||
	               (questionId==342300)||
	               (questionId==350300)||
	               (questionId==350310))
					inputValue=customer.getNextkin();
	            if((questionId==350030)||
	               (questionId==342000)||
	               (questionId==561700)||
	               (questionId==571700)||
	               (questionId==531923))
					inputValue=customer.getEmail();
	            // Fills the current coordinates from GPSManager as decimal text.
	            if(questionId==221550)
					inputValue=Double.toString(GPSManager.getLatitude());
	            if(questionId==221560)
					inputValue=Double.toString(GPSManager.getLongitude());
			}
			
			// Lead values apply when a lead id is stored in preferences, and they run after the
			// customer values. The lead argument must be non-null for the ids listed.
			if(PrefUtils.getLeadId(context)!=0){
				
				if(questionId==251510)
					inputValue=lead.getLeadtype();
				if(questionId==251520)
					inputValue=lead.getBusinessname();
				if(questionId==251530)
					inputValue=lead.getCustomername();
				if(questionId==251550)
					inputValue=lead.getPhone();
				if(questionId==251560)
					inputValue=lead.getEmail();
				if(questionId==251650)
					inputValue=lead.getStatus();
				if(questionId==251670)
					inputValue=lead.getComments();
			}

			
			// The text is set before the watcher is attached, so the prefill fires no callback. An
			// empty mandatory field therefore shows no error until the user edits it.
			editText.setText(inputValue);
			// Each callback copies the full text into inputValue. afterTextChanged also marks an
			// empty mandatory field, but it only flags the field and blocks nothing.
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					inputValue = editText.getText().toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					inputValue = editText.getText().toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					inputValue = editText.getText().toString();
					if(mandatory == 1 && TextUtils.isEmpty(inputValue)) {
						editText.setError("Field cannot be empty");
					}
				}
			});
			view = editText;
			view.setTag("answer");
			questionInputLayout.addView(view);
			view.setContentDescription(""+questionId);
			view.setEnabled(editing);
			viewList.add(view);
		}
		// This continues the chain above, so a field already handled by a doc, attachment, image
		// or date constraint gets no second view here.
		else if (fieldType.equalsIgnoreCase("multitext")) {
			
			// No default, saved answer or profile value is applied here. The box shows inputValue
			// as it stands on this instance, which is initially empty, and keeps the inflated
			// layout's input type unless a constraint other than "none" is given.
			LayoutInflater mInflater = LayoutInflater.from(context);
			final EditText editText = (EditText) mInflater.inflate(R.layout.form_multitext, null);
			if (!constraint.equalsIgnoreCase("none"))
				editText.setInputType(inputTypeConstraint(constraint));
			editText.setText(inputValue);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					inputValue = editText.getText().toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					inputValue = editText.getText().toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					inputValue = editText.getText().toString();
					if(mandatory == 1 && TextUtils.isEmpty(inputValue)) {
						editText.setError("Field cannot be empty");
					}
				}
			});
			view = editText;
			view.setTag("answer");
			questionInputLayout.addView(view);
			view.setContentDescription(""+questionId);
			view.setEnabled(editing);
			viewList.add(view);
		}
		else if (fieldType.equalsIgnoreCase("multisdn")) {
			// Records the default only. No view is created, so the returned list is empty.
			inputValue = defaultValue;
		}
		else if (fieldType.equalsIgnoreCase("multi")) {
			// The options come from optionList, which for this type still begins with the "SELECT
			// OPTION" placeholder. Every box starts unchecked whatever was saved, and inputValue
			// keeps the default until the first tap. An exception while building the boxes is
			// swallowed, and the group is still added.
			inputValue = defaultValue;
	         
			final CheckboxGroupView group = new CheckboxGroupView(context);
			group.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			try{
				CheckBox checkBox[] = new CheckBox[optionList.size()];
				// A tap makes the answer the checked options' texts joined with ":", as a
				// multiselect answer is saved.
				View.OnClickListener checkedAnswer = new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						inputValue = "";
						for (int k = 0; k < group.getChildCount(); k++) {
							CheckBox box = (CheckBox) group.getChildAt(k);
							if (box.isChecked())
								inputValue = inputValue + (inputValue.isEmpty() ? "" : ":") + box.getText();
						}
					}
				};
	
		        for (int i = 0; i < optionList.size(); i++) {
		        	checkBox[i] = new CheckBox(context);
		            // Each checkbox id is its index in optionList.
		            checkBox[i].setId(i);
		            checkBox[i].setText(optionList.get(i));
		            checkBox[i].setChecked(false);
		            checkBox[i].setOnClickListener(checkedAnswer);
		            group.addView(checkBox[i]);
		        }	
		             
				group.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					
					}
				});
			}catch(Exception e){}
			view = group;
			view.setTag("answer");
			questionInputLayout.addView(view);
			view.setContentDescription("" + questionId);
			view.setEnabled(editing);
			viewList.add(view);
		}
		else if (fieldType.equalsIgnoreCase("multiselect")) {
			// Adds one checkbox per option straight to the layout. Each box is returned as a
			// separate view with the same tag and content description. There is no placeholder,
			// because setOptions skips it for this type.
			inputValue = defaultValue;
			
			String[] chkArray = null;
			final ArrayList <String> selchkboxlist = new ArrayList <String>();
			for(int i=0; i<temp.size(); i++){
				Answer tempanswer = temp.get(i);
				long qid = tempanswer.getQuestionId();
				if(this.questionId == qid) {
					// The saved answer is split on ":". Saved "RED:BLUE" with options RED, GREEN
					// and BLUE checks the first and third boxes.
					chkArray = org.apache.commons.lang3.StringUtils.split(tempanswer.getAnswer(), ":");
				}
			}
			
			CheckBox checkBox[] = new CheckBox[optionList.size()];

	        for (int i = 0; i < optionList.size(); i++) {
	        	boolean ischecked = false;
	        	String chktext = optionList.get(i);
	        	checkBox[i] = new CheckBox(context);
	            checkBox[i].setId(i);
	            checkBox[i].setText(chktext);
	            try{
	            // With no saved answer chkArray stays null. The loop's NullPointerException is
	            // caught and the box stays unchecked.
	            for (int k=0; k < chkArray.length;k++){
	            	if (chkArray[k].equals(chktext)){
	            		ischecked = true;
	            	}
	            }
	            }catch(NullPointerException e){
	            	LogUtils.LOGD("FormGenerator", "Checkbox Not Checked");	
	            }
	            checkBox[i].setChecked(ischecked);
	            // One "0"/"1" flag per option. Every flag starts at "0", including boxes
	            // pre-checked from a saved answer, so the value built on a click counts only boxes
	            // toggled since the view was built.
	            selchkboxlist.add("0");
	            final int index = i;
	            checkBox[i].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PrefUtils.setProduct(context, "");
						// checkbox ids are their option positions
						int chk = v.getId();
				        
				        if (((CheckBox) v).isChecked()) {
				            selchkboxlist.set(chk, "1");
				            PrefUtils.setCheckboxStatus(context, 1);
				        }
				        else {
				            selchkboxlist.set(chk, "0");
				            PrefUtils.setCheckboxStatus(context, 0);
				        }
				        // Becomes the flags joined with commas plus a trailing comma. For example,
				        // three options with only the second ticked gives "0,1,0,".
				        inputValue = "";
				        for(String string: selchkboxlist){
				        	inputValue = inputValue+string+",";
				        }
				        //restore the option map from shared preferences
				        
				        Gson gson = new Gson();
				        String storedHashMapString = PrefUtils.getOptionMap(context);
				        java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>(){}.getType();
				        HashMap<String, String> storedMap =  gson.fromJson(storedHashMapString, type);
				       
				        for(Map.Entry<String, String> entry : storedMap.entrySet()){
				             String key = entry.getKey();
				             String value = entry.getValue();
				             optionMap.put(Integer.parseInt(key), Integer.parseInt(value));
				        }
				        PrefUtils.setCheckboxIndex(context, index);
				        ((FormFragment)fragment).checkSkips(optionMap);
				        
					}
				});
	            view = checkBox[i];
				view.setTag("answer");
				questionInputLayout.addView(view);
				view.setContentDescription("" + questionId);
				view.setEnabled(editing);
				viewList.add(view);
	        }
		}
		else if (fieldType.equalsIgnoreCase("singleselect")) {
			final Spinner spinner = new Spinner(context);
			spinner.setBackgroundResource(R.drawable.spinner_background);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, optionList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The auto-complete view shares the adapter, so its suggestions are the same
			// upper-cased options, including the placeholder. It is this view that is added to the
			// layout and returned.
			AutoCompleteTextView textView = new AutoCompleteTextView(context);
			textView.setAdapter(adapter);
			spinner.setAdapter(adapter);
			// getPosition gives -1 for text not in the list, and a matching saved answer's text
			// replaces the default's position. Default "YES" with options SELECT OPTION, YES and
			// NO gives 1, so the view starts showing "YES". Position 0 or -1 leaves it blank and
			// inputValue unchanged.
			int spinnerPosition = adapter.getPosition(defaultValue);
			for (int i = 0; i < temp.size(); i++) {
				Answer tempanswer = temp.get(i);
				long qid = tempanswer.getQuestionId();
				if (this.questionId == qid) {
					System.out.println("Ans: "+qid+" : "+tempanswer.getPosition());
					// The answer is saved from this text view with position 0, so its text gives the
					// position.
					spinnerPosition = adapter.getPosition(tempanswer.getAnswer());
				}
			}
			// A saved or default option starts as the text and the answer.
			if (spinnerPosition > 0) {
				inputValue = optionList.get(spinnerPosition);
				textView.setText(inputValue, false);
			}
			textView.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
			
			@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Only picking a suggestion updates inputValue. Text typed without choosing a
					// suggestion is not recorded.
					inputValue = (String)parent.getItemAtPosition(position); 
					System.out.println("Selected: "+inputValue);
				}
			});
			view = textView;
			view.setTag("answer");
			questionInputLayout.addView(view);
			view.setContentDescription(""+questionId);
			view.setEnabled(editing);
			viewList.add(view);
			
		}
		else if (fieldType.equalsIgnoreCase("Multiple Options")) {
			final MultiSpinner spinner = new MultiSpinner(context);
			spinner.setBackgroundResource(R.drawable.spinner_background);
	
		    
		    // Joins the selected option texts. The comma depends on the index, not on whether a
		    // later item is selected. With options SELECT OPTION, A and B, selecting only A gives
		    // "A," and selecting only B gives "B".
		    MultiSpinner.MultiSpinnerListener listener=  new MultiSpinner.MultiSpinnerListener() {
					@Override
					public void onItemsSelected(boolean[] selected) {
						inputValue = "";
						for(int i=0; i<selected.length; i++) {
							if(selected[i])
								inputValue = inputValue+optionList.get(i)+ (i<(selected.length-1)? ",":"");
						}
					}
				};
			spinner.setItems(optionList, "", listener);
			spinner.setEnabled(editing);
			view = spinner;
			view.setTag("answer");
			questionInputLayout.addView(view);
			view.setContentDescription(""+questionId);
			view.setEnabled(editing);
			viewList.add(view);
		}
		else if (fieldType.equalsIgnoreCase("label")) {
			TextView labelText = new TextView(context);
			view = labelText;
			view.setTag("answer");
			view.setBackgroundColor(0xFF0000);
			questionInputLayout.addView(view);
			view.setContentDescription("" + questionId);
			view.setEnabled(editing);
			viewList.add(view);
		}
		else if (fieldType.equalsIgnoreCase("boolean")) {
			// The starting position comes first from the default, then from a customer field
			// matched by text, and finally from a saved answer's stored position, which wins over
			// both.
			final Spinner spinner = new Spinner(context);
			spinner.setBackgroundResource(R.drawable.spinner_background);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, optionList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			int spinnerPosition = adapter.getPosition(defaultValue);
			// Unlike the text branch, this uses the customerId argument. For ids not listed below
			// itsvalue stays "", which matches no non-empty option, so the doc-type flag ends
			// false after the loop.
			if(customerId!= 0){
				String itsvalue="";
				if(questionId==231520)
					itsvalue=customer.getTown();
				if((questionId==350025)||
				   (questionId==341900))
					itsvalue=customer.getTown();
	            if(questionId==231565) 
					itsvalue=customer.getDocumenttype();
	            if(questionId==231590) 
					itsvalue=customer.getBusinesscategory();
	            if(questionId==350500) 
					itsvalue=customer.getBusinesscategory();
	            if(questionId==351040) 
					itsvalue=customer.getBusinesscategory();
	            if((questionId==231591)||
	            	(questionId==231592)||
	            	(questionId==231593)||
	            	(questionId==231594)||
	            	(questionId==231596)||
	            	(questionId==231597)||
	            	(questionId==231598)||
	            	(questionId==231599)||
	            	(questionId==231599)||
	            	(questionId==231600)||
	            	(questionId==231601)||
	            	(questionId==231603)||
	            	(questionId==350510)||
	            	(questionId==350520)||
	            	(questionId==350530)||
	            	(questionId==350540)||
	            	(questionId==350550)||
	            	(questionId==350560)||
	            	(questionId==350570)||
	            	(questionId==350580)||
	            	(questionId==350590)||
	            	(questionId==350591))
					itsvalue=customer.getBusinesstype(); 
	            if((questionId==391200)||
	               (questionId==410050)||
	               (questionId==512500)||
	               (questionId==531880)||
	               (questionId==561150)||
	               (questionId==570000)||
	               (questionId==581200)||
	               (questionId==591200))
					itsvalue=customer.getDocumenttype();
	            
		        // Both sides are upper-cased, so matching ignores case. A null customer value
		        // makes equals throw; the catch logs it and moves on to the next option. The first
		        // match ends the loop, so later options do not clear the doc-type flag.
		        for (int j = 0; j < optionList.size(); j++) {
		           try{
		        	   itsvalue=org.apache.commons.lang3.StringUtils.upperCase(itsvalue);
		               String itsoption=org.apache.commons.lang3.StringUtils.upperCase(optionList.get(j));
		        	   if(itsvalue.equals(itsoption)){
		        		   spinnerPosition=j;
		        		   PrefUtils.setDocTypeFound(context, true);
		        		   break;
		        		   }
		        	   else
				           PrefUtils.setDocTypeFound(context, false);
		           }catch(Exception e){
		        	   LogUtils.LOGE("FormGenerator", "Error: " + e.getMessage());
				   }
		        }
		        
			}
			
			for (int i = 0; i < temp.size(); i++) {
				Answer tempanswer = temp.get(i);
				long qid = tempanswer.getQuestionId();
				if (this.questionId == qid) {
					// Restores by stored position rather than by text, so it assumes the option
					// list has not been reordered since the answer was saved.
					spinnerPosition = tempanswer.getPosition();
					LogUtils.LOGD("FormGenerator", "QID: "+qid+" : "+spinnerPosition);
				}
			}
			spinner.setSelection(spinnerPosition);
			spinner.setEnabled(editing);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					// The stored product is set only for question 241720. A selection on any other
					// question of this type clears it.
					inputValue = spinner.getItemAtPosition(position).toString();
					String question = Long.toString(questionId);
					if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase("241720", question))  {
	                    PrefUtils.setProduct(context, inputValue);
	                    LogUtils.LOGD("FormGenerator", "Product: "+inputValue);
					}
					else {
	                    PrefUtils.setProduct(context, "");
					}
					if(fragment instanceof FormFragment) {
						// Position 0 is the placeholder, so choosing it runs no skip check.
						if(position > 0) {
							LogUtils.LOGD("FormGenerator", "Skip: " + inputValue+":"+questionId);
							try {
								// A non-empty map, which only setOptions for 241720 produces, is
								// saved to preferences as JSON. Otherwise the saved map is loaded
								// into this one, so later questions, including multiselect, reuse
								// the map stored by that question. Any failure in this block is
								// logged.
								if(!optionMap.isEmpty()) {
									Gson gson = new Gson();
							        String hashMapString = gson.toJson(optionMap);
									PrefUtils.setOptionMap(context, hashMapString);
								}
							    else {
							    	Gson gson = new Gson();
							        // If no map has been stored yet, the stored "{}" leaves the map
							        // empty and checkSkips still runs.
							        String storedHashMapString = PrefUtils.getOptionMap(context);
							        java.lang.reflect.Type type = new TypeToken<HashMap<String, String>>(){}.getType();
							        HashMap<String, String> storedMap =  gson.fromJson(storedHashMapString, type);
							       
							        for(Map.Entry<String, String> entry : storedMap.entrySet()){
							             String key = entry.getKey();
							             String value = entry.getValue();
							             optionMap.put(Integer.parseInt(key), Integer.parseInt(value));
							        }
								}
								((FormFragment)fragment).checkSkips(optionMap);
							} catch (Exception e) {
								LogUtils.LOGD("FormGenerator", e.getMessage());
							}
						}
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			view = spinner;
			view.setTag("answer");
			questionInputLayout.addView(view);
			view.setContentDescription("" + questionId);
			view.setEnabled(editing);
			viewList.add(view);
	
		}	
		
		
		return viewList;
	}

	/**
	 * Matches the constraint name without regard to case and returns Android input-type flags. An
	 * empty or unrecognized name returns 0.
	 */
	private int inputTypeConstraint(String constraint) {
		int intype = 0;
		if (!constraint.equalsIgnoreCase("")) {
			if (constraint.equalsIgnoreCase("integer"))
				intype = InputType.TYPE_CLASS_NUMBER;
			else if (constraint.equalsIgnoreCase("float"))
				intype = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			else if (constraint.equalsIgnoreCase("upper"))
				intype = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			else if (constraint.equalsIgnoreCase("words"))
				intype = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
			else if (constraint.equalsIgnoreCase("sentence"))
				intype = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			else if (constraint.equalsIgnoreCase("password"))
				intype = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			else if (constraint.equalsIgnoreCase("email"))
				intype = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			else if (constraint.equalsIgnoreCase("none"))
				intype = InputType.TYPE_CLASS_TEXT;

		}
		return intype;
	}

	/**
	 * May return null when the default was null and no widget has written an answer since.
	 */
	public String getValue() {
		return inputValue;
	}
	
	/**
	 * Stores the value as the answer. A preview is drawn only while the last created view is a
	 * Button, which means the doc, attachment or image branches. Type codes are 1 image, 2 Word, 3
	 * Excel, 4 PowerPoint, 5 PDF, and anything else is a generic file. The previous view tagged
	 * "attachment" is removed first, so repeated picks replace the preview rather than stacking.
	 */
	public void setValue(long questionId, String value, int type){
		inputValue = value;
		if(this.view!=null && this.view instanceof Button){
			((Button)view).setText("Attached");
			try{
				if (questionInputLayout.findViewWithTag("attachment")!=null)
					questionInputLayout.removeView(questionInputLayout.findViewWithTag("attachment"));
				List<LinearLayout> linearLayoutList = GlobalVar.getInstance().getLinearLayoutList();
				imageView = new ImageView(fragment.getActivity());
				textView = new TextView(fragment.getActivity());
				LayoutInflater mInflater = LayoutInflater.from(fragment.getActivity());
				final LinearLayout attachLayout = (LinearLayout) mInflater.inflate(R.layout.form_attachment_item, null);
				final TextView attachmentTextView = (TextView) attachLayout.findViewById(R.id.textView_item);
				ImageView attachmentImageView = (ImageView) attachLayout.findViewById(R.id.attachment_image);
				EditText text = (EditText) attachLayout.findViewById(R.id.attachExportText);

				int nameStart = 0;
				if(!(value==null) && value.contains("/")) {
					nameStart = value.lastIndexOf("/")+1;
				}
				attachmentTextView.setText(value);
				
				// The icon size is an integer resource used as pixels for both width and height.
				// The text view shares this same params object.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(fragment.getResources().getInteger(R.integer.attachment_icon_size) ,fragment.getResources().getInteger(R.integer.attachment_icon_size));
				params.topMargin = 2;
				imageView.setLayoutParams(params);
				imageView.setPadding(12, 0, 12, 0);
				imageView.setTag("attachment");
				textView.setLayoutParams(params);
				switch (type) {
					case 1:
						// An image gets a full-width preview whose height and margins come from
						// dimension resources; the negative top margin makes it overlap the view
						// above. If loading the bitmap throws or runs out of memory, a generic
						// image icon is shown, and the out-of-memory case also calls
						// Android.freeMemory().
						LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, fragment.getResources().getDimensionPixelSize(R.dimen.attachment_preview_height));
						params1.topMargin = -fragment.getResources().getDimensionPixelSize(R.dimen.attachment_preview_overlap);
						params1.leftMargin = fragment.getResources().getDimensionPixelSize(R.dimen.attachment_preview_margin);
						params1.rightMargin = fragment.getResources().getDimensionPixelSize(R.dimen.attachment_preview_margin);
						
						imageView.setLayoutParams(params1);
						try {
								Bitmap bitmap = ImageUtils.getBitmap(value);
								imageView.setImageBitmap(bitmap);
								attachmentImageView.setImageBitmap(bitmap);
						} catch (Exception e) {
							LogUtils.LOGE("FormGenerator", e.getMessage(), e);
							imageView.setImageResource(R.drawable.ic_file_image);
							attachmentImageView.setImageResource(R.drawable.ic_file_image);
						} catch (OutOfMemoryError ooe) {
							LogUtils.LOGE("FormGenerator", ooe.getMessage(), ooe);
							imageView.setImageResource(R.drawable.ic_file_image);
							attachmentImageView.setImageResource(R.drawable.ic_file_image);
							Android.freeMemory();
						}
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Opens the file named by inputValue when tapped, so it shows the latest
						// stored path rather than the one present when the preview was built.
						imageView.setOnClickListener( new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								File file = new File(inputValue);
								intent.setDataAndType(Uri.fromFile(file), "image/*");
								fragment.getActivity().startActivity(intent);
							}
						});
					break;
					case 2:
						imageView.setImageResource(R.drawable.ic_file_word);
						attachmentImageView.setImageResource(R.drawable.ic_file_word);
					break;
					case 3:
						imageView.setImageResource(R.drawable.ic_file_excel);
						attachmentImageView.setImageResource(R.drawable.ic_file_excel);
					break;
					case 4:
						imageView.setImageResource(R.drawable.ic_file_powerpoint);
						attachmentImageView.setImageResource(R.drawable.ic_file_powerpoint);
					break;
					case 5:
						imageView.setImageResource(R.drawable.ic_file_pdf);
						attachmentImageView.setImageResource(R.drawable.ic_file_pdf);
					break;
					default:
						imageView.setImageResource(R.drawable.ic_file_other);
						attachmentImageView.setImageResource(R.drawable.ic_file_other);
					break;
				}
				// For question 412500 the inflated row, holding an icon and the full path, is
				// appended to the list kept in GlobalVar, so rows accumulate across picks. Any
				// listed row without a parent is then added to the layout in list order, and rows
				// already attached stay where they are.
				if(questionId==412500) { 
					linearLayoutList.add(attachLayout);
					
					for(int i = 0; i < linearLayoutList.size(); i++) {
						
						View view = linearLayoutList.get(i);
						if(view != null && view.getParent() == null) {
							questionInputLayout.removeView(view);
							questionInputLayout.addView(view);
						}
					}
				} else {
					// Other questions get only the icon or preview image, appended at the end of
					// the layout.
					questionInputLayout.removeView(imageView);
					questionInputLayout.addView(imageView);
				}
	         } catch (Exception e) {
					LogUtils.LOGE("FormGenerator", e.toString(), e);
	         }
		}
	}
}
