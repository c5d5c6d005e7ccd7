/*
 * Shows an exit dialog with an optional native ad placed in its frame, and acts on the button the
 * user picks. onCreateView inflates dialog_exit; when an ad was passed in, it inflates ad_unified,
 * fills it through populateNativeAdView and puts it in dialogFrame. onViewCreated then hides the
 * photo, shows the divider and binds the buttons. Cancel dismisses and loads ads of the type
 * picked by AdManager.chooseAdType(4), the neutral button picks that type and returns to the home
 * screen, and exit destroys the ad and closes the app. The host must be a BaseActivity for these
 * casts to succeed.
 */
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

public class NativeAdDialogFragment extends DialogFragment {
    /**
     * May be null, in which case no ad is shown. Only onExitClick destroys it.
     */
    private final NativeAd nativeAd;

    public NativeAdDialogFragment(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    private void onOkClick(View v) {
        dismiss();
    }

    private void onCancelClick(View v) {
        dismiss();
        // The chosen type is stored in the static BaseActivity.adProvider before ads of that type
        // are loaded, so other code reading the field sees the new choice.
        BaseActivity.adProvider = AdManager.chooseAdType(4);
        AdManager.loadAdsByType((BaseActivity) requireActivity(), requireActivity(), BaseActivity.adProvider);
    }

    private void onNeutralClick(View v) {
        BaseActivity.adProvider = AdManager.chooseAdType(4);
        dismiss();
        ((BaseActivity) requireActivity()).goToHomeScreen();
    }

    private void onExitClick(View v) {
        dismiss();
        // The ad is destroyed after the dialog is dismissed, and only on this path; the other
        // buttons leave it alive.
        if (this.nativeAd != null) {
            this.nativeAd.destroy();
        }
        ((BaseActivity) requireActivity()).exitApp();
    }

    /**
     * The ad_unified layout must contain every asset id below, or requireNonNull throws. Absent
     * text assets are made INVISIBLE and keep their space, while a missing icon is made GONE and
     * collapses.
     */
    private static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Every asset view is registered with the NativeAdView before any content is filled in,
        // and setNativeAd is called only at the end.
        adView.setMediaView(adView.findViewById(R.id.ad_media));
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
        // The media content must be present. The later getMediaContent call for the video
        // controller depends on this check having passed.
        Objects.requireNonNull(mediaContent);
        ((MediaView) mediaView).setMediaContent(mediaContent);
        // Each optional text asset follows the same pattern: a null value hides its view, and
        // otherwise the view is shown and given the value.
        if (nativeAd.getBody() == null) {
            View bodyView = adView.getBodyView();
            Objects.requireNonNull(bodyView);
            bodyView.setVisibility(View.INVISIBLE);
        } else {
            View bodyView = adView.getBodyView();
            Objects.requireNonNull(bodyView);
            bodyView.setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            View callToActionView = adView.getCallToActionView();
            Objects.requireNonNull(callToActionView);
            callToActionView.setVisibility(View.INVISIBLE);
        } else {
            View callToActionView = adView.getCallToActionView();
            Objects.requireNonNull(callToActionView);
            callToActionView.setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            View iconView = adView.getIconView();
            Objects.requireNonNull(iconView);
            iconView.setVisibility(View.GONE);
        } else {
            View iconView = adView.getIconView();
            Objects.requireNonNull(iconView);
            ((ImageView) iconView).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            View priceView = adView.getPriceView();
            Objects.requireNonNull(priceView);
            priceView.setVisibility(View.INVISIBLE);
        } else {
            View priceView = adView.getPriceView();
            Objects.requireNonNull(priceView);
            priceView.setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            View storeView = adView.getStoreView();
            Objects.requireNonNull(storeView);
            storeView.setVisibility(View.INVISIBLE);
        } else {
            View storeView = adView.getStoreView();
            Objects.requireNonNull(storeView);
            storeView.setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            View starRatingView = adView.getStarRatingView();
            Objects.requireNonNull(starRatingView);
            starRatingView.setVisibility(View.INVISIBLE);
        } else {
            View starRatingView = adView.getStarRatingView();
            Objects.requireNonNull(starRatingView);
            ((RatingBar) starRatingView).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            View advertiserView = adView.getAdvertiserView();
            Objects.requireNonNull(advertiserView);
            advertiserView.setVisibility(View.INVISIBLE);
        } else {
            View advertiserView = adView.getAdvertiserView();
            Objects.requireNonNull(advertiserView);
            ((TextView) advertiserView).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // The ad is bound only after all asset views are filled.
        adView.setNativeAd(nativeAd);
        VideoController videoController = nativeAd.getMediaContent().getVideoController();
        // Video callbacks are attached only when the media has video content, and onVideoEnd just
        // runs the default behaviour.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    private void addNativeAdToDialog(View parent, NativeAd nativeAd) {
        FrameLayout frame = parent.findViewById(R.id.dialogFrame);
        // The ad view is inflated without a parent. The frame is then cleared before the ad view
        // is added, so only one ad shows even if this runs again.
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        populateNativeAdView(nativeAd, adView);
        frame.removeAllViews();
        frame.addView(adView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Repeats the visibility settings from onCreateView and also shows the divider above the
        // ad frame.
        view.findViewById(R.id.dialogPhoto).setVisibility(View.GONE);
        view.findViewById(R.id.dialogFrame).setVisibility(View.VISIBLE);
        view.findViewById(R.id.dialogDivider).setVisibility(View.VISIBLE);
        view.findViewById(R.id.dialogOkButton).setOnClickListener(this::onOkClick);
        view.findViewById(R.id.dialogCancelButton).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.dialogNeutralButton).setOnClickListener(this::onNeutralClick);
        // A later setOnClickListener replaces the earlier one on the same view, so the OK button
        // runs onExitClick.
        view.findViewById(R.id.dialogOkButton).setOnClickListener(this::onExitClick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        View rootView = inflater.inflate(R.layout.dialog_exit, container);
        rootView.findViewById(R.id.dialogPhoto).setVisibility(View.GONE);
        rootView.findViewById(R.id.dialogFrame).setVisibility(View.VISIBLE);
        // Without an ad, the frame stays visible but empty.
        if (nativeAd != null) {
            addNativeAdToDialog(rootView, nativeAd);
        }
        // Logs "true" or "false" depending on whether an ad was supplied.
        Logger.tag("FragmentNativeAdDialog").log(String.valueOf(nativeAd != null));
        return rootView;
    }
}
