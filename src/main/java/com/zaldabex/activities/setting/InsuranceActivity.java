/*
 * Loads, shows and saves a patient's insurance details in a form. On creation it posts the session
 * and patient id to fetch any stored record, and the activity's own notifySuccess fills the fields
 * from the reply. Save checks four required fields and then builds a SavePatientInssurance, which
 * takes over the shared mVolleyService and mResultCallback fields, so the save reply reaches that
 * inner class's handlers. Changing the country swaps the phone formatter and reformats the number,
 * and each inflated view first goes through DatePickerFix.
 */
package com.zaldabex.activities.setting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zaldabex.R;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.views.views.DatePickerFix;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceActivity extends AppCompatActivity implements View.OnFocusChangeListener,View.OnClickListener,VolleyInterface {
	private static final String TAG=InsuranceActivity.class.getSimpleName();
	/**
	 * Required fields, used both by the focus check and by Save validation; the group number and
	 * mobile number are not in the list, so they may be left blank.
	 */
	int []insuranceEdittexts={R.id.insurance_patient_name,R.id.insurance_dob,R.id.insurance_company_name,R.id.insurance_id};
	EditText Name,DateOfBirth,InsuranceCompany,InsuranceId,GroupNumber,MObileNumber;
	/**
	 * Three states during validation: null before any field is checked, false once any field is
	 * empty, and true only when every field is filled.
	 */
	Boolean allOK;
	CountryCodePicker Countrycode;
	PhoneNumberFormattingTextWatcher textWatcher;
	private VolleyPostRequest mVolleyService;
	private VolleyInterface mResultCallback;
	private Activity mActivity;
	private AppPreferences mPres;
	/**
	 * Gates both onCreateView overrides; nothing in this class changes it, so the fix is tried for
	 * every view.
	 */
	private boolean fixOn=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_details);
		mActivity=this;
		mPres=new AppPreferences(this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(getResources().getString(R.string.insurance_details_action_title));

		initialization();
		mResultCallback=this;
		// This first request uses the activity itself as the callback, so the load reply arrives
		// in the activity's notifySuccess or notifyError.
		mVolleyService= new VolleyPostRequest(mResultCallback,mActivity);
		JSONObject object=new JSONObject();
		try {
			object.put("SessionId",mPres.getSessionId());
			object.put("Patient_Id",mPres.getPatient().PatientId);
			if(Utils.isOnline(mActivity)){
				mVolleyService.makePOSTRequest("https://service.example/mobilepatient/GetPatientInsurance", object,mActivity);
				// The progress dialog is shown only when a request was actually sent; both
				// activity handlers close it.
				Utils.showProgressDialog(mActivity);
			}
			else {
				Utils.showMessageDialog(mActivity,getString(R.string.nointernate_msg));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		DateOfBirth.setOnClickListener(this);
		for (int insuranceEdittext : insuranceEdittexts) {
			EditText Insurance = findViewById(insuranceEdittext);
			Insurance.setOnFocusChangeListener(this);
		}

		Button Save=findViewById(R.id.insurance_save);
		Save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reset on each press so an earlier result cannot leak into this check. Example:
				// with the name empty and the other three filled, the first entry sets false and
				// later entries leave it false, because it is no longer null.
				allOK=null;
				for (int insuranceEdittext : insuranceEdittexts) {
					EditText ins = findViewById(insuranceEdittext);
					if (ins.getText().toString().isEmpty()){
						ins.setError("* Required");
						allOK=false;
					}
					else {
						if(allOK==null)
							allOK=true;
					}
				}
				// The list has four entries, so the loop always leaves allOK as true or false,
				// never null, before it is unboxed here.
				if(allOK) {
					// The constructor sends the request. The instance is kept alive only as the
					// shared callback it installs.
					new SavePatientInssurance();
				}

			}
		});
		// Numbers are formatted with US rules until the user picks a country.
		textWatcher=new PhoneNumberFormattingTextWatcher("US");
		MObileNumber.addTextChangedListener(textWatcher);

		Countrycode.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
			@Override
			public void onCountrySelected() {
				Countrycode.setDefaultCountryUsingNameCode(Countrycode.getDefaultCountryNameCode());
				// The old watcher is removed first so that only one formatter acts on the field at
				// a time.
				if(textWatcher !=null)
					MObileNumber.removeTextChangedListener(textWatcher);
				textWatcher=new PhoneNumberFormattingTextWatcher(Countrycode.getSelectedCountryNameCode());
				MObileNumber.addTextChangedListener(textWatcher);
				// Text already typed is reformatted under the new country's rules. An empty field
				// is left alone.
				if(MObileNumber.getText().length()>0) {
					MObileNumber.setText(PhoneNumberUtils.formatNumber(MObileNumber.getText().toString(), Countrycode.getSelectedCountryNameCode()));
				}
			}
		});

		com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("6InsuranceActivityonCreate");
	}

	/*
	* Method to inflate menu to action bar*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflate= getMenuInflater();
		inflate.inflate(R.menu.homemenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.home:
				Intent i = new Intent(InsuranceActivity.this , VideoCallRequestActivity_New.class );
				// These flags clear the back stack so that the video call request screen becomes
				// the root.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void initialization() {
		Name=findViewById(R.id.insurance_patient_name);
		DateOfBirth=findViewById(R.id.insurance_dob);
		InsuranceCompany=findViewById(R.id.insurance_company_name);
		InsuranceId=findViewById(R.id.insurance_id);
		GroupNumber=findViewById(R.id.insurance_group_no);
		MObileNumber=findViewById(R.id.insurance_mobile_no);
		Countrycode=findViewById(R.id.country_codes);
	}

	@Override
	public void onFocusChange(View edittext, boolean hasFocus) {
		for (int insuranceEdittext : insuranceEdittexts) {
			if (edittext.getId() == insuranceEdittext) {
				EditText Insurance = findViewById(insuranceEdittext);
				// Only the loss of focus is checked, so a field is flagged as the user leaves it,
				// not while typing.
				if (!hasFocus) {
					if (Insurance.getText().toString().isEmpty()) {
						Insurance.setError(getResources().getString(R.string.please_enter_something));
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.insurance_dob){
			final Calendar myCalendar = Calendar.getInstance();
			DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, R.style.DobDatePickerStyle,new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					myCalendar.set(Calendar.YEAR, year);
					myCalendar.set(Calendar.MONTH, monthOfYear);
					myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					// The picked date is written in the display format, which
					// SavePatientInssurance later parses back with the same formatter.
					DateOfBirth.setText(Utils.displayDateFormat.format(myCalendar.getTime()));
				}
			},myCalendar.get(Calendar.YEAR),myCalendar.get(Calendar.MONTH),myCalendar.get(Calendar.DAY_OF_MONTH));
			//only past date should be enable
			datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis()+1440000);
			// The picker's latest selectable date is capped at the current time plus a fixed
			// offset.
			datePickerDialog.show();
		}
	}

	/*
	* Sends the entered insurance details to the server */
	private class SavePatientInssurance implements VolleyInterface {

		/**
		 * Overwrites the activity's callback and request fields, so after a save begins, replies
		 * on mVolleyService come here and not to the activity's handlers.
		 */
		SavePatientInssurance(){
			mResultCallback=this;
			mVolleyService= new VolleyPostRequest(mResultCallback,mActivity);
			JSONObject object=new JSONObject();
			try {
				object.put("SessionId",mPres.getSessionId());
				object.put("patient_id",mPres.getPatient().PatientId);
				object.put("Name",Name.getText().toString());
				try {
					// Converts the display date to the server format. If the text cannot be
					// parsed, the DOB key is left out of the payload and the rest is still sent.
					object.put("DOB", Utils.serverDateFormat.format(Utils.displayDateFormat.parse(DateOfBirth.getText().toString())));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				object.put("Insurer",InsuranceCompany.getText().toString());
				object.put("InsuranceId",InsuranceId.getText().toString());
				object.put("GroupId",GroupNumber.getText().toString());
				// Builds an international number by joining the picker's dialling code to the
				// digits without separators. For example, code 1 with "(555) 123-4567" gives
				// "+15551234567".
				object.put("PhoneNumber","+"+Countrycode.getSelectedCountryCode()+PhoneNumberUtils.stripSeparators(MObileNumber.getText().toString()));
				if(Utils.isOnline(mActivity)){
					mVolleyService.makePOSTRequest("https://service.example/mobilepatient/PatientInsurance", object,mActivity);
					Utils.showProgressDialog(mActivity);
				}
				else {
					Utils.showMessageDialog(mActivity,getString(R.string.nointernate_msg));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifySuccess(String response) {
			try {
				// Dismissed before parsing, so the dialog closes even if the reply is malformed
				// and a JSONException is caught.
				Utils.dismissProgressDialog();
				JSONObject object=new JSONObject(response);
				int success=object.getInt("success");
				String message=object.getString("message");
				// Codes 0 and 2 only show the server message. Code 1 signs the user out before
				// showing it. Any other code does nothing.
				switch (success) {
					case 0:
						Toast.makeText(mActivity, message , Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(mActivity, message , Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Utils.signOut(mActivity);
						Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifyError(String error) {
			Utils.dismissProgressDialog();
			Toast.makeText(mActivity, error , Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void notifySuccess(String response) {
		// Dismissed before the try, so a reply without "success", "message" or "data" still closes
		// the dialog.
		Utils.dismissProgressDialog();
		try{
			JSONObject object=new JSONObject(response);
			int success=object.getInt("success");
			String message=object.getString("message");
			String data=object.getString("data");
			switch (success) {
				case 0:
					JSONObject insurance=new JSONObject(data);
					// An empty data object means no stored record, and the form stays blank.
					if(insurance.length()>0){
						Name.setText(insurance.getString("Name"));
						// The server sends dates as yyyy-MM-dd, and they are shown as MM-dd-yyyy.
						// For example, "1990-04-21" becomes "04-21-1990".
						DateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
						DateFormat sdf1=new SimpleDateFormat("MM-dd-yyyy");
						Date date = null;
						try {
							date = sdf.parse(insurance.getString("DOB"));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// An empty or unreadable date leaves the field blank for the user to pick.
						String output = date == null ? "" : sdf1.format(date);

						DateOfBirth.setText(output);
						InsuranceCompany.setText(insurance.getString("Insurer"));
						InsuranceId.setText(insurance.getString("InsuranceId"));
						GroupNumber.setText(insurance.getString("GroupId"));
						PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
						if(insurance.getString("PhoneNumber").length()>0){
							Phonenumber.PhoneNumber phoneNumber;
							try {
								// With an empty default region, libphonenumber needs the stored
								// number in international form with a leading "+". Otherwise it
								// throws, and the phone field stays empty.
								phoneNumber = phoneUtil.parse(insurance.getString("PhoneNumber"),"");
								// The country is set before formatting so that
								// getSelectedCountryNameCode matches the parsed number. For
								// example, "+15551234567" yields code 1 and national number
								// 5551234567.
								Countrycode.setCountryForPhoneCode(phoneNumber.getCountryCode());
								MObileNumber.setText(PhoneNumberUtils.formatNumber(String.valueOf(phoneNumber.getNationalNumber()), Countrycode.getSelectedCountryNameCode()));
							} catch (NumberParseException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				case 2:
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
					// Unlike the save handler, the load handler shows the message before signing
					// out.
					Utils.signOut(mActivity);
					break;
				default:
					break;
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed load is shown, so the blank form is not taken for a missing record.
	 */
	@Override
	public void notifyError(String error) {
		Utils.showMessageDialog(mActivity,error);
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		View view = null;
		// When fixDatePicker returns null, inflation falls back to the default below.
		if (fixOn) {
			view = DatePickerFix.fixDatePicker(parent, name, context, attrs);
		}
		if (view == null) {
			view = super.onCreateView(parent, name, context, attrs);
		}
		return view;
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View view = null;
		if (fixOn) {
			// The parentless overload passes null as the parent and otherwise follows the same
			// fallback as above.
			view = DatePickerFix.fixDatePicker(null, name, context, attrs);
		}
		if (view == null) {
			view = super.onCreateView(name, context, attrs);
		}
		return view;
	}

}
