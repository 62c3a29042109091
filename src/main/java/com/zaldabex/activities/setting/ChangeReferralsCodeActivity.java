/*
 * Lets a patient view, add and delete doctor referral codes and apply or remove an access code, on
 * a screen inflated into the inherited mainview. onCreate builds the views; initialization wires
 * the click handlers, binds the shared referralCodes list to a MyReferralViewAdapter and starts
 * two fetches. Each server call is a private inner class: its constructor posts a JSON body
 * holding the session and patient id, and its notifySuccess reads "message" and the integer
 * "success" status from the reply. Successful replies update referralCodes in place and then
 * notify the adapter, or change the access-code label, the input fields and the subscription flag
 * in preferences.
 */
package com.zaldabex.activities.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.activities.videocallActivities.VideoCallRequestActivity_New;
import com.zaldabex.adapters.MyReferralViewAdapter;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself to its own VolleyPostRequest in onCreate, while each inner request
 * class passes itself to a separate VolleyPostRequest, so each request has its own notifySuccess.
 */
public class ChangeReferralsCodeActivity extends BottomViewActivity implements View.OnClickListener, VolleyInterface, MyReferralViewAdapter.ItemClickListener {

	private Activity mActivity;
	private AppPreferences mPrefs;
	VolleyPostRequest mVolleyService;
	VolleyInterface mResultCallback;

	CountryCodePicker countryCodePicker;
	Button addreferral, addAccessCode, savebtn;
	EditText enterReferral, enterAccessCode;
	RecyclerView referralslist;
	LinearLayout accessLayout;
	TextView accesscode;
	PhoneNumberFormattingTextWatcher textWatcher;
	/**
	 * Shared with the adapter and with the request classes: the fetch replaces its contents, a
	 * save appends one code and a delete removes one, each followed by an adapter notification.
	 */
	List<String> referralCodes = new ArrayList<>();
	MyReferralViewAdapter adapter;
	JSONObject postParameter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and then inserted at index 0, so it comes before any children
		// mainview already holds.
		final View contentView = inflater.inflate(R.layout.activity_chnage_referrals, null, false);
		mainview.addView(contentView, 0);
		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar is used without a null check, so the theme must supply an action
		// bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle(getString(R.string.menu_promotions));
		// mActivity and mPrefs must be set before initialization runs, because the request
		// constructors started there read both at once.
		mActivity = this;
		mPrefs = new AppPreferences(this);
		mResultCallback = this;
		mVolleyService = new VolleyPostRequest(this, mActivity);
		initialization();
		FirebaseCrashlytics.getInstance().log("6onCreate");

	}

	private void initialization() {
		// Empties the list so that the fetched codes are the only rows shown.
		referralCodes.clear();
		addreferral = findViewById(R.id.addreferral);
		addAccessCode = findViewById(R.id.addAccessCode);
		savebtn = findViewById(R.id.savebtn);
		addAccessCode.setOnClickListener(this);
		addreferral.setOnClickListener(this);
		savebtn.setOnClickListener(this);
		// The save button gets a listener but is hidden, and onClick has no case for its id.
		savebtn.setVisibility(View.GONE);
		enterReferral = findViewById(R.id.enterReferral);
		enterAccessCode = findViewById(R.id.enterAccessCode);
		accesscode = findViewById(R.id.accesscode);
		accesscode.setOnClickListener(this);
		referralslist = findViewById(R.id.referralslist);
		accessLayout = findViewById(R.id.accessLL);

		// Must run before the fetches below so that adapter is set by the time a reply calls
		// notifyDataSetChanged on it.
		populatedata();
		// Only "promotion" (the options tab) shows the access-code section; any other value, such
		// as "setting", or none (the settings screen) hides it.
		if ("promotion".equalsIgnoreCase(getIntent().getStringExtra("flagKey")))
			accessLayout.setVisibility(View.VISIBLE);
		else
			accessLayout.setVisibility(View.GONE);
		// Each constructor sends its request at once; the objects are not kept in fields.
		new GetReferralCode();
		new GetAccessCode();
	}

	private void populatedata() {
		// set up the RecyclerView
		referralslist.setLayoutManager(new LinearLayoutManager(this));
		// The adapter receives the same referralCodes object that the request classes later
		// change.
		adapter = new MyReferralViewAdapter(this, referralCodes);
		adapter.setClickListener(this);
		// The divider is built with the application context, not this activity.
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
		referralslist.addItemDecoration(dividerItemDecoration);
		referralslist.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		// In initialization only accesscode, addAccessCode, addreferral and savebtn get this
		// listener; savebtn and unknown ids fall through to default.
		switch (view.getId()) {
			case R.id.accesscode:
				// Tapping the applied-code label only asks for confirmation; DeleteAccessCode is
				// sent on Yes, and No has a null listener, so the dialog just closes.
				new AlertDialog.Builder(this)
						.setTitle(getResources().getString(R.string.delete_access_code))
						.setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								new DeleteAccessCode();
							}
						})
						.setNegativeButton(android.R.string.no, null)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();
				break;
			case R.id.addAccessCode:
				// Input is trimmed before the check, so "  " counts as empty and shows the toast,
				// while " AB1 " is sent as "AB1".
				if (enterAccessCode.getText().toString().trim().length() > 0) {
					new SaveAccessCode(enterAccessCode.getText().toString().trim());
				} else {
					Toast.makeText(this, "Enter access code", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.addreferral:
				if (enterReferral.getText().toString().trim().length() > 0) {
					// The trimmed text is sent; on success SaveReferralCode reads the field again
					// to add the row.
					new SaveReferralCode(enterReferral.getText().toString().trim());
				} else {
					Toast.makeText(this, "Enter dr. referral code", Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.myReferrals:
				// Reopens this screen with flagKey "setting", which initialization maps to a
				// hidden access-code section.
				Intent mIntent = new Intent(mActivity, ChangeReferralsCodeActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("flagKey", "setting");
				startActivity(mIntent);
				break;

			case R.id.resendOtp:
				// This request goes through the VolleyPostRequest built with the activity in
				// onCreate, whose notifySuccess below only logs the reply.
				if (Utils.isOnline(mActivity)) {
					mVolleyService.makePOSTRequest("https://service.example/mobilepatient/RequestOTP", postParameter, mActivity);
					Utils.showProgressDialog(mActivity);
				} else
					Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
				break;
			default:
				break;
		}
	}

	@Override
	public void notifySuccess(String response) {
		Log.e("gbjhd", response);
	}

	@Override
	public void notifyError(String msg) {
	}

	@Override
	public void onItemClick(View view, int position) {

		// The row is looked up by position with referralCodes.get when Yes is tapped, not when the
		// row is clicked.
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.delete_access_code))
				.setMessage(getResources().getString(R.string.are_sure_want_to_delete))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new UpdateReferralCode(referralCodes.get(position));
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();

	}

	/**
	 * Fetches every referral code for the patient and replaces the list shown by the adapter.
	 */
	private class GetReferralCode implements VolleyInterface {
		VolleyInterface mResultCallback = this;
		VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);

		public GetReferralCode() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("SessionId", mPrefs.getSessionId());
				jsonObject.put("patientId", mPrefs.getPatientPatientId());
				if (Utils.isOnline(mActivity)) {
					mVolleyService.makePOSTRequest("https://service.example/mobilepatient/getAllReferral", jsonObject, mActivity);
					Utils.showProgressDialog(mActivity);
				} else Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifySuccess(String response) {
			try {
				JSONObject object = new JSONObject(response);
				String msg = object.getString("message");
				int status = object.getInt("success");
				// Status 1 fills the list; 0, 3 and 4 show the server message; 2 also leaves the
				// screen with onBackPressed; any other value is ignored.
				switch (status) {
					case 0:
						Utils.showMessageDialog(mActivity, msg);
						break;
					case 1:
						JSONArray array = object.getJSONArray("data");
						// Clearing first means a repeated fetch replaces rows rather than
						// appending duplicates.
						referralCodes.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject data = array.getJSONObject(i);
							referralCodes.add(data.getString("referralCode"));
						}
						// Drops blank and null entries from the fetched codes, e.g. ["A1", "",
						// "B2"] becomes ["A1", "B2"], before the adapter redraws.
						referralCodes.removeAll(Arrays.asList(new String[]{"", null}));
						adapter.notifyDataSetChanged();

						break;

					case 2:
						Utils.showMessageDialog(mActivity, msg);
						onBackPressed();
						break;
					case 3:
						Utils.showMessageDialog(mActivity, msg);
						break;
					case 4:
						Utils.showMessageDialog(mActivity, msg);
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifyError(String msg) {
		}
	}

	/**
	 * Sends one new referral code and, on success, adds it to the list and moves on to the video
	 * call request screen.
	 */
	private class SaveReferralCode implements VolleyInterface {
		VolleyInterface mResultCallback = this;
		VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);

		public SaveReferralCode(String referralCode) {
			JSONObject jsonObject = new JSONObject();
			try {
				List<String> referralCodeList = new ArrayList<>();
				referralCodeList.add(referralCode);
				// The server receives the code wrapped in a one-element array, e.g. "AB12" is sent
				// as ["AB12"].
				JSONArray jsonArray = new JSONArray(referralCodeList.toArray());
				// With an empty code no request is sent and no message is shown; onClick already
				// filters out empty input.
				if (referralCode.length() > 0) {
					jsonObject.put("SessionId", mPrefs.getSessionId());
					jsonObject.put("patientId", mPrefs.getPatientPatientId());
					jsonObject.put("referralCode", jsonArray);
					if (Utils.isOnline(mActivity)) {
						mVolleyService.makePOSTRequest("https://service.example/mobilepatient/addReferral", jsonObject, mActivity);
						Utils.showProgressDialog(mActivity);
					} else Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifySuccess(String response) {
			try {
				JSONObject object = new JSONObject(response);
				String msg = object.getString("message");
				int status = object.getInt("success");
				switch (status) {
					case 0:
						Utils.showMessageDialog(mActivity, msg);
						break;
					case 1:
						// The new row is taken from the text field as it is now, and the field is
						// cleared only after this read.
						referralCodes.add(enterReferral.getText().toString().trim());
						adapter.notifyDataSetChanged();
						enterReferral.getText().clear();
						// Both clear flags are set before startActivity; the server message is
						// then shown as a toast rather than in a dialog.
						Intent mIntent = new Intent(ChangeReferralsCodeActivity.this, VideoCallRequestActivity_New.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(mIntent);
						Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
						break;

					case 2:
						Utils.showMessageDialog(mActivity, msg);
						break;
					case 3:
						Utils.showMessageDialog(mActivity, msg);
						break;
					case 4:
						Utils.showMessageDialog(mActivity, msg);
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifyError(String msg) {
		}
	}

	/**
	 * Removes the patient's access code on the server and, on success, hides the applied-code
	 * label.
	 */
	private class DeleteAccessCode implements VolleyInterface {
		VolleyInterface mResultCallback = this;
		VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);

		public DeleteAccessCode() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("SessionId", mPrefs.getSessionId());
				// This body uses the key "PatientId" with a capital P; the other requests in this
				// class send "patientId".
				jsonObject.put("PatientId", mPrefs.getPatientPatientId());
				if (Utils.isOnline(mActivity)) {
					mVolleyService.makePOSTRequest("https://service.example/mobilepatient/DeleteAccessId", jsonObject, mActivity);
					Utils.showProgressDialog(mActivity);
				} else Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifySuccess(String response) {
			try {
				JSONObject object = new JSONObject(response);
				String msg = object.getString("message");
				int status = object.getInt("success");
				switch (status) {
					case 0:
						Utils.showMessageDialog(mActivity, msg);
						break;
					case 1:
						// Clears the subscription flag in preferences so that other screens
						// reading it see the code as removed.
						mPrefs.setSubscription_type(false);
						Utils.showMessageDialog(mActivity, msg);
						accesscode.setVisibility(View.GONE);
						enterAccessCode.getText().clear();
						break;

					case 2:
						Utils.showMessageDialog(mActivity, msg);
						onBackPressed();
						break;
					case 3:
						Utils.showMessageDialog(mActivity, msg);
						break;
					case 4:
						Utils.showMessageDialog(mActivity, msg);
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifyError(String msg) {
		}
	}

	/**
	 * The constructor argument is the trimmed access code typed by the user, sent under "AccessId"
	 * along with the session and patient id.
	 */
	private class SaveAccessCode implements VolleyInterface {
		VolleyInterface mResultCallback = this;
		VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);

		public SaveAccessCode(String patientId) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("SessionId", mPrefs.getSessionId());
				jsonObject.put("patientId", mPrefs.getPatientPatientId());
				jsonObject.put("AccessId", patientId);
				if (Utils.isOnline(mActivity)) {
					mVolleyService.makePOSTRequest("https://service.example/mobilepatient/updateAccessIdAndPlanId", jsonObject, mActivity);
					Utils.showProgressDialog(mActivity);
				} else Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifySuccess(String response) {
			try {
				JSONObject object = new JSONObject(response);
				String msg = object.getString("message");
				int status = object.getInt("success");
				// In this reply status 0 is the branch that applies the code; statuses 1 to 4 only
				// show the server message.
				switch (status) {
					case 0:
						mPrefs.setSubscription_type(true);
						accesscode.setVisibility(View.VISIBLE);
						// The label reads the input before the next line clears it; with input
						// "XY9" it shows " XY9" followed by the applied_code string. Swapping the
						// two lines would leave the code out of the label.
						accesscode.setText(" " + enterAccessCode.getText() + getResources().getString(R.string.applied_code));
						enterAccessCode.getText().clear();
						Intent mIntent = new Intent(ChangeReferralsCodeActivity.this, VideoCallRequestActivity_New.class);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(mIntent);
						Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
						break;
					case 1:
						Utils.showMessageDialog(mActivity, msg);
						break;

					case 2:
						Utils.showMessageDialog(mActivity, msg);
						break;
					case 3:
						Utils.showMessageDialog(mActivity, msg);
						break;
					case 4:
						Utils.showMessageDialog(mActivity, msg);
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifyError(String msg) {
		}
	}

	/**
	 * Deletes one referral code on the server; the code is kept in a field so the matching row can
	 * be removed when the reply arrives.
	 */
	private class UpdateReferralCode implements VolleyInterface {
		String referralCode = "";
		VolleyInterface mResultCallback;
		VolleyPostRequest mVolleyService;

		public UpdateReferralCode(String code) {
			referralCode = code;
			mResultCallback = this;
			mVolleyService = new VolleyPostRequest(this, mActivity);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("SessionId", mPrefs.getSessionId());
				// The patient id comes from mPrefs.getPatient().PatientId here, while the other
				// requests call getPatientPatientId.
				jsonObject.put("patientId", mPrefs.getPatient().PatientId);
				jsonObject.put("referralCode", code);
				if (Utils.isOnline(mActivity)) {
					mVolleyService.makePOSTRequest("https://service.example/mobilepatient/deleteReferral", jsonObject, mActivity);
					Utils.showProgressDialog(mActivity);
				} else Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifySuccess(String response) {
			try {
				JSONObject object = new JSONObject(response);
				String msg = object.getString("message");
				int status = object.getInt("success");
				switch (status) {
					case 0:
						Utils.showMessageDialog(mActivity, msg);
						break;
					case 1:
						// position must be taken before the code is removed from the list
						int removedIndex = referralCodes.indexOf(referralCode);
						// remove(Object) drops only the first equal entry: with ["A", "B", "A"]
						// deleting "A" leaves ["B", "A"] and notifies index 0.
						referralCodes.remove(referralCode);
						// setData receives the same list object, after which only the one removed
						// row is animated instead of redrawing the whole list.
						adapter.setData(referralCodes);
						adapter.notifyItemRemoved(removedIndex);
						// The confirmation is built from the stored code, not from the server
						// message.
						Utils.showMessageDialog(mActivity, referralCode + " dr. referral code deleted");

						break;

					case 2:
						Utils.showMessageDialog(mActivity, msg);
						break;
					case 3:
						Utils.showMessageDialog(mActivity, msg);
						break;
					case 4:
						Utils.showMessageDialog(mActivity, msg);
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifyError(String msg) {
		}
	}

	/**
	 * Fetches the patient's current access code and shows it in the applied-code label when one
	 * exists.
	 */
	private class GetAccessCode implements VolleyInterface {
		VolleyInterface mResultCallback = this;
		VolleyPostRequest mVolleyService = new VolleyPostRequest(this, mActivity);

		public GetAccessCode() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("SessionId", mPrefs.getSessionId());
				jsonObject.put("patientId", mPrefs.getPatientPatientId());
				if (Utils.isOnline(mActivity)) {
					mVolleyService.makePOSTRequest("https://service.example/mobilepatient/getAccessCode", jsonObject, mActivity);
					Utils.showProgressDialog(mActivity);
				} else Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifySuccess(String response) {
			try {
				JSONObject object = new JSONObject(response);
				String msg = object.getString("message");
				int status = object.getInt("success");
				switch (status) {
					case 0:
						Utils.showMessageDialog(mActivity, msg);
						break;
					case 1:
						JSONObject data = object.getJSONObject("data");
						String code = data.getString("accessCode");
						// The check is against the literal text "null"; when accessCode is that
						// text, the label keeps whatever visibility it had.
						if (!code.equals("null")) {
							accesscode.setVisibility(View.VISIBLE);
							accesscode.setText(" " + code + getResources().getString(R.string.applied_code));
						}
						// The input is cleared whether or not a code was found.
						enterAccessCode.getText().clear();

						break;

					case 2:
						Utils.showMessageDialog(mActivity, msg);
						// Status 2 shows the message and leaves the screen, as in the referral
						// fetch.
						onBackPressed();
						break;
					case 3:
						Utils.showMessageDialog(mActivity, msg);
						break;
					case 4:
						Utils.showMessageDialog(mActivity, msg);
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void notifyError(String msg) {
		}
	}

}
