/*
 * Drives the theme picker list. The rows are a header for a gallery-chosen custom image, the
 * built-in themes, and one inline banner row. Binding reads the selected theme index from
 * KeyboardSettings, and taps write it back. When the context is ActivitySelectTheme, taps also
 * call into it to pick an image or refresh the list. The header loads a banner into the AdView
 * from its layout, while the inline row builds an AdView in code. Both happen only if ads were
 * enabled when the adapter was built.
 */
package com.quaronia.keyboarddata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quaronia.bnkeyboard.ActivitySelectTheme;
import com.quaronia.bnkeyboard.R;

import java.util.ArrayList;

/**
 * Row 0 is the gallery/custom-image header, row 8 is an inline ad row, and every other row p shows
 * themes.get(p - 1) before the ad row and themes.get(p - 2) after it. Selected theme -1 means the
 * custom image.
 */
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Also cast to ActivitySelectTheme, so the picker and refresh callbacks only fire when the
     * adapter is built with that activity.
     */
    private Context context;
    private ArrayList<ThemeItem> themes;
    /**
     * Read once in the constructor; a later change to the setting only affects a newly built
     * adapter.
     */
    private boolean adsEnabled;
    /**
     * Set only in the header ad's onAdLoaded. Until then, every bind of the header requests a new
     * ad; afterwards none do.
     */
    private boolean adLoaded = false;
    /**
     * Set before the inline banner is created, so rebinding the ad row, for example after refresh,
     * does not add a second AdView to the container.
     */
    private boolean adAdded = false;

    public ThemeAdapter(Context context, ArrayList<ThemeItem> themes) {
        this.context = context;
        this.themes = themes;
        adsEnabled = KeyboardSettings.isAdsEnabled(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header, type 3 the ad row at position 8, and type 2 every theme row. With
        // fewer than eight themes, getItemCount ends before position 8, so no ad row appears.
        return position == 0 ? 1 : position == 8 ? 3 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a type outside 1 to 3, which getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                viewHolder = new GalleryThemeViewHolder(inflater.inflate(R.layout.row_item_themes_first, parent, false));
                break;
            case 2:
                viewHolder = new ThemeViewHolder(inflater.inflate(R.layout.row_item_themes, parent, false));
                break;
            case 3:
                viewHolder = new AdViewHolder(inflater.inflate(R.layout.row_item_ads, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Switches on the holder's own view type, which keeps each cast below matched to the
        // holder created for that type.
        int itemType = holder.getItemViewType();
        switch (itemType) {

            case 1:
                final GalleryThemeViewHolder galleryHolder = (GalleryThemeViewHolder) holder;
                // A null bitmap means no custom image is stored. That case decides both the click
                // action and which of the demo image and selected mark show.
                final Bitmap ownBitmap = KeyboardSettings.getCropImage(context);
                galleryHolder.ownImage.setImageBitmap(ownBitmap);
                // SRC_ATOP paints the color only over the image's own pixels. The tint is built
                // from black and the stored background level, and transparent areas stay
                // untouched.
                galleryHolder.ownImage.setColorFilter(
                        KeyboardSettings.colorWithAlpha(
                                Color.BLACK,
                                KeyboardSettings.getThemeBgLevel(context)
                        ),
                        PorterDuff.Mode.SRC_ATOP);
                galleryHolder.ownImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no custom image, tapping the preview acts like the gallery button.
                        // With one, it stores -1 to select the custom image, then asks for a
                        // refresh.
                        if (ownBitmap == null) {
                            resetTheme();
                        } else {
                            KeyboardSettings.setThemeIndex(context, -1);
                            if (context instanceof ActivitySelectTheme)
                                ((ActivitySelectTheme) context).refreshAdapter();
                        }
                    }
                });
                // The demo image stands in when there is no custom image. The mark shows only when
                // an image exists and the stored index is -1.
                if (ownBitmap == null) {
                    galleryHolder.demoImage.setVisibility(View.VISIBLE);
                    galleryHolder.selectedMark.setVisibility(View.GONE);
                } else {
                    galleryHolder.demoImage.setVisibility(View.GONE);
                    if (KeyboardSettings.getThemeIndex(context) == -1) {
                        galleryHolder.selectedMark.setVisibility(View.VISIBLE);
                    } else {
                        galleryHolder.selectedMark.setVisibility(View.GONE);
                    }
                }
                // Clears the selection to -1 before asking the activity to open its image picker.
                galleryHolder.galleryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetTheme();
                    }
                });

                // The header's AdView comes from the layout. Its parent is made visible and slides
                // in only after an ad has loaded.
                if (adsEnabled && !adLoaded) {
                    galleryHolder.adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            adLoaded = true;

                            ViewGroup parent = (ViewGroup) galleryHolder.adView.getParent();
                            parent.setVisibility(View.VISIBLE);
                            parent.startAnimation(AnimationUtils.makeInChildBottomAnimation(
                                    galleryHolder.adView.getContext()));
                        }
                    });
                    AdRequest adRequest = new AdRequest.Builder().build();
                    galleryHolder.adView.loadAd(adRequest);

                }

                break;
            case 2:
                // This is the index used to read themes below, and it is what getThemeIndex
                // returns for this row.
                final int themeNumber = position > 8 ? position - 2 : position - 1;
                ((ThemeViewHolder) holder).themeImage.setImageResource(themes.get(themeNumber).getImageRes());
                ((ThemeViewHolder) holder).themeNumber.setText("Theme #" + themes.get(themeNumber).getNumber());
                // Example of the index: position 5 reads themes.get(4), and position 9 reads
                // themes.get(7), since rows after 8 skip both the header and the ad row. INVISIBLE
                // keeps the row's layout the same whether or not it is marked.
                if (KeyboardSettings.getThemeIndex(context) == themeNumber) {
                    ((ThemeViewHolder) holder).selectedMark.setVisibility(View.VISIBLE);
                } else {
                    ((ThemeViewHolder) holder).selectedMark.setVisibility(View.INVISIBLE);
                }
                ((ThemeViewHolder) holder).themeImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ((ThemeViewHolder) holder).selectedMark.setVisibility(View.VISIBLE);
                        // The mark above appears at once. Other rows drop their marks only when
                        // they are rebound.
                        KeyboardSettings.setThemeIndex(context, themeNumber);
                        if (context instanceof ActivitySelectTheme)
                            ((ActivitySelectTheme) context).refreshAdapter();
                    }
                });

                break;
            case 3:
                // Only the first bind with ads enabled creates the banner; later binds of this row
                // leave the container as it is.
                if (adsEnabled && !adAdded) {
                    adAdded = true;
                    RelativeLayout container = ((AdViewHolder) holder).adContainer;
                    AdView adView = new AdView(context);

                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(context.getResources().getString(R.string.ads_id_banner_inside_app));

                    container.addView(adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
                break;
        }

    }

    /**
     * Shared by the gallery button and the tap on an empty preview. It stores -1 and, with an
     * ActivitySelectTheme context, asks that activity to pick an image; any other context only
     * gets the stored index.
     */
    private void resetTheme() {
        KeyboardSettings.setThemeIndex(context, -1);
        if (context instanceof ActivitySelectTheme) {
            ((ActivitySelectTheme) context).pickImage();
        }
    }

    /**
     * Rebinds every row, so the selected mark and the header follow the stored settings.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Example: ten themes give twelve rows (header, ten themes, ad at 8); five themes give six
     * rows and no ad row.
     */
    @Override
    public int getItemCount() {
        // The extra items are the header at position 0 and, with eight themes or more, the ad row.
        return themes.size() + (themes.size() >= 8 ? 2 : 1);
    }

    /**
     * Holder for a built-in theme row: its preview, selection mark and the label showing the
     * theme's number.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder {

        ImageView themeImage;
        ImageView selectedMark;
        TextView themeNumber;

        ThemeViewHolder(View itemView) {
            super(itemView);
            themeImage = itemView.findViewById(R.id.iv_themes);
            selectedMark = itemView.findViewById(R.id.iv_selected_mark);
            themeNumber = itemView.findViewById(R.id.tv_theme_num);
        }
    }

    /**
     * Holder for the header row. Besides the gallery controls, it carries the AdView from the
     * layout that is used for the top banner.
     */
    public class GalleryThemeViewHolder extends RecyclerView.ViewHolder {

        ImageView galleryButton;
        ImageView ownImage;
        ImageView demoImage;
        ImageView selectedMark;
        AdView adView;

        GalleryThemeViewHolder(View itemView) {
            super(itemView);
            galleryButton = itemView.findViewById(R.id.btn_select_from_gallery);
            ownImage = itemView.findViewById(R.id.iv_show_own_image);
            demoImage = itemView.findViewById(R.id.iv_demo_image);
            selectedMark = itemView.findViewById(R.id.iv_selected_mark);
            adView = itemView.findViewById(R.id.ad_view_theme);
        }
    }

    /**
     * Holder for the ad row; its container receives an AdView built in code on the first bind.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adContainer;

        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.adMobView);
        }
    }
}
