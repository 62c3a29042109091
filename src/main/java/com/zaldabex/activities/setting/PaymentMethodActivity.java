/*
 * Shows the user's saved payment method and lets them add one through the Braintree Drop-in screen
 * or delete it. onCreate posts the session id to the GetPaymentMethod endpoint, and the activity's
 * own notifySuccess fills a card view, which setPalette tints with colours taken from the brand
 * logo. The add button starts GetClientToken, whose response launches Drop-in; the nonce that
 * comes back to onActivityResult is posted by AddPaymentMethod, which recreates the activity so
 * the method is fetched again. The delete button, after a confirmation dialog, runs DeleteMethod
 * with the PaymentToken saved from the last fetch. Each inner request class builds its own
 * VolleyPostRequest with itself as callback, so each response reaches the matching handler.
 */
package com.zaldabex.activities.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.palette.graphics.Palette;

import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the callback for the initial GetPaymentMethod request, so notifySuccess
 * and notifyError here handle only that response; add and delete responses go to the inner
 * classes.
 */
public class PaymentMethodActivity extends AppCompatActivity implements View.OnClickListener, VolleyInterface {
    LinearLayout payMethodContainerNocard;
    Activity mActivity;
    Button payMethodAdd, payMethodDelete;
    VolleyInterface mResultCallback;
    VolleyPostRequest mVolleyService;
    AppPreferences mPref;
    String Token;
    String MethodType;
    /**
     * Set from the first entry of the GetPaymentMethod response and read later by DeleteMethod; it
     * stays null until that response has been handled.
     */
    String PaymentToken;
    String PaymentUniqueString;
    String LastUsed;
    /**
     * Links the Drop-in launch in GetClientToken to the requestCode check in onActivityResult.
     */
    private static int REQUEST_CODE = 100;
    private static final String TAG = "PaymentMethodActivity";
    ConstraintLayout payMethodCardMainContainer;
    ImageView paymentMethodImage;
    TextView paymentLastUsed,payMethodText,paymentLast;
    ConstraintLayout paymentMethodCardConstraint;
    /**
     * Taken from whatever image the layout puts in paymentMethodImage.
     */
    Bitmap bitmap;
    View view5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(getResources().getString(R.string.payment_method_action_title));
        mActivity = PaymentMethodActivity.this;
        mPref = new AppPreferences(PaymentMethodActivity.this);
        // The Volley service below reports back through this callback, so the GetPaymentMethod
        // response arrives in this activity's notifySuccess.
        mResultCallback = this;
        mVolleyService = new VolleyPostRequest(this, mActivity);
        // Views must be bound before the request is sent, because notifySuccess writes to these
        // fields when the response arrives.
        initialization();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SessionId", mPref.getSessionId());
            // When offline, no request is sent and only a message dialog appears, so the card and
            // the no-card panel both stay hidden.
            if (Utils.isOnline(mActivity)) {
                mVolleyService.makePOSTRequest("https://clinic.example/mobilebraintreepaymentgateway/GetPaymentMethod", jsonObject, mActivity);
                Utils.showProgressDialog(mActivity);
            } else {
                Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FirebaseCrashlytics.getInstance().log("6PaymentMethodActivityonCreate");
    }
    
    /**
     * Palette works out the swatches asynchronously, so the card colours change only after the
     * listener runs, some time after the logo has been set.
     */
    private void setPalette(Bitmap bitmap) {
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch primary = palette.getDominantSwatch();
                // A logo with no dominant swatch leaves the card with its layout background and
                // text colours.
                if (primary == null) {
                    return;
                }
                Palette.Swatch secondary = palette.getLightVibrantSwatch();
                if (secondary == primary) {
                    secondary = palette.getLightVibrantSwatch();
                }
                // The muted swatch stands in when there is no light vibrant one.
                if (secondary == null) {
                    secondary = palette.getMutedSwatch();
                }
                // With neither, the gradient runs from the dominant colour to itself.
                if (secondary == null) {
                    secondary = primary;
                }
                // getRgb returns an ARGB int; masking with 0xFFFFFF drops the alpha byte, so
                // 0xFF1A1F71 gives "#1A1F71", which parseColor reads as fully opaque.
                String primaryColor = "#" + String.format("%06X", (0xFFFFFF & primary.getRgb()));
                String secondaryColor = "#" + String.format("%06X", (0xFFFFFF & secondary.getRgb()));
                
                int[] color = {Color.parseColor(primaryColor), Color.parseColor(secondaryColor)};
                // A top-left to bottom-right gradient with rounded corners makes the card
                // background.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, color);
                gradientDrawable.setCornerRadius(mActivity.getResources().getDimension(R.dimen.general_radius));
                // The divider gets its own drawable because a Drawable keeps one set of bounds, so
                // one instance shared by two views of different sizes would draw wrongly.
                GradientDrawable gradientDrawableLine = new GradientDrawable(GradientDrawable.Orientation.TL_BR, color);
                paymentMethodCardConstraint.setBackground(gradientDrawable);
                view5.setBackground(gradientDrawableLine);
                // Text colours come from the dominant swatch, so they stay readable on the start
                // of the gradient.
                payMethodText.setTextColor(primary.getTitleTextColor());
                paymentLast.setTextColor(primary.getBodyTextColor());
                paymentLastUsed.setTextColor(primary.getBodyTextColor());
            }
        });
    }
    
    private void initialization() {
        payMethodContainerNocard =
                (LinearLayout) findViewById(R.id.pay_method_container_nocard);
        // The no-card panel starts hidden and is shown only when a response says there is no
        // method (code 2) or after a delete.
        payMethodContainerNocard.setVisibility(View.GONE);
        payMethodCardMainContainer =
                (ConstraintLayout) findViewById(R.id.pay_method_card_main_container);
        paymentMethodImage = findViewById(R.id.payment_method_image);
        // The cast throws ClassCastException if the layout's image is not a BitmapDrawable.
        bitmap = ((BitmapDrawable) paymentMethodImage.getDrawable()).getBitmap();
        paymentMethodCardConstraint =
                (ConstraintLayout) findViewById(R.id.payment_method_card_constraint);
        payMethodText = findViewById(R.id.payment_method_text);
        paymentLast = findViewById(R.id.payment_last);
        paymentLastUsed = findViewById(R.id.payment_last_used);
        payMethodAdd = findViewById(R.id.pay_method_add);
        payMethodDelete = findViewById(R.id.pay_method_delete);
        view5 = findViewById(R.id.view5);
        payMethodAdd.setOnClickListener(this);
        payMethodDelete.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_method_add:
                // The constructor sends the token request at once; the object is not kept because
                // its own callback handles the reply.
                new GetClientToken();
                break;
            case R.id.pay_method_delete:
                // Deleting needs a confirmation; only the Yes button sends the DeleteMethod
                // request.
                AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(mActivity);
                deleteDialogBuilder.setIcon(R.drawable.alert)
                        .setTitle(getString(R.string.medication_dialog_warning_label))
                        .setPositiveButton(getString(R.string.btn_yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        new DeleteMethod();
                                    }
                                })
                        .setNegativeButton(getString(R.string.btn_no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                        .setMessage(getString(R.string.are_sure_want_to_delete));
                AlertDialog alertDialog = deleteDialogBuilder.create();
                alertDialog.show();
                break;
        }
    }
    
    @Override
    public void notifySuccess(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            // A missing success, data or message key throws JSONException, which is caught below,
            // so the screen keeps its current state.
            int result = responseJson.getInt("success");
            String data = responseJson.getString("data");
            String message = responseJson.getString("message");
            
            // Code 0 shows the stored method, 1 signs the user out, 2 shows the server message and
            // the no-card panel; other codes are ignored.
            switch (result) {
                case 0:
                    // The data string is parsed as a JSON array, and an empty array leaves both
                    // the card and the no-card panel hidden.
                    JSONArray jsonArr = new JSONArray(data);
                    if (jsonArr.length() > 0) {
                        if (jsonArr.length() > 0) {
                            // Only the first entry is read; each of the four keys must be present
                            // or JSONException skips the rest of this case.
                            final JSONObject jsonObject = new JSONObject(jsonArr.getString(0));
                            MethodType = jsonObject.getString("MethodType");
                            PaymentToken = jsonObject.getString("Token");
                            PaymentUniqueString = jsonObject.getString("UniqueString");
                            LastUsed = jsonObject.getString("LastUsed");
                        }
                        payMethodCardMainContainer.setVisibility(View.VISIBLE);
                        // The brand name is matched case-insensitively, so "visa" and "VISA" both
                        // pick the Visa logo, and the palette is then built from the logo just
                        // set.
                        if (MethodType.equalsIgnoreCase("Visa")) {
                            paymentMethodImage
                                    .setImageDrawable(getResources().getDrawable(R.drawable.visa_card));
                            setPalette(((BitmapDrawable) paymentMethodImage.getDrawable())
                                    .getBitmap());
                        } else if (MethodType.equalsIgnoreCase("MasterCard")) {
                            paymentMethodImage
                                    .setImageDrawable(getResources().getDrawable(R.drawable.master_card));
                            setPalette(((BitmapDrawable) paymentMethodImage.getDrawable())
                                    .getBitmap());
                        } else if (MethodType.equalsIgnoreCase("UnionPay")) {
                            paymentMethodImage
                                    .setImageDrawable(getResources().getDrawable(R.drawable.unionpay_card));
                            setPalette(((BitmapDrawable) paymentMethodImage.getDrawable())
                                    .getBitmap());
                        } else if (MethodType.equalsIgnoreCase("JCB")) {
                            paymentMethodImage
                                    .setImageDrawable(getResources().getDrawable(R.drawable.jcb_card));
                            setPalette(((BitmapDrawable) paymentMethodImage.getDrawable())
                                    .getBitmap());
                        } else if (MethodType.equalsIgnoreCase("Maestro")) {
                            paymentMethodImage
                                    .setImageDrawable(getResources().getDrawable(R.drawable.maestro_card));
                            setPalette(((BitmapDrawable) paymentMethodImage.getDrawable())
                                    .getBitmap());
                        } else if (MethodType.equalsIgnoreCase("Discover")) {
                            paymentMethodImage
                                    .setImageDrawable(getResources().getDrawable(R.drawable.discover_network_card));
                            setPalette(((BitmapDrawable) paymentMethodImage.getDrawable())
                                    .getBitmap());
                        } else if (MethodType.equalsIgnoreCase("American Express")) {
                            paymentMethodImage
                                    .setImageDrawable(getResources().getDrawable(R.drawable.american_express_card));
                            setPalette(((BitmapDrawable) paymentMethodImage.getDrawable())
                                    .getBitmap());
                        } if (MethodType.equalsIgnoreCase("PayPal")) {
                            paymentMethodImage
                                    .setImageDrawable(getResources().getDrawable(R.drawable.paypal));
                            setPalette(((BitmapDrawable) paymentMethodImage.getDrawable())
                                    .getBitmap());
                        } else if (MethodType.equalsIgnoreCase("Android Pay")) {
                            paymentMethodImage
                                    .setImageDrawable(getResources().getDrawable(R.drawable.google_wallet));
                            setPalette(((BitmapDrawable) paymentMethodImage.getDrawable())
                                    .getBitmap());
                        } else if (MethodType.equalsIgnoreCase("Apple Pay")) {
                            paymentMethodImage
                                    .setImageDrawable(getResources().getDrawable(R.drawable.google_wallet));
                            setPalette(((BitmapDrawable) paymentMethodImage.getDrawable())
                                    .getBitmap());
                        }
                        // The card shows the server's UniqueString as the method label and
                        // LastUsed as its date text.
                        payMethodText.setText(PaymentUniqueString);
                        paymentLastUsed.setText(LastUsed);
                        // The token is also stored in preferences, where code outside this
                        // activity can read it.
                        mPref.setPaymentToken(PaymentToken);
                    }
                    break;
                case 1:
                    // Code 1 signs the user out and then shows the server's message.
                    Utils.signOut(mActivity);
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    payMethodContainerNocard.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Asks the server for a Braintree client token and opens the Drop-in screen with it.
     */
    private class GetClientToken implements VolleyInterface {
        VolleyInterface mResultCallback = this;
        /**
         * Each instance owns its own service wired to itself, so the token response reaches this
         * notifySuccess and not the activity's.
         */
        VolleyPostRequest mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
        
        GetClientToken() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("SessionId", mPref.getSessionId());
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://clinic.example/mobilebraintreepaymentgateway/GetToken", jsonObject, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject responseJson = new JSONObject(response);
                int result = responseJson.getInt("success");
                String message = responseJson.getString("message");
                
                switch (result) {
                    case 0:
                        if (!responseJson.getString("clientToken").equals(null)) {
                            // The token is kept in the outer Token field before the Drop-in
                            // request is built from it.
                            Token = responseJson.getString("clientToken");
                            DropInRequest dropInRequest = new DropInRequest().clientToken(Token);
                            // Drop-in runs as a separate activity; its result comes back to
                            // onActivityResult with REQUEST_CODE.
                            startActivityForResult(dropInRequest.getIntent(getApplicationContext()), REQUEST_CODE);
                        }
                        break;
                    case 1:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        Utils.signOut(mActivity);
                        break;
                    case 2:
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
        }
    }
    
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results with other request codes are ignored, apart from the super call above.
            if (requestCode == REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    // The Drop-in result is read with the library's extra key.
                    DropInResult result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
                    result.getPaymentMethodType().toString();
                    result.getPaymentMethodNonce();
                    // Only the nonce string is sent to the server; constructing AddPaymentMethod
                    // posts it right away.
                    AddPaymentMethod obj = new AddPaymentMethod(result.getPaymentMethodNonce().getNonce());
                    System.out.println("kvbjhvcjbcvv      descrive    " + result.describeContents());
                    System.out.println("kvbjhvcjbcvv      paymentmethod   " + result.getPaymentMethodType());
                    System.out.println("kvbjhvcjbcvv      device_data   " + result.getDeviceData());
                } else if (resultCode != RESULT_CANCELED) {
                    Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                }
            }
        } catch (Exception e) {
        
        }
    }
    
    @Override
    public void notifyError(String error) {
    }
    
    /**
     * Posts the Drop-in nonce to the server so it is saved as the user's payment method.
     */
    private class AddPaymentMethod implements VolleyInterface {
        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
        
        AddPaymentMethod(String noncefromUser) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("SessionId", mPref.getSessionId());
                // The server reads the nonce under the key nonceFromTheClient.
                jsonObject.put("nonceFromTheClient", noncefromUser);
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://clinic.example/mobilebraintreepaymentgateway/AddPaymentMethod", jsonObject, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject responseJson = new JSONObject(response);
                int result = responseJson.getInt("success");
                String message = responseJson.getString("message");
                
                switch (result) {
                    case 0:
                        payMethodContainerNocard.setVisibility(View.GONE);
                        payMethodCardMainContainer.setVisibility(View.VISIBLE);
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        // recreate() restarts the activity, so onCreate fetches the method again
                        // and the new card is drawn from fresh data; the visibility changes above
                        // show only until then.
                        recreate();
                        break;
                    case 1:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        // As in the other handlers, code 1 means the session is no longer
                        // accepted, so the user is signed out.
                        Utils.signOut(mActivity);
                        break;
                    case 2:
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
        }
    }
    /**
     * Deletes the stored method on the server, named by the PaymentToken from the last
     * GetPaymentMethod response.
     */
    private class DeleteMethod implements VolleyInterface {
        VolleyInterface mResultCallback = this;
        VolleyPostRequest mVolleyService = new VolleyPostRequest(mResultCallback, mActivity);
        
        DeleteMethod() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("SessionId", mPref.getSessionId());
                // The patient id comes from the patient object held in preferences.
                jsonObject.put("patientId", mPref.getPatient().PatientId);
                // If no method was loaded, PaymentToken is still null here.
                jsonObject.put("PaymentMethodToken",PaymentToken);
                if (Utils.isOnline(mActivity)) {
                    mVolleyService.makePOSTRequest("https://clinic.example/mobilebraintreepaymentgateway/DeletePaymentMethod", jsonObject, mActivity);
                    Utils.showProgressDialog(mActivity);
                } else {
                    Utils.showMessageDialog(mActivity, getString(R.string.nointernate_msg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void notifySuccess(String response) {
            try {
                JSONObject responseJson = new JSONObject(response);
                int result = responseJson.getInt("success");
                String message = responseJson.getString("message");
                
                switch (result) {
                    case 0:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        // On success the card is hidden and the no-card panel shown without
                        // fetching again.
                        payMethodCardMainContainer.setVisibility(View.GONE);
                        payMethodContainerNocard.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        Utils.signOut(mActivity);
                        break;
                    case 2:
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                        // This switch has no default, so other codes change nothing.
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void notifyError(String error) {
            // Only this class shows Volley errors; the other error handlers do nothing.
            Toast.makeText(mActivity, error, Toast.LENGTH_SHORT).show();
        }
    }
}
