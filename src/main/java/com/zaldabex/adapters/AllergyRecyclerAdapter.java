/*
 * Shows a list of allergy entries, each held in an AppPreferences object, and lets the user rename
 * or delete an entry through dialogs. Tapping the edit or delete icon in a row opens a dialog.
 * Confirming creates a SaveAllergy or DeleteAllergy object whose constructor posts a request with
 * the session id and the entry's id at once, and whose Volley callbacks change the list and notify
 * the adapter. The new name is read from the shared dialogAllergyName field both when the save
 * request is built and when its success response is applied. The response's success code decides
 * whether the list is updated, the user is signed out, or only the server message is shown.
 */
package com.zaldabex.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;
import com.zaldabex.volleyRequest.VolleyInterface;
import com.zaldabex.volleyRequest.VolleyPostRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps the caller's list object, not a copy, so the removals and replacements made in
 * the callbacks below change that same list. Rows bind only the allergy name.
 */
public class AllergyRecyclerAdapter extends RecyclerView.Adapter<AllergyRecyclerAdapter.AllergyObjectHolder> {

    private static final String TAG = "AllergyRecyclerAdapter";

    private ArrayList<AppPreferences> allergyDataSet;
    Context context;
    /**
     * Set each time an edit dialog opens. SaveAllergy reads it in its constructor and again in its
     * success callback.
     */
    EditText dialogAllergyName;
    /**
     * Supplies the session id for both requests and the patient id for saves.
     */
    AppPreferences mPrefs;

    public AllergyRecyclerAdapter(Context context, ArrayList<AppPreferences> allergyDataInput) {
        this.allergyDataSet = allergyDataInput;
        this.context = context;
        this.mPrefs = new AppPreferences(context);
    }

    /**
     * One listener serves both icons, and onClick branches on the clicked view's id.
     */
    public class AllergyObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView allergyEdit, allergyDelete;
        TextView allergyName;

        private AllergyObjectHolder(View itemView) {
            super(itemView);
            allergyName = (TextView) itemView.findViewById(R.id.allergy_name);
            allergyDelete = (ImageView) itemView.findViewById(R.id.allergy_delete);
            allergyEdit = (ImageView) itemView.findViewById(R.id.allergy_edit);
            allergyEdit.setOnClickListener(this);
            allergyDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.allergy_edit) {
                // The row's own context builds the dialog. Touches outside are ignored, so only
                // the save and cancel buttons close it.
                final Dialog editAllergyDialog = new Dialog(allergyName.getContext(), R.style.ThemeDialogCustom);
                editAllergyDialog.setContentView(R.layout.add_allergy_dialog);
                editAllergyDialog.setCanceledOnTouchOutside(false);
                editAllergyDialog.show();

                TextView dialogHeaderAllergy = (TextView) editAllergyDialog.findViewById(R.id.dialog_title);

                dialogHeaderAllergy.setText(context.getResources().getString(R.string.editAllergy));
                dialogAllergyName = (EditText) editAllergyDialog.findViewById(R.id.dialog_allergy_name);
                // Prefills the field with the row's current text, so saving without typing resends
                // the same name.
                dialogAllergyName.setText(allergyName.getText().toString());
                Button saveAllergyButton = (Button) editAllergyDialog.findViewById(R.id.dialog_save_allergy_button);
                Button cancelAllergyButton = (Button) editAllergyDialog.findViewById(R.id.dialog_cancel_allergy_button);

                saveAllergyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A blank field (length 0) shows a toast and leaves the dialog open.
                        // Whitespace such as " " has length 1 and is accepted.
                        if (dialogAllergyName.getText().toString().length() > 0) {

                            // The position is captured at tap time and kept by SaveAllergy for the
                            // callback. The list itself changes only when the server replies, so
                            // the refresh on the next line redraws the old name, and the dialog
                            // closes before any reply arrives.
                            new SaveAllergy(getAdapterPosition());
                            notifyDataSetChanged();
                            editAllergyDialog.dismiss();

                        }else {
                            Toast.makeText(context, context.getResources().getString(R.string.please_enter_something), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                cancelAllergyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editAllergyDialog.dismiss();
                    }
                });
            }
            // A separate check on the delete icon's id. The two ids differ, so at most one branch
            // runs per click.
            if (view.getId() == R.id.allergy_delete){
                final Dialog two_buttons_dialog = new Dialog(context, R.style.ThemeDialogCustom);
                two_buttons_dialog.setContentView(R.layout.two_buttons_dialog);
                two_buttons_dialog.setCanceledOnTouchOutside(false);
                two_buttons_dialog.show();

                TextView dialog_title = (TextView) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_title);
                TextView dialog_message = (TextView) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_message);
                Button ok_button = (Button) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_ok);
                Button cancel_button = (Button) two_buttons_dialog.findViewById(R.id.two_buttons_dialog_cancel);

                dialog_title.setText(context.getResources().getString(R.string.btn_delete));
                dialog_message.setText(context.getResources().getString(R.string.Are_you_sure_you_want_to_delete_this_item));
                ok_button.setText(context.getResources().getString(R.string.delete));
                cancel_button.setText(context.getResources().getString(R.string.dialog_cancel));

                ok_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is not removed here. DeleteAllergy removes it at the captured
                        // position only when the server answers with success 0.
                        new DeleteAllergy(getAdapterPosition());
                        two_buttons_dialog.dismiss();
                    }
                });

                cancel_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        two_buttons_dialog.dismiss();
                    }
                });
            }
        }
    }


    @Override
    public AllergyObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View allergyCard = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vitals_allergies_cardview, parent, false);
        AllergyObjectHolder allergyObjectHolder = new AllergyObjectHolder(allergyCard);
        return allergyObjectHolder;
    }

    @Override
    public void onBindViewHolder(final AllergyObjectHolder allergyObjectHolder, final  int position) {
        // Adds a Crashlytics breadcrumb on every bind, not only on creation.
        FirebaseCrashlytics.getInstance().log("6AllergyRecyclerAdapteronCreate");
        allergyObjectHolder.allergyName.setText(allergyDataSet.get(position).getAllergy_name());

    }

    @Override
    public int getItemCount() {
        return allergyDataSet.size();
    }

    /**
     * Sends the delete request from its constructor. Its callbacks run later with the position
     * stored at confirm time.
     */
    private class DeleteAllergy implements VolleyInterface {
        private VolleyInterface mResultCallback;
        private VolleyPostRequest mVolleyService;
        int position;

        public DeleteAllergy(int adapterPosition) {
            this.position = adapterPosition;
            mResultCallback = this;
            // Passing this as the callback routes the reply to notifySuccess or notifyError below.
            mVolleyService = new VolleyPostRequest(this, context);

            JSONObject sendObjDelete = new JSONObject();
            try {

                sendObjDelete.put("SessionId", mPrefs.getSessionId());
                sendObjDelete.put("idPatientAllergy",allergyDataSet.get(position).getAllergu_id());

                String url = "https://app.healthconnect.example/mobilepatient/DeletePatientAllergy";
                mVolleyService.makePOSTRequest(url, sendObjDelete, context);

                // The progress dialog opens after the request is queued. Both callbacks dismiss
                // it.
                Utils.showProgressDialog(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            JSONObject json;
            String message;
            int success;

            try {
                json = new JSONObject(response);
                success = json.getInt("success");
                message = json.getString("message");
                // Code 0 removes the row, 1 signs out and then shows the message, 2 only shows the
                // message. Any other value does nothing beyond dismissing progress.
                switch (success) {
                    case 0:
                        // notifyItemRemoved lets later rows shift up. For example, deleting index
                        // 1 of three rows moves the old index 2 to index 1.
                        allergyDataSet.remove(position);
                        notifyItemRemoved(position);

                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Utils.signOut(context);
                        Utils.showMessageDialog(context, message);
                        break;
                    case 2:
                        Utils.showMessageDialog(context, message);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void notifyError(String error) {
            Utils.dismissProgressDialog();
            Utils.showMessageDialog(context, error);
        }
    }



    /**
     * Saves an edited name for an existing entry. The request carries the entry's id and the text
     * from dialogAllergyName.
     */
    private class SaveAllergy implements VolleyInterface {
        private VolleyInterface mResultCallback;
        private VolleyPostRequest mVolleyService;
        int position;


        SaveAllergy(int position) {
            this.position = position;
            mResultCallback = this;
            mVolleyService = new VolleyPostRequest(this, context);
            JSONObject sendobj = new JSONObject();
            try {
                sendobj.put("SessionId", mPrefs.getSessionId());
                sendobj.put("patient_id", mPrefs.getPatient().PatientId);
                sendobj.put("name", dialogAllergyName.getText().toString());
                // The comment is always sent empty, because the edit dialog has no comment field.
                sendobj.put("comment", "");
                sendobj.put("id", allergyDataSet.get(position).getAllergu_id());
                String url = "https://app.healthconnect.example/mobilepatient/SavePatientAllergy";
                mVolleyService.makePOSTRequest(url, sendobj,context);
                Utils.showProgressDialog(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void notifySuccess(String response) {
            Utils.dismissProgressDialog();
            JSONObject json;
            String message;
            int success;
            try {
                json = new JSONObject(response);
                // Built before the switch but filled and used only when the code is 0.
                AppPreferences childAllergy = new AppPreferences(context);
                success = json.getInt("success");
                message = json.getString("message");

                switch (success) {
                    case 0:
                        // The old entry is replaced by a new AppPreferences at the same index,
                        // with the edited name and the entry's id, so it can be edited or deleted
                        // again.
                        childAllergy.setAllergu_id(allergyDataSet.remove(position).getAllergu_id());
                        childAllergy.setAllergy_name(dialogAllergyName.getText().toString());
                        allergyDataSet.add(position, childAllergy);
                        // Only the replaced row is rebound. Its position and the item count stay
                        // the same.
                        notifyItemChanged(position);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        break;

                    case 1:
                        // Unlike the delete path, the message is shown before signing out.
                        Utils.showMessageDialog(context, message);
                        Utils.signOut(context);
                        break;
                    case 2:
                        Utils.showMessageDialog(context, message);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void notifyError(String error) {
            // Shows the error text only.
            Utils.showMessageDialog(context, error);
        }
    }

}
