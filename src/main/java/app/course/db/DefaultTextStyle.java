package app.course.db;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.widget.view.TitleBarTextView;

import b.j.d.c_2;

import com.torrodor.pprobot.R;

import d.f.a.f.b_2;

public final class DefaultTextStyle extends b_2 {
    @Override
    public Drawable H(Context context) {
        return null;
    }

    @Override
    public Drawable F(Context context) {
        return null;
    }

    @Override
    public Drawable f(Context context) {
        return c_2.h(context, R.drawable.arrows_left_ic);
    }

    @Override
    public Drawable k(Context context) {
        return new ColorDrawable(c_2.e(context, R.color.common_primary_color));
    }

    @Override
    public int p(Context context) {
        // The int cast truncates: 2dp at density 2.625 is 5.25 px and becomes 5.
        return (int) context.getResources().getDimension(R.dimen.dp_2);
    }

    @Override
    public int e(Context context) {
        return (int) context.getResources().getDimension(R.dimen.dp_2);
    }

    @Override
    public int c(Context context) {
        return (int) context.getResources().getDimension(R.dimen.dp_2);
    }

    @Override
    public int r(Context context) {
        return (int) context.getResources().getDimension(R.dimen.dp_12);
    }

    @Override
    public int j(Context context) {
        return (int) context.getResources().getDimension(R.dimen.dp_14);
    }

    @Override
    public float h(Context context) {
        return context.getResources().getDimension(R.dimen.sp_15);
    }

    @Override
    public TextView N(Context context) {
        return new AppCompatTextView(context);
    }

    @Override
    public TextView M(Context context) {
        // Each call returns a new view; M and L both create a TitleBarTextView.
        return new TitleBarTextView(context);
    }

    @Override
    public TextView L(Context context) {
        return new TitleBarTextView(context);
    }

    @Override
    public float z(Context context) {
        // z and B both return sp_13 in pixels, so both follow the user's font scale.
        return context.getResources().getDimension(R.dimen.sp_13);
    }

    @Override
    public float B(Context context) {
        return context.getResources().getDimension(R.dimen.sp_13);
    }
}
