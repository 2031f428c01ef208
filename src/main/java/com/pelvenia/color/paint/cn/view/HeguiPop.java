/*
 * Full-screen popup showing a fixed layout; outside touches are off, so it closes only through its
 * close button.
 */
package com.pelvenia.color.paint.cn.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvenia.color.paint.cn.R;

public class HeguiPop extends PopupWindow {

    public HeguiPop(Context context) {
        setOutsideTouchable(false);
        // Unclipped, so the popup window may extend past the screen bounds.
        setClippingEnabled(false);
        setAnimationStyle(R.style.anim_popupWindow);//设置动画样式
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.pop_hegui_access_splash, null);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
        });

    }

}
