/*
 * Shows a list of services as cards with a name, benefit and terms, and nests inside each card a
 * vertical list of that service's period/price options. Binding a card creates a new
 * ServicesPeriodPriceRecyclerAdapter for the bound ServicesDataObject, so taps on nested rows go
 * through that adapter's subscribe flow.
 */
package com.zaldabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldabex.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * Keeps the caller's list reference, so item count and binding read it at the time they are
 * called.
 */
public class ServicesRecyclerAdapter extends RecyclerView.Adapter<ServicesRecyclerAdapter.ServicesObjectHolder> {

    private static final String TAG = "ServicesRecyclerAdapter";
    private Context context;
    private ArrayList<ServicesDataObject> servicesDataObjectArrayList;

    public ServicesRecyclerAdapter(Context context, ArrayList<ServicesDataObject> servicesDataObjectArrayList) {
        this.context = context;
        this.servicesDataObjectArrayList = servicesDataObjectArrayList;
    }

    /**
     * Holds the card's three text views and the nested list that shows the period/price rows.
     */
    public class ServicesObjectHolder extends RecyclerView.ViewHolder {

        TextView serviceName, serviceBenefit, serviceTerms;
        RecyclerView periodPriceRecyclerView;

        public ServicesObjectHolder(View serviceCard) {
            super(serviceCard);

            serviceName = serviceCard.findViewById(R.id.service_name);
            serviceBenefit = serviceCard.findViewById(R.id.service_benefit);
            serviceTerms = serviceCard.findViewById(R.id.service_terms);
            periodPriceRecyclerView = serviceCard.findViewById(R.id.services_periodprice_recycler);

        }
    }

    @Override
    public ServicesObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.services_cardview, parent, false);
        return new ServicesObjectHolder(view);
    }

    /**
     * Each bind sets a new layout manager and a new nested adapter, replacing what a recycled card
     * held before, so a reused card never keeps the previous service's options.
     */
    @Override
    public void onBindViewHolder(ServicesObjectHolder holder, int position) {

        ServicesDataObject dataObject = servicesDataObjectArrayList.get(position);
        holder.serviceName.setText(dataObject.getServiceName());
        holder.serviceBenefit.setText(dataObject.getServiceBenefit());
        holder.serviceTerms.setText(dataObject.getServiceTerms());

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        holder.periodPriceRecyclerView.setLayoutManager(layoutManager);
        ServicesPeriodPriceRecyclerAdapter servicesPeriodPriceRecyclerAdapter = new
                ServicesPeriodPriceRecyclerAdapter(context, dataObject);
        holder.periodPriceRecyclerView.setAdapter(servicesPeriodPriceRecyclerAdapter);

        // Logs a fixed Crashlytics breadcrumb on every bind.
        FirebaseCrashlytics.getInstance().log("6" + "ServicesRecyclerAdapter" + "onCreate");

    }

    /**
     * One card for each service in the list.
     */
    @Override
    public int getItemCount() {
        return servicesDataObjectArrayList.size();
    }

}
