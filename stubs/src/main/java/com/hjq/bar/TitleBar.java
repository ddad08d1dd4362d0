/*
 * No divider line is added under the items here, whereas the library's bar draws a bottom line
 * from its style.
 */
package com.hjq.bar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hjq.bar.style.ITitleBarStyle;
import com.hjq.bar.style.LightBarStyle;

/**
 * Stand-in for the TitleBar library, 8.6–9.2 API (not served here): a bar with a left item (the back
 * arrow at first), a centred title and a right item, all built from the default style. Of its own XML
 * attributes it reads leftTitle, leftIcon, rightTitle and rightIcon (as resources; android:background still
 * applies); the title starts as the activity's label.
 */
public class TitleBar extends FrameLayout implements View.OnClickListener {

    private static ITitleBarStyle sDefaultStyle;

    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;

    private OnTitleBarListener mListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (sDefaultStyle == null) {
            sDefaultStyle = new LightBarStyle();
        }
        ITitleBarStyle style = sDefaultStyle;

        mTitleView = style.newTitleView(context);
        mLeftView = style.newLeftView(context);
        mRightView = style.newRightView(context);

        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTitleSize(context));
        mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getLeftTitleSize(context));
        mRightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getRightTitleSize(context));

        mTitleView.setCompoundDrawablePadding(style.getTitleIconPadding(context));
        mLeftView.setCompoundDrawablePadding(style.getLeftIconPadding(context));
        mRightView.setCompoundDrawablePadding(style.getRightIconPadding(context));

        mLeftView.setBackground(style.getLeftTitleBackground(context));
        mRightView.setBackground(style.getRightTitleBackground(context));

        int horizontal = style.getChildHorizontalPadding(context);
        int vertical = style.getChildVerticalPadding(context);
        addItem(mTitleView, Gravity.CENTER, horizontal, vertical);
        addItem(mLeftView, Gravity.START | Gravity.CENTER_VERTICAL, horizontal, vertical);
        addItem(mRightView, Gravity.END | Gravity.CENTER_VERTICAL, horizontal, vertical);

        if (getBackground() == null) {
            setBackground(style.getTitleBarBackground(context));
        }
        setLeftIcon(style.getBackButtonDrawable(context));
        if (context instanceof Activity) {
            mTitleView.setText(((Activity) context).getTitle());
        }
        // the library's attributes for the side items, given as resources
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            // An attribute given as literal text rather than a resource reference reads as 0 here,
            // while the library also takes such text as it stands.
            int id = attrs.getAttributeResourceValue(i, 0);
            String name = attrs.getAttributeName(i);
            if (name.equals("leftTitle")) {
                mLeftView.setText(id);
            } else if (name.equals("leftIcon")) {
                setLeftIcon(id);
            } else if (name.equals("rightTitle")) {
                mRightView.setText(id);
            } else if (name.equals("rightIcon")) {
                setRightIcon(id);
            }
        }
    }

    private void addItem(TextView view, int gravity, int horizontal, int vertical) {
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setPadding(horizontal, vertical, horizontal, vertical);
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
    }

    /** Used by every TitleBar created afterwards. */
    public static void setDefaultStyle(ITitleBarStyle style) {
        sDefaultStyle = style;
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        if (mListener == null) {
            return;
        }
        if (view == mLeftView) {
            mListener.onLeftClick(view);
        } else if (view == mTitleView) {
            mListener.onTitleClick(view);
        } else if (view == mRightView) {
            mListener.onRightClick(view);
        }
    }

    public TitleBar setTitle(int id) {
        return setTitle(getResources().getString(id));
    }

    public TitleBar setTitle(CharSequence title) {
        mTitleView.setText(title);
        return this;
    }

    public TitleBar setLeftTitle(CharSequence title) {
        mLeftView.setText(title);
        return this;
    }

    public TitleBar setLeftIcon(int id) {
        return setLeftIcon(ContextCompat.getDrawable(getContext(), id));
    }

    /** The icon sits before the left text; null removes it. */
    public TitleBar setLeftIcon(Drawable drawable) {
        mLeftView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        return this;
    }

    public TitleBar setRightIcon(int id) {
        return setRightIcon(ContextCompat.getDrawable(getContext(), id));
    }

    /** The icon sits after the right text; null removes it. */
    public TitleBar setRightIcon(Drawable drawable) {
        mRightView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        return this;
    }
}
