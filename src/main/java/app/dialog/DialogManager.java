/*
 * Builds and shows the app's popup dialogs: random image ads, web-view ads, an exit confirmation,
 * a privacy notice, a widget guide, licence details and a six-second start ad. All of them use the
 * one Dialog created in the constructor, which each show method reuses. Each show method sets a
 * layout, applies the shared window parameters from createLayoutParams, looks up views into the
 * shared fields, and wires click, cancel and dismiss handlers, most of which end in dismiss.
 * dismiss cancels the dialog, so the cancel and dismiss listeners registered by the last show
 * method run as well. Ad clicks send keywords such as share and kakao to RingtoneHelper and open
 * any other valid link with an ACTION_VIEW intent. The privacy, widget and licence methods only
 * prepare the dialog; showDialog puts it on screen.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ava.ringtone.kpop.R;
import ava.ringtone.kpop.methods.RingtoneHelper;

import com.google.android.material.button.MaterialButton;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import config.AppConfig;

import logging.Logger;

import model.Ringtone;

import settings.AppSettings;

import app.util.FullscreenWebView;
import app.util.ImageLoader;

public class DialogManager {

    /**
     * These public view fields are looked up again by each show method from the layout it sets, so
     * they point at the current layout's views only after that method runs, and they stay null
     * before it.
     */
    public TextView messageView, titleView;

    public MaterialButton cancelButton, neutralButton, okButton;

    public Context context;

    public RingtoneHelper shareHelper;

    public AppSettings appSettings;

    /**
     * When false, neither the back key nor a touch outside closes the dialog; each layout-setting
     * show method applies it.
     */
    private final boolean cancelable;

    /**
     * A single Dialog shared by all show methods; setting a new layout replaces the previous
     * content, so this instance only ever holds one of these dialogs at a time.
     */
    private final Dialog dialog;

    private FrameLayout frameLayout;

    private View titleLayout;

    private ImageView closeButton, photoView;

    /**
     * Index of the ad picked by showAdDialog (into AppConfig.exitAdItems) or showPhotoDialog (into
     * AppConfig.middleAdItems); openSelectedLink and openPhotoLink read it against those same
     * lists, so it is meaningful only for the list of the dialog that set it last.
     */
    int selectedIndex = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * timerRunning is set on each tick of the start-dialog countdown and cleared in onFinish; the
     * close handlers cancel the timer only while it is set.
     */
    boolean timerRunning = false, dismissed = false;

    /**
     * Creates the dialog with a light Material alert theme and no title bar; cancelable is unboxed
     * into the boolean field, so a null argument throws NullPointerException.
     */
    public DialogManager(final Context context, final Boolean cancelable) {
        this.context = context;
        this.dialog = new Dialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        // A window feature has to be requested before any content is set, and every show method
        // sets content later.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.cancelable = cancelable;
        this.appSettings = new AppSettings(context);
        this.shareHelper = new RingtoneHelper(context);
    }


    /**
     * Copies the window's current attributes when a window exists, then forces a full-width,
     * content-high, translucent window that dims what lies behind it to 75%.
     */
    private WindowManager.LayoutParams createLayoutParams(final Dialog dialog) {
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null) {
            lp.copyFrom(dialog.getWindow().getAttributes());
        }
        // This assigns rather than adds the flag, so any flags copied from the window attributes
        // are replaced by FLAG_DIM_BEHIND alone.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.75f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.format = PixelFormat.TRANSLUCENT;
        return lp;
    }

    /**
     * 다이얼로그 닫힘(OK버튼) 이벤트.
     *
     * @param v : view.
     */
    private void onExitOkClicked(final View v) {
        if (dialog != null) {
            // dismiss cancels the dialog, and the cancel and dismiss listeners registered by
            // showExitDialog then call dismiss as well.
            dismiss();
        }
    }

    /**
     * 다이얼로그 닫힘(NEUTRAL버튼) 이벤트.
     *
     * @param v : view.
     */
    private void onExitNeutralClicked(final View v) {
        if (dialog != null) {
            dismiss();
        }
    }

    /**
     * 다이얼로그 닫힘(CANCEL버튼) 이벤트.
     *
     * @param v : view.
     */
    private void onExitCancelClicked(final View v) {
        if (dialog != null) {
            dismiss();
        }
    }

    /**
     * 다이얼로그 닫힘(CANCEL) 이벤트.
     *
     * @param dialog : dialog.
     */
    private void onExitCancelled(final DialogInterface dialog) {
        // The parameter shadows the field, so this.dialog is needed to check the manager's own
        // dialog; the passed DialogInterface is not used.
        if (this.dialog != null) {
            dismiss();
        }
    }

    /**
     * 다이얼로그 닫힘(DISMISS) 이벤트.
     *
     * @param dialog : dialog.
     */
    private void onExitDismissed(final DialogInterface dialog) {
        if (this.dialog != null) {
            dismiss();
        }
    }

    /**
     * 다이얼로그 닫힘(OK) 이벤트.
     *
     * @param v : view.
     */
    private void onConfirmExitClicked(final View v) {
        if (dialog != null) {
            dismiss();
        }
    }

    /**
     * 다이얼로그 최소화 이벤트.
     *
     * @param v : view.
     */
    private void onMinimizeClicked(final View v) {
        if (dialog != null) {
            dismiss();
        }
    }

    /**
     * 다이얼로그 닫힘(CANCEL) 이벤트.
     *
     * @param v : view.
     */
    private void onConfirmCancelClicked(final View v) {
        if (dialog != null) {
            dismiss();
        }
    }

    /**
     * 다이얼로그 닫힘(CANCEL) 이벤트.
     *
     * @param dialog : dialog.
     */
    private void onConfirmCancelled(final DialogInterface dialog) {
        if (this.dialog != null) {
            dismiss();
        }
    }

    /**
     * 다이얼로그 닫힘(DISMISS) 이벤트.
     *
     * @param dialog : dialog.
     */
    private void onConfirmDismissed(final DialogInterface dialog) {
        if (this.dialog != null) {
            dismiss();
        }
    }

    /**
     * 링크 클릭 이벤트.
     *
     * @param v : View.
     */
    private void openSelectedLink(final View v) {
        String reqUrl = "";
        // Routes the exit ad at selectedIndex: share, kakao and review go to RingtoneHelper, any
        // other link opens only if URLUtil accepts it, and the dialog stays open in every case.
        switch (AppConfig.exitAdItems.get(selectedIndex).link) {
            case "share":
                shareHelper.shareApp();
                break;
            case "kakao":
                shareHelper.shareViaKakaoTalk();
                break;
            case "review":
                shareHelper.rateApp();
                break;
            default:
                // For example, a plain word that is none of the three keywords fails this check,
                // so nothing is opened and no intent is built.
                if (URLUtil.isValidUrl(AppConfig.exitAdItems.get(selectedIndex).link)) {
                    reqUrl = AppConfig.exitAdItems.get(selectedIndex).link;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reqUrl));
                    context.startActivity(intent);
                }
        }
    }

    /**
     * 다이얼로그 닫힘(OK) 이벤트.
     *
     * @param v : view.
     */
    private void onAdOkClicked(final View v) {
        if (dialog != null) {
            dismiss();
        }
    }

    /**
     * 다이얼로그 최소화 이벤트.
     *
     * @param v : view.
     */
    private void onAdNeutralClicked(final View v) {
        if (dialog != null) {
            dismiss();
        }
    }

    /**
     * 다이얼로그 닫힘(CANCEL) 이벤트.
     *
     * @param v : view.
     */
    private void onAdCancelClicked(final View v) {
        if (dialog != null) {
            dismiss();
        }
    }

    /**
     * 다이얼로그 닫힘(CANCEL) 이벤트.
     *
     * @param dialog : dialog.
     */
    private void onAdCancelled(final DialogInterface dialog) {
        if (this.dialog != null) {
            dismiss();
        }
    }

    /**
     * 다이얼로그 닫힘(DISMISS) 이벤트.
     *
     * @param dialog : dialog.
     */
    private void onAdDismissed(final DialogInterface dialog) {
        if (this.dialog != null) {
            dismiss();
        }
    }

    /**
     * CANCEL 이벤트.
     *
     * @param countDownTimer : countDownTimer.
     * @param v : view.
     */
    private void onCloseTimerClicked(final CountDownTimer countDownTimer, final View v) {
        // The timer is cancelled only while it is still ticking; once onFinish has cleared
        // timerRunning there is nothing left to stop, and the dialog closes either way.
        if (timerRunning) {
            countDownTimer.cancel();
        }
        dismiss();
    }

    /**
     * 다이얼로그 닫힘(CANCEL) 이벤트.
     *
     * @param countDownTimer : countDownTimer.
     * @param v : view.
     */
    private void onCloseButtonClicked(final CountDownTimer countDownTimer, final View v) {
        if (timerRunning) {
            countDownTimer.cancel();
        }
        dismiss();
    }

    /**
     * 다이얼로그 닫힘(CANCEL) 이벤트.
     *
     * @param countDownTimer : countDownTimer.
     * @param dialog : dialog.
     */
    private void onTimerCancelled(final CountDownTimer countDownTimer, final DialogInterface dialog) {
        // This listener runs after the back key or an outside touch (when cancelable) and also
        // after dismiss, so it stops a running countdown before closing.
        if (this.dialog != null) {
            if (timerRunning) {
                countDownTimer.cancel();
            }
            dismiss();
        }
    }

    /**
     * 다이얼로그 닫힘(DISMISS) 이벤트.
     *
     * @param countDownTimer : countDownTimer.
     * @param dialog : dialog.
     */
    private void onTimerDismissed(final CountDownTimer countDownTimer, final DialogInterface dialog) {
        if (this.dialog != null) {
            if (timerRunning) {
                countDownTimer.cancel();
            }
            dismiss();
        }
    }

    /**
     * 광고이미지 클릭이벤트
     *
     * @param position : 광고 인덱스.
     */
    private void openAdAt(final int position, final View v) {
        // For start-ad clicks, kakao and share return without closing the dialog; any other link
        // is opened when valid, and the dialog is then dismissed whether or not the link was
        // valid.
        if (AppConfig.startAdItems.get(position).link.equals("kakao")) {
            shareHelper.shareViaKakaoTalk();
            return;
        } else if (AppConfig.startAdItems.get(position).link.equals("share")) {
            shareHelper.shareApp();
            return;
        } else {
            if (URLUtil.isValidUrl(AppConfig.startAdItems.get(position).link)) {
                final String reqUrl = AppConfig.startAdItems.get(position).link;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reqUrl));
                context.startActivity(intent);
            }
        }
        dismiss();
    }

    /**
     * 라이센스 클릭 이벤트.
     *
     * @param ringtone : ringtone.
     * @param v : view.
     */
    private void openLicenceUrl(final Ringtone ringtone, final View v) {
        // Hands the licence URL to whichever app handles ACTION_VIEW; showLicenceDialog attaches
        // this handler only when the URL is non-empty.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(ringtone.getLicenceUrl()));
        context.startActivity(intent);
    }

    /**
     * 저작자 클릭 이벤트.
     *
     * @param ringtone : ringtone.
     * @param v : view.
     */
    private void openAuthorUrl(final Ringtone ringtone, final View v) {
        // Same as the licence link, but for the author URL, which is attached only when non-empty.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(ringtone.getAuthorUrl()));
        context.startActivity(intent);
    }

    /**
     * 라이센스 다이얼로그 닫힘(CLOSE) 이벤트.
     *
     * @param v : view.
     */
    private void onLicenceCloseClicked(final View v) {
        dismiss();
    }

    /**
     * 라이센스 다이얼로그 닫힘(OK) 이벤트.
     *
     * @param v : view.
     */
    private void onLicenceOkClicked(final View v) {
        if (dialog != null) {
            dismiss();
        }
    }

    /**
     * 랜덤 광고 클릭 이벤트.
     *
     */
    private void openPhotoLink(final View v) {
        // Uses the same keyword routing as openSelectedLink, but against AppConfig.middleAdItems
        // to match the index picked in showPhotoDialog; the dialog is not closed here.
        switch (AppConfig.middleAdItems.get(selectedIndex).link) {
            case "share":
                shareHelper.shareApp();
                break;
            case "kakao":
                shareHelper.shareViaKakaoTalk();
                break;
            case "review":
                shareHelper.rateApp();
                break;
            default:
                String reqUrl = "";
                if (URLUtil.isValidUrl(AppConfig.middleAdItems.get(selectedIndex).link)) {
                    reqUrl = AppConfig.middleAdItems.get(selectedIndex).link;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reqUrl));
                    context.startActivity(intent);
                }
        }
    }

    /**
     * 사진 다이얼로그 확인버튼 클릭 이벤트.
     *
     * @param v : view.
     */
    private void onPhotoOkClicked(final View v) {
        if (dialog != null) {
            dismiss();
        }
    }

    /**
     * 사진 다이얼로그 닫힘(CANCEL) 이벤트.
     *
     * @param v : view.
     */
    private void onPhotoCancelClicked(final View v) {
        if (dialog != null) {
            dismiss();
        }
    }

    /**
     * 사진 다이얼로그 취소 이벤트.
     *
     * @param dialog : dialog.
     */
    private void onPhotoCancelled(final DialogInterface dialog) {
        if (this.dialog != null) {
            dismiss();
        }
    }

    /**
     * 사진 다이얼로그 닫기 이벤트.
     *
     * @param dialog : dialog.
     */
    private void onPhotoDismissed(final DialogInterface dialog) {
        if (this.dialog != null) {
            dismiss();
        }
    }

    /**
     * 개인정보 처리방침 다이얼로그 통과 이벤트.
     *
     * @param v : view.
     */
    private void onPrivacyOkClicked(final View v) {
        dismiss();
    }

    /**
     * 개인정보 처리방침 다이얼로그 닫힘(CLOSE) 이벤트.
     *
     * @param v : view.
     */
    private void onPrivacyCloseClicked(final View v) {
        dismiss();
    }

    /**
     * 다이얼로그 닫힘(OK) 이벤트.
     *
     * @param v : view.
     */
    private void onPrivacyButtonClicked(final View v) {
        if (dialog != null) {
            dismiss();
        }
    }


    /**
     * 위젯 추가가이드 다이얼로그 닫힘(CLOSE) 이벤트.
     *
     * @param v : view.
     */
    private void onWidgetCloseClicked(final View v) {
        dismiss();
    }

    /**
     * 위젯 추가가이드 다이얼로그 닫힘(OK) 이벤트.
     *
     * @param v : view.
     */
    private void onWidgetOkClicked(final View v) {
        if (dialog != null) {
            dismiss();
        }
    }

    /**
     * 랜덤 광고이미지 호출 다이얼로그 메소드.
     *
     */
    public void showPhotoDialog() {
        // Replacing the content view drops the views of any earlier show call, so every view field
        // below must be looked up again.
        dialog.setContentView(R.layout.dialog_middle);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setAttributes(createLayoutParams(dialog));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationPopupStyle;
        }
        photoView = dialog.findViewById(R.id.dialogPhoto);
        frameLayout = dialog.findViewById(R.id.dialogFrame);
        cancelButton = dialog.findViewById(R.id.dialogCancelButton);
        okButton = dialog.findViewById(R.id.dialogOkButton);
        // Image mode: the photo is shown and the web frame is hidden.
        photoView.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);

        final Random random = new Random();
        // nextInt(size) yields 0 to size-1 (for three items: 0, 1 or 2); an empty list makes
        // nextInt throw IllegalArgumentException.
        selectedIndex = random.nextInt(AppConfig.middleAdItems.size());
        ImageLoader.loadImage(AppConfig.middleAdItems.get(selectedIndex).imageUrl)
                .tag("PICASSO_ADIMAGE_TAG")
                .into(photoView);

        // Tapping the image acts on its link without closing; OK, cancel, the back key and (when
        // cancelable) an outside touch all lead to dismiss.
        photoView.setOnClickListener(this::openPhotoLink);
        okButton.setOnClickListener(this::onPhotoOkClicked);
        cancelButton.setOnClickListener(this::onPhotoCancelClicked);
        dialog.setOnCancelListener(this::onPhotoCancelled);
        dialog.setOnDismissListener(this::onPhotoDismissed);

        dialog.show();
    }

    /**
     * 개인정보 처리방침 다이얼로그 메소드.
     *
     * @param header : 헤더.
     * @param text : 버튼 텍스트.
     * @param content : 내용.
     */
    public void showPrivacyDialog(String header, String text, String content) {
        // Prepares the dialog but does not show it; showDialog has to be called afterwards.
        dialog.setContentView(R.layout.dialog_privacy);
        titleLayout = dialog.findViewById(R.id.dialogTitleView);
        titleView = dialog.findViewById(R.id.dialogTitleTextView);
        closeButton = dialog.findViewById(R.id.dialogClose);
        FrameLayout frameLayout = dialog.findViewById(R.id.dialogFrame);
        frameLayout.setVisibility(View.VISIBLE);
        FullscreenWebView fullscreenWebView = RingtoneHelper.createWebView(context);
        // Detaches the web view's layout if this frame already holds it, because addView rejects a
        // child that already has a parent.
        frameLayout.removeView(fullscreenWebView.getLayout());
        // Full width, with a height that wraps the loaded page.
        final FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.addView(fullscreenWebView.getLayout(), adParams);

        // The page is built from the content argument, but only when AppConfig.privacyPolicy is
        // set; otherwise the web view stays blank.
        if (AppConfig.privacyPolicy != null) {
            // Wraps the content in a page with black, left-aligned text at a 24px line height.
            String html = "<html><head><style> body{color: #000 !important;text-align:left;line-height:24px;}</style></head><body>" + content + "</body></html>";
            // A transparent page background lets the dialog layout behind the web view show
            // through.
            fullscreenWebView.setBackgroundColor(Color.TRANSPARENT);
            // Loads the string directly as UTF-8 HTML with a fixed base URL and an empty history
            // URL.
            fullscreenWebView.loadDataWithBaseURL("blarg://ignored", html, "text/html;charset=UTF-8", "utf-8", "");
        }
        okButton = dialog.findViewById(R.id.dialogOkButton);
        titleView.setText(header);
        okButton.setText(text);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setAttributes(createLayoutParams(dialog));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationPopupStyle;
            // The close icon gets its handler only when the window exists; OK ends up with
            // onPrivacyButtonClicked, which dismisses.
            okButton.setOnClickListener(this::onPrivacyOkClicked);
            closeButton.setOnClickListener(this::onPrivacyCloseClicked);
        }

        okButton.setOnClickListener(this::onPrivacyButtonClicked);
    }


    /**
     * 다이얼로그를 화면에 노출시키는 메소드.
     */
    public void showDialog() {
        // Shows whatever layout was prepared last; this is needed after showPrivacyDialog,
        // showWidgetInfoDialog and showLicenceDialog, which do not show the dialog themselves.
        if (dialog != null) {
            dialog.show();
        }
    }


    /**
     * 위젯 추가가이드 다이얼로그 메소드.
     */
    public void showWidgetInfoDialog(String text) {
        dialog.setContentView(R.layout.dialog_widget_info);
        titleLayout = dialog.findViewById(R.id.dialogTitleView);
        titleView = dialog.findViewById(R.id.dialogTitleTextView);
        closeButton = dialog.findViewById(R.id.dialogClose);
        titleView.setText(context.getString(R.string.app_name));
        messageView = dialog.findViewById(R.id.dialogMessageTextView);
        okButton = dialog.findViewById(R.id.dialogOkButton);
        final String appName = context.getResources().getString(R.string.app_name);
        // The guide string resource receives the app name twice, as its two format arguments.
        final String guideText = context.getString(R.string.widget_title_text_guide, appName, appName);

        messageView.setText(guideText);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setAttributes(createLayoutParams(dialog));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationPopupStyle;
            // The close icon is wired only when the window exists, while OK below is always wired;
            // both only dismiss.
            closeButton.setOnClickListener(this::onWidgetCloseClicked);
        }
        okButton.setOnClickListener(this::onWidgetOkClicked);
    }

    /**
     * 종료 다이얼로그 확인 and 종료(광고포함) 호출 다이얼로그 메소드.
     *
     */
    public void showExitDialog() {
        dialog.setContentView(R.layout.dialog_exit);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setAttributes(createLayoutParams(dialog));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationPopupStyle;
        }
        photoView = dialog.findViewById(R.id.dialogPhoto);
        frameLayout = dialog.findViewById(R.id.dialogFrame);
        cancelButton = dialog.findViewById(R.id.dialogCancelButton);
        okButton = dialog.findViewById(R.id.dialogOkButton);
        neutralButton = dialog.findViewById(R.id.dialogNeutralButton);

        // Web mode: the image is hidden and the frame is shown to host the ad page.
        photoView.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);

        FullscreenWebView fullscreenWebView = RingtoneHelper.createWebView(context);
        frameLayout.removeView(fullscreenWebView.getLayout());
        final FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.addView(fullscreenWebView.getLayout(), adParams);

        // Takes the scripts of the entry at index 4 of AppConfig.coupangItems, so that list needs
        // at least five entries; one script is then picked at random, for example an index from 0
        // to 2 when there are three scripts.
        String[] scripts = AppConfig.coupangItems.get(4).getScripts();
        final Random random = new Random();
        int randomIndex;
        randomIndex = random.nextInt(scripts.length);
        // buildAdUrl runs once for the debug log and again for the page, with the same script both
        // times.
        Logger.tag("getCoupangScript").debug(RingtoneHelper.buildAdUrl(scripts[randomIndex]));
        final String adBody = RingtoneHelper.buildAdUrl(scripts[randomIndex]);
        fullscreenWebView.setBackgroundColor(Color.TRANSPARENT);
        fullscreenWebView.loadDataWithBaseURL("blarg://ignored", adBody, "text/html;charset=UTF-8", "utf-8", "");

        // Every button, the back key and (when cancelable) an outside touch end in dismiss; this
        // layout's image is hidden and gets no click handler.
        okButton.setOnClickListener(this::onExitOkClicked);
        neutralButton.setOnClickListener(this::onExitNeutralClicked);
        cancelButton.setOnClickListener(this::onExitCancelClicked);
        dialog.setOnCancelListener(this::onExitCancelled);
        dialog.setOnDismissListener(this::onExitDismissed);

        dialog.show();
    }

    /**
     * 종료 다이얼로그 확인 and 종료 호출 다이얼로그 메소드.
     *
     */
    public void showExitConfirmDialog() {
        dialog.setContentView(R.layout.dialog_exit);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setAttributes(createLayoutParams(dialog));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationPopupStyle;
        }
        photoView = dialog.findViewById(R.id.dialogPhoto);
        frameLayout = dialog.findViewById(R.id.dialogFrame);
        cancelButton = dialog.findViewById(R.id.dialogCancelButton);
        okButton = dialog.findViewById(R.id.dialogOkButton);
        neutralButton = dialog.findViewById(R.id.dialogNeutralButton);
        messageView = dialog.findViewById(R.id.dialogMessageTextView);

        // The frame is made visible, but nothing is loaded into it here.
        photoView.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);

        // All texts come from string resources: the question, exit on OK, cancel, and minimize on
        // the neutral button.
        messageView.setText(context.getString(R.string.sure_exit));
        okButton.setText(context.getString(R.string.exit));
        cancelButton.setText(context.getString(R.string.cancel));
        neutralButton.setText(context.getString(R.string.dialog_option_minimize));

        // Exit, minimize and cancel all just close the dialog; none of these handlers does
        // anything more.
        okButton.setOnClickListener(this::onConfirmExitClicked);
        neutralButton.setOnClickListener(this::onMinimizeClicked);
        cancelButton.setOnClickListener(this::onConfirmCancelClicked);
        dialog.setOnCancelListener(this::onConfirmCancelled);
        dialog.setOnDismissListener(this::onConfirmDismissed);

        dialog.show();
    }


    /**
     * 광고이미지 호출 다이얼로그 메소드.
     *
     */
    public void showAdDialog() {
        dialog.setContentView(R.layout.dialog_exit);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setAttributes(createLayoutParams(dialog));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationPopupStyle;
        }
        photoView = dialog.findViewById(R.id.dialogPhoto);
        frameLayout = dialog.findViewById(R.id.dialogFrame);
        cancelButton = dialog.findViewById(R.id.dialogCancelButton);
        okButton = dialog.findViewById(R.id.dialogOkButton);
        neutralButton = dialog.findViewById(R.id.dialogNeutralButton);
        photoView.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);

        final Random random = new Random();
        // The random index is stored in selectedIndex so that openSelectedLink reads the same
        // entry of AppConfig.exitAdItems when the image is tapped.
        selectedIndex = random.nextInt(AppConfig.exitAdItems.size());
        ImageLoader.loadImage(AppConfig.exitAdItems.get(selectedIndex).imageUrl)
                .tag("PICASSO_ADIMAGE_TAG")
                .into(photoView);

        photoView.setOnClickListener(this::openSelectedLink);
        okButton.setOnClickListener(this::onAdOkClicked);
        neutralButton.setOnClickListener(this::onAdNeutralClicked);
        cancelButton.setOnClickListener(this::onAdCancelClicked);
        dialog.setOnCancelListener(this::onAdCancelled);
        dialog.setOnDismissListener(this::onAdDismissed);

        dialog.show();
    }

    /**
     * 6초 타이머 호출 다이얼로그 메소드.
     *
     * @param what : "COUPANG"이면 쿠팡 광고, 그 외에는 이미지 광고.
     */
    public void showStartDialog(String what) {
        dialog.setContentView(R.layout.dialog_start);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setAttributes(createLayoutParams(dialog));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationPopupStyle;
        }
        photoView = dialog.findViewById(R.id.dialogPhoto);
        frameLayout = dialog.findViewById(R.id.dialogFrame);
        cancelButton = dialog.findViewById(R.id.dialogCancelButton);
        // The close button starts disabled and is enabled only in onFinish, six seconds later; the
        // back key and an outside touch can still cancel when cancelable is true.
        cancelButton.setEnabled(false);

        // what must be non-null; exactly COUPANG selects the web ad, and any other value selects
        // an image ad.
        if (what.equals("COUPANG")) {
            photoView.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);

            FullscreenWebView fullscreenWebView = RingtoneHelper.createWebView(context);
            frameLayout.removeView(fullscreenWebView.getLayout());
            final FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayout.addView(fullscreenWebView.getLayout(), adParams);

            // The start web ad draws its scripts from the entry at index 0 of
            // AppConfig.coupangItems.
            String[] scripts = AppConfig.coupangItems.get(0).getScripts();
            final Random random = new Random();
            int randomIndex;
            randomIndex = random.nextInt(scripts.length);
            Logger.tag("getCoupangScript").debug(RingtoneHelper.buildAdUrl(scripts[randomIndex]));

            final String adBody = RingtoneHelper.buildAdUrl(scripts[randomIndex]);
            fullscreenWebView.setBackgroundColor(Color.TRANSPARENT);
            fullscreenWebView.loadDataWithBaseURL("blarg://ignored", adBody, "text/html;charset=UTF-8", "utf-8", "");

        } else {
            final Random random = new Random();
            // The index stays local and is captured by the click lambda, so selectedIndex is left
            // untouched.
            final int selected = random.nextInt(AppConfig.startAdItems.size());
            photoView.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);
            ImageLoader.loadImage(AppConfig.startAdItems.get(selected).imageUrl).into(photoView);
            photoView.setOnClickListener(v -> openAdAt(selected, v));
        }

        // ONE_SECOND is 1000 ms and MAX_TIME is 6000 ms, giving a six-second countdown that ticks
        // every second.
        final int ONE_SECOND = (int) TimeUnit.SECONDS.toMillis(1);
        final int MAX_TIME = ONE_SECOND * 6;
        CountDownTimer timer = new CountDownTimer(MAX_TIME, ONE_SECOND) {
            @Override
            public void onFinish() {
                // When the countdown finishes, the button becomes an enabled close button with a
                // check icon.
                timerRunning = false;
                cancelButton.setEnabled(true);
                cancelButton.setText(context.getString(R.string.close));
                cancelButton.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_check_circle_selected));
                // Tints the icon with a fixed colour given as a packed ARGB int.
                cancelButton.setIconTint(ColorStateList.valueOf(-16738682));
            }

            @Override
            public void onTick(final long millisUntilFinished) {
                // Shows the close string followed by the whole seconds left: 4500 ms left gives 4,
                // and 4 % 60 stays 4, so the label ends in (4).
                String time = context.getString(R.string.close) + "(" + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1) + ")";
                cancelButton.setText(time);
                timerRunning = true;
            }
        };
        timer.start();

        cancelButton.setOnClickListener(v -> onCloseTimerClicked(timer, v));
        cancelButton.setOnClickListener(v -> onCloseButtonClicked(timer, v));

        // Both listeners capture this timer, so closing the dialog in any way stops a countdown
        // that is still running.
        dialog.setOnCancelListener(d -> onTimerCancelled(timer, d));
        dialog.setOnDismissListener(d -> onTimerDismissed(timer, d));

        dialog.show();
    }

    /**
     * 다이얼로그 닫기 메소드.
     */
    public void dismiss() {
        // Uses cancel rather than dismiss, so the cancel listener set by the last show method runs
        // as well as its dismiss listener.
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * 다이얼로그 상태 반환 메소드.
     *
     * @return : 다이얼로그 상태
     */
    public boolean isShowing() {
        // Reports on the shared dialog, whatever layout it currently holds.
        return dialog.isShowing();
    }

    /**
     * 라이센스 다이얼로그 메소드.
     *
     * @param ringtone : 벨소리 정보.
     */
    public void showLicenceDialog(Ringtone ringtone) {
        // Prepares the licence dialog without showing it; showDialog has to be called afterwards.
        dialog.setContentView(R.layout.dialog_licence);
        titleLayout = dialog.findViewById(R.id.dialogTitleView);
        titleView = dialog.findViewById(R.id.dialogTitleTextView);
        closeButton = dialog.findViewById(R.id.dialogClose);
        titleView.setText(context.getString(R.string.app_name));
        TextView ringtoneText = dialog.findViewById(R.id.ringtone_txt);
        TextView licenceText = dialog.findViewById(R.id.licence_txt);
        TextView authorText = dialog.findViewById(R.id.author_txt);
        ringtoneText.setText(ringtone.getTitle());
        licenceText.setText(ringtone.getLicence());
        authorText.setText(ringtone.getAuthor());

        // The licence and author URLs must be non-null; an empty URL leaves its text without a
        // movement method or click handler.
        if (!ringtone.getLicenceUrl().isEmpty()) {
            // LinkMovementMethod makes link spans in the text respond to taps, in addition to the
            // click handler below.
            licenceText.setMovementMethod(LinkMovementMethod.getInstance());
            licenceText.setOnClickListener(view -> openLicenceUrl(ringtone, view));
        }
        if (!ringtone.getAuthorUrl().isEmpty()) {
            authorText.setMovementMethod(LinkMovementMethod.getInstance());
            authorText.setOnClickListener(view -> openAuthorUrl(ringtone, view));
        }
        okButton = dialog.findViewById(R.id.dialogOkButton);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setAttributes(createLayoutParams(dialog));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().windowAnimations = R.style.AnimationPopupStyle;
            closeButton.setOnClickListener(this::onLicenceCloseClicked);
        }
        // OK is wired even without a window; the close icon above is wired only when the window
        // exists, and both only dismiss.
        okButton.setOnClickListener(this::onLicenceOkClicked);
    }

}
