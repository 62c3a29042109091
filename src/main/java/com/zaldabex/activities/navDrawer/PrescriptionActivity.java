/*
 * Lists prescription PDFs stored on external storage in a folder named after the patient id.
 * loaddata turns each PDF file name into a DoctorPrescriptionModel by splitting it on underscores,
 * then either fills the RecyclerView or shows the no-data text. A row click rebuilds the file path
 * from the same name parts and opens PdfViewer with that path. arrayList is the shared state that
 * links the listing to the click handler.
 */
package com.zaldabex.activities.navDrawer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.zaldabex.activities.bottomview.BottomViewActivity;
import com.zaldabex.adapters.PrescriptionsAdapter;
import com.zaldabex.model.DoctorPrescriptionModel;
import com.zaldabex.utils.AppPreferences;
import com.zaldabex.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class PrescriptionActivity extends BottomViewActivity implements PrescriptionsAdapter.ItemClickListener {
    private RecyclerView ssPriscrbedList;
    Activity mActivity;
    AppPreferences mPrefs;

    /**
     * Created along with the activity, so it is never null. Row positions from the adapter index
     * into it directly.
     */
    ArrayList<DoctorPrescriptionModel> arrayList = new ArrayList<>();
    TextView tv_no_data;
    PrescriptionsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.activity_prescription, null, false);
        mainview.addView(contentView, 0);
        mActivity = this;
        setTitle(getString(R.string.title_activity_prescriptions));
        ActionBar ab = getSupportActionBar();
        // Standard navigation mode drops any list or tab navigation on the action bar, which
        // leaves only the title.
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setTitle(mActivity.getString(R.string.title_activity_prescriptions));
        ssPriscrbedList = findViewById(R.id.ssPriscrbedList);
        tv_no_data = findViewById(R.id.tv_no_data);
        mPrefs = new AppPreferences(mActivity);
        loaddata();
    }

    private void loaddata() {
        // The offline dialog does not stop the method; the files are still listed from local
        // storage.
        if (!Utils.isOnline(mActivity)) {
            Utils.showMessageDialog(mActivity, getResources().getString(R.string.nointernate_msg));
        }
        String path = Environment.getExternalStorageDirectory()
                + "/" + mPrefs.getPatientPatientId();
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        // listFiles returns null when the folder is missing or is not a directory, and that case
        // falls through to the no-data text.
        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            Log.d("Files", "Size: " + files.length);
            for (int i = 0; i < files.length; i++) {
                DoctorPrescriptionModel model = new DoctorPrescriptionModel();
                // Only names ending in ".pdf" are added; files with any other name are skipped.
                if (files[i].getName().endsWith(".pdf")) {
                    Log.d("Files", "FileName:" + files[i].getName());
                    String name = files[i].getName();
                    // "A_B_C.pdf" gives prescriber "A", date "B" and third part "C.pdf", so the
                    // extension stays on the last part. "A_B.pdf" gives the date "B.pdf" and no
                    // third part.
                    String[] nameParts = name.split("_");
                    model.setPriscriberName(nameParts[0]);
                    model.setDatePriscribed(nameParts[1]);
                    if (nameParts.length > 2)
                        model.setHcpImage(nameParts[2]);
                    arrayList.add(model);
                }
            }
        }

        // An empty list, from no folder or no PDFs, shows tv_no_data instead of attaching an
        // adapter.
        if (arrayList != null && arrayList.size() > 0) {
            adapter = new PrescriptionsAdapter(this,arrayList);
            adapter.setClickListener(this);
            ssPriscrbedList.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
            ssPriscrbedList.setAdapter(adapter);
        } else {
            tv_no_data.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onItemClick(View view, int position) {

        String path = "";
        // The name is rejoined with underscores and the extension still sits on the last part, so
        // "A_B_C.pdf" rebuilds to the folder path plus "/A_B_C.pdf". With no third part, the date
        // part already ends in ".pdf".
        if (arrayList.get(position).getHcpImage() != null)
            path = (Environment.getExternalStorageDirectory()
                    + "/" + mPrefs.getPatientPatientId()+"/"+arrayList.get(position).getPriscriberName()+"_"+arrayList.get(position).getDatePriscribed()+"_"+arrayList.get(position).getHcpImage());
        else
            path = (Environment.getExternalStorageDirectory()
                    + "/" + mPrefs.getPatientPatientId()+"/"+arrayList.get(position).getPriscriberName()+"_"+arrayList.get(position).getDatePriscribed());
        showpdf(path);
    }

    private void showpdf(String path) {
        Intent myIntent = new Intent(this, PdfViewer.class);
        // PdfViewer receives the absolute file path under the extra key "path".
        myIntent.putExtra("path", path);
        startActivity(myIntent);
    }


}
