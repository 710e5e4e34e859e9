/*
 * Stand-in for the MaterialStyledDialog library, which no registry here serves: a coloured header
 * with an icon above the title, description and custom view, in a MaterialDialog, which does the
 * dialog's work (buttons, callbacks, dismissing). Only the members this app calls.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialStyledDialog {
    private final Context context;
    private final MaterialDialog.Builder builder;
    private final LinearLayout layout;
    private final ImageView header;
    private MaterialDialog dialog;

    public MaterialStyledDialog(Context context) {
        this.context = context;
        builder = new MaterialDialog.Builder(context);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        header = new ImageView(context);
        header.setMinimumHeight((int) (96 * context.getResources().getDisplayMetrics().density));
        header.setScaleType(ImageView.ScaleType.CENTER);
        layout.addView(header);
    }

    public MaterialStyledDialog setIcon(int drawableRes) {
        header.setImageResource(drawableRes);
        return this;
    }

    public MaterialStyledDialog setHeaderColor(int colorRes) {
        header.setBackgroundColor(context.getResources().getColor(colorRes));
        return this;
    }

    /**
     * In this stub each call adds another text view below what the layout already holds, so two
     * setTitle calls give two titles, and the order of calls sets the layout; the library has one
     * fixed slot for each.
     */
    public MaterialStyledDialog setTitle(String title) {
        return addText(title, 20);
    }

    public MaterialStyledDialog setDescription(String description) {
        return addText(description, 16);
    }

    private MaterialStyledDialog addText(String text, int size) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(size);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        layout.addView(view);
        return this;
    }

    public MaterialStyledDialog setCustomView(View view) {
        layout.addView(view);
        return this;
    }

    public MaterialStyledDialog setPositive(String text, MaterialDialog.SingleButtonCallback callback) {
        builder.positiveText(text).onPositive(callback);
        return this;
    }

    public MaterialStyledDialog setNegative(String text, MaterialDialog.SingleButtonCallback callback) {
        builder.negativeText(text).onNegative(callback);
        return this;
    }

    public MaterialStyledDialog build() {
        dialog = builder.customView(layout, true).build();
        return this;
    }

    public void show() {
        dialog.show();
    }
}
