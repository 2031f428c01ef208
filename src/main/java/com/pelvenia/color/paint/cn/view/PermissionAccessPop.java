/*
 * Full-screen consent popup. It shows styled text with two tappable policy links, a control that
 * opens a HeguiPop over the window, and allow and reject buttons that only report to the listener
 * set through setClickListener. The popup never dismisses itself on either choice, so the caller
 * decides what follows. The Context given must be an Activity, because showing the inner popup
 * casts it.
 */
package com.pelvenia.color.paint.cn.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvenia.color.paint.cn.R;

public class PermissionAccessPop extends PopupWindow {

    /**
     * May be null; the buttons then notify no one, though allow still disables itself.
     */
    private IPermissionAccessListener listener;
    private ConstraintLayout mRootPopView;
    private HeguiPop mHeguiPop;
    private Context mContext;

    public PermissionAccessPop(Context context) {
        this.mContext = context;
        setOutsideTouchable(false);
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_permission_access_splash, null);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        mRootPopView = view.findViewById(R.id.root_pop);
        Button btnAllow = view.findViewById(R.id.btn_allow);
        TextView tvReject = view.findViewById(R.id.tv_reject);
        TextView tvContent = view.findViewById(R.id.tv_content);
        initTvContent(tvContent);

        // Built once with this popup and reused on every tap.
        mHeguiPop = new HeguiPop(mContext);
        View iv_hegui = view.findViewById(R.id.iv_hegui);
        iv_hegui.setOnClickListener(v -> {
            // Anchored on the Activity's decor view at 0,0; with NO_GRAVITY and match-parent size
            // it covers the window.
            mHeguiPop.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        });

        btnAllow.setOnClickListener(v -> {
            // Disabled before notifying, so repeated taps send onClickAllow only once; nothing in
            // this class makes it clickable again.
            btnAllow.setClickable(false);
            if (listener != null) {
                listener.onClickAllow();
            }
        });

        tvReject.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickReject();
            }
        });
    }

    /**
     * Returns the view found by root_pop, for callers that need the popup's content layout.
     */
    public ConstraintLayout getPopContentView() {
        return mRootPopView;
    }

    private void initTvContent(TextView textView) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        SpannableString tvContentSpanSb = new SpannableString(
                "欢迎使用生活我最懂！我们非常重视您的个人隐私和隐私保护，在您使用我们的产品前，请务必阅读并理解《隐私政策》和《服务协议》。我们将严格按照经您同意的各项条款使用您的个人信息，以便更好的为您服务。\n" +
                        "\n"
        );
        // The ranges 47 to 53 and 54 to 60 are fixed character offsets into this first string;
        // editing its text moves what they cover, and each colour span must keep the same range as
        // its link.
        tvContentSpanSb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                try {
                    Uri uri;
                    if ("douyin".equals(getChannelName(widget.getContext(), "CHANNEL_NAME"))) {
                        uri = Uri.parse("https://files.example/privacy-notice.html");
                    } else {
                        uri = Uri.parse("https://files.example/privacy-notice.html");
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (mContext != null) {
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Not calling super skips the default link colour and underline, so the
                // ForegroundColorSpan on the same range supplies the colour.
                ds.setUnderlineText(false);  //去除超链接的下划线
            }
        }, 47, 53, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvContentSpanSb.setSpan(new ForegroundColorSpan(Color.parseColor("#0174FF")), 47, 53, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tvContentSpanSb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                try {
                    Uri uri;
                    if ("douyin".equals(getChannelName(widget.getContext(), "CHANNEL_NAME"))) {
                        uri = Uri.parse("https://files.example/service-policy.html");
                    } else {
                        uri = Uri.parse("https://files.example/service-policy.html");
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (mContext != null) {
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);  //去除超链接的下划线
            }
        }, 54, 60, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvContentSpanSb.setSpan(new ForegroundColorSpan(Color.parseColor("#0174FF")), 54, 60, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString tvContentSpanSb1 = new SpannableString(
                "另外养生答人需要您授权以下权限来保证您的体验：部分手机需要获取设备信息权限，用于为您推荐更适合的内容。"
        );

        // The offsets count within the second string; append shifts the span along with it, so it
        // stays on the same characters in the combined text.
        tvContentSpanSb1.setSpan(new StyleSpan(Typeface.BOLD), 31, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//加粗展示

        spannableStringBuilder.append(tvContentSpanSb).append(tvContentSpanSb1);
        textView.setText(spannableStringBuilder);
        // Needed for the ClickableSpans to get taps; without it the links are drawn but do
        // nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Returns the metadata string for key, or null when the key is absent; if the app has no
     * metadata bundle, the NullPointerException is caught and "" is returned.
     */
    public static String getChannelName(@NonNull Context context, @Nullable String key) {
        final PackageManager packageManager = context.getPackageManager();

        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            String channel = appInfo.metaData.getString(key);

            return channel;
        } catch (Exception e) {
            return "";
        }
    }

    public void setClickListener(IPermissionAccessListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks are called from button click handlers.
     */
    public interface IPermissionAccessListener {

        void onClickAllow();

        void onClickReject();

    }
}
