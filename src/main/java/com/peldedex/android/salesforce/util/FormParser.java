/*
 * Turns a JSON document holding a "forms" array into a list of string maps, with one map per form
 * entry. Each entry is parsed on its own, so an entry with a missing required key is logged and
 * skipped while the rest are kept. A document that is not valid JSON, or has no "forms" array, is
 * logged and yields an empty list.
 */
package com.peldedex.android.salesforce.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormParser {
	//format: {"page":"1","total":1,"forms":[{"form_id":"signup_surveyid_immunization_form","description":"NO Description","name":"Signup Form","url":"/form/questions?form_id=signup_surveyid_immunization_form&type=signup","type":"signup","surveyid":"immunization"}]}
	public static ArrayList<HashMap<String, String>> getForms(String data, boolean addMsinsdId){
		ArrayList<HashMap<String, String>>  jobs = new ArrayList<HashMap<String, String>>();
		try{
			JSONObject jObj = new JSONObject(data);
			JSONArray  events = jObj.getJSONArray("forms");
			for(int i = 0; i < events.length(); i++){
				try {
					JSONObject event = events.getJSONObject(i);
					HashMap<String, String> job = new HashMap<String, String>();
					job.put("form_id", event.getString("form_id"));
					job.put("description", event.getString("description"));
					// With the flag set, the name gets a suffix taken from msisdn if present, else
					// from respondent_id; for example, "Signup Form" with msisdn "123" becomes
					// "Signup Form - 123". If neither key exists, getString throws and the entry
					// is skipped.
					job.put("name", event.getString("name") + (addMsinsdId ? " - " + (event.has("msisdn") ? event.getString("msisdn") : event.getString("respondent_id")) :  ""));
					job.put("url",event.getString("url")); 
					if(event.has("respondent_id")){
						job.put("respondent_id", event.getString("respondent_id")); 
					}					
					if(event.has("msisdn")){
						job.put("msisdn", event.getString("msisdn")); 
					}					
					// surveyid is always set to "0", whatever the entry holds.
					job.put("surveyid", "0");
					if(event.has("type")){
						job.put("type", event.getString("type"));
					}else{
						job.put("type", "");
					}				
					jobs.add(job);
				}catch(JSONException e) {
					LogUtils.LOGW("FormParser",e.getMessage(), e);
				}
		    }  
		}catch(Exception e){
			LogUtils.LOGW("FormParser",e.toString());
		}	

		return jobs;
	}
}
