/*
 * Full-screen hint popup with a single acknowledge action: tapping it closes the popup and then
 * tells the listener registered through setClickListener. Outside touches do not close it.
 */
package com.pelvenia.color.paint.cn.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvenia.color.paint.cn.R;

public class PermissionHintPop extends PopupWindow {

    /**
     * Optional; when null, the tap only dismisses the popup.
     */
    private IPermissionHintListener listener;
    private ConstraintLayout mRootPopView;
    private Context mContext;

    public PermissionHintPop(Context context) {
        this.mContext = context;
        setOutsideTouchable(false);
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);
        initView();
    }

    private void initView() {
        View view = View.inflate(mContext, R.layout.pop_permission_hint, null);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        mRootPopView = view.findViewById(R.id.root_pop);
        TextView tvPermissionKnow = view.findViewById(R.id.tv_permission_know);

        tvPermissionKnow.setOnClickListener(v -> {
            // Dismissed before the callback, so anything the listener shows or requests happens
            // after dismiss has been called.
            dismiss();
            if (listener != null) {
                listener.onClickTvKnow();
            }
        });
    }

    public void setClickListener(IPermissionHintListener listener) {
        this.listener = listener;
    }

    public interface IPermissionHintListener {

        void onClickTvKnow();
    }
}
