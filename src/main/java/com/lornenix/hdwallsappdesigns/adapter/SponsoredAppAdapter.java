package com.lornenix.hdwallsappdesigns.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.objects.SponsoredAppData;
import com.hdwalls.sunset.photo.frame.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import java.util.ArrayList;

/**
 * The home screen's sponsored-apps row: each item shows the app's icon and name, and a tap
 * reports the app to the OnAppOpenListener.
 */
public class SponsoredAppAdapter extends RecyclerView.Adapter<SponsoredAppAdapter.AppHolder> {

    public interface OnAppOpenListener {
        void onAppOpen(SponsoredAppData app);
    }

    private final ImageLoader imageLoader;
    private final ArrayList<SponsoredAppData> apps = new ArrayList<>();
    private OnAppOpenListener onAppOpenListener;

    public SponsoredAppAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setApps(ArrayList<SponsoredAppData> list) {
        apps.clear();
        apps.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Native ads carry nothing this row can show (no title, no icon), so none is listed.
     */
    public void addNativeAds(ArrayList<NativeAdDetails> ads) {
    }

    public void setOnAppOpenListener(OnAppOpenListener listener) {
        onAppOpenListener = listener;
    }

    /**
     * Drops the apps and the listener when the screen is torn down.
     */
    public void release() {
        apps.clear();
        onAppOpenListener = null;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sponsored_app, parent, false);
        return new AppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder holder, int position) {
        final SponsoredAppData app = apps.get(position);
        holder.name.setText(app.app_name);
        // The screen passes a null loader when ImageLoader.getInstance failed; the name still shows.
        if (imageLoader != null) {
            imageLoader.displayImage(app.app_icon, holder.icon);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAppOpenListener != null) {
                    onAppOpenListener.onAppOpen(app);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        AppHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_app_icon);
            name = view.findViewById(R.id.txt_app_name);
        }
    }
}
