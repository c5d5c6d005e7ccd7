package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.activity.BaseActivity;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import logging.Logger;

import java.util.Objects;

import ads.AdManager;

/**
 * Exit dialog that shows a native ad in dialogFrame; with a null ad, the frame keeps its inflated
 * content.
 */
public class NativeAdDialogFragment extends DialogFragment {
    private final NativeAd nativeAd;

    public NativeAdDialogFragment(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    private void onOkClick(View v) {
        dismiss();
    }

    private void onShareClick(View v) {
        dismiss();
        // Stores the choice in the static BaseActivity.adProvider, so the loader below and other
        // screens see the same provider.
        BaseActivity.adProvider = AdManager.chooseAdType(4);
        AdManager.loadAdsByType((BaseActivity) requireActivity(), requireActivity(), BaseActivity.adProvider);
    }

    private void onRateClick(View v) {
        BaseActivity.adProvider = AdManager.chooseAdType(4);
        dismiss();
        ((BaseActivity) requireActivity()).goToHomeScreen();
    }

    private void onDismissClick(View v) {
        dismiss();
        // The ad is released only on this path, before the app exits.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        ((BaseActivity) requireActivity()).exitApp();
    }

    /**
     * The ad_unified layout must contain every asset id below, or requireNonNull throws. Absent
     * text assets are made INVISIBLE (4) and keep their space, while a missing icon is made GONE
     * (8) and collapses.
     */
    private static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        View headlineView = adView.getHeadlineView();
        Objects.requireNonNull(headlineView);
        ((TextView) headlineView).setText(nativeAd.getHeadline());
        View mediaView = adView.getMediaView();
        Objects.requireNonNull(mediaView);
        MediaContent mediaContent = nativeAd.getMediaContent();
        Objects.requireNonNull(mediaContent);
        ((MediaView) mediaView).setMediaContent(mediaContent);
        if (nativeAd.getBody() == null) {
            View bodyView = adView.getBodyView();
            Objects.requireNonNull(bodyView);
            bodyView.setVisibility(4);
        } else {
            View bodyView2 = adView.getBodyView();
            Objects.requireNonNull(bodyView2);
            bodyView2.setVisibility(0);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            View callToActionView = adView.getCallToActionView();
            Objects.requireNonNull(callToActionView);
            callToActionView.setVisibility(4);
        } else {
            View callToActionView2 = adView.getCallToActionView();
            Objects.requireNonNull(callToActionView2);
            callToActionView2.setVisibility(0);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            View iconView = adView.getIconView();
            Objects.requireNonNull(iconView);
            iconView.setVisibility(8);
        } else {
            View iconView2 = adView.getIconView();
            Objects.requireNonNull(iconView2);
            ((ImageView) iconView2).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(0);
        }
        if (nativeAd.getPrice() == null) {
            View priceView = adView.getPriceView();
            Objects.requireNonNull(priceView);
            priceView.setVisibility(4);
        } else {
            View priceView2 = adView.getPriceView();
            Objects.requireNonNull(priceView2);
            priceView2.setVisibility(0);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            View storeView = adView.getStoreView();
            Objects.requireNonNull(storeView);
            storeView.setVisibility(4);
        } else {
            View storeView2 = adView.getStoreView();
            Objects.requireNonNull(storeView2);
            storeView2.setVisibility(0);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            View starRatingView = adView.getStarRatingView();
            Objects.requireNonNull(starRatingView);
            starRatingView.setVisibility(4);
        } else {
            View starRatingView2 = adView.getStarRatingView();
            Objects.requireNonNull(starRatingView2);
            ((RatingBar) starRatingView2).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(0);
        }
        if (nativeAd.getAdvertiser() == null) {
            View advertiserView = adView.getAdvertiserView();
            Objects.requireNonNull(advertiserView);
            advertiserView.setVisibility(4);
        } else {
            View advertiserView2 = adView.getAdvertiserView();
            Objects.requireNonNull(advertiserView2);
            ((TextView) advertiserView2).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(0);
        }
        // Called after all asset views are registered and filled, so the SDK binds the ad to the
        // complete view.
        adView.setNativeAd(nativeAd);
        // Media content was already checked for null above, so the video controller can be read
        // directly.
        VideoController mediaController = nativeAd.getMediaContent().getVideoController();
        if (mediaController.hasVideoContent()) {
            mediaController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    private void addNativeAdToDialog(View parent, NativeAd nativeAd) {
        FrameLayout frame = parent.findViewById(R.id.dialogFrame);
        // A null parent means the root's layout attributes are ignored until it is added to the
        // frame.
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, (ViewGroup) null);
        populateNativeAdView(nativeAd, adView);
        // Clears the frame first, so adding an ad again replaces the old one instead of stacking.
        frame.removeAllViews();
        frame.addView(adView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.dialogPhoto).setVisibility(8);
        view.findViewById(R.id.dialogFrame).setVisibility(0);
        view.findViewById(R.id.dialogDivider).setVisibility(0);
        view.findViewById(R.id.dialogOkButton).setOnClickListener(this::onOkClick);
        view.findViewById(R.id.dialogCancelButton).setOnClickListener(this::onShareClick);
        view.findViewById(R.id.dialogNeutralButton).setOnClickListener(this::onRateClick);
        view.findViewById(R.id.dialogOkButton).setOnClickListener(this::onDismissClick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = 2;
        params.dimAmount = 0.8f;
        View rootView = inflater.inflate(R.layout.dialog_exit, container);
        rootView.findViewById(R.id.dialogPhoto).setVisibility(8);
        rootView.findViewById(R.id.dialogFrame).setVisibility(0);
        if (nativeAd != null) {
            addNativeAdToDialog(rootView, nativeAd);
        }
        // Logs only whether an ad was available when the view was built.
        Logger.tag("FragmentNativeAdDialog").log(String.valueOf(nativeAd != null));
        return rootView;
    }
}
