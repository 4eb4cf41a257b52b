/*
 * Builds a Dialog from a Builder that inflates one layout and lets callers fill its TextViews and
 * attach click listeners before the dialog exists. view() must be called before bindScoreStr,
 * bindTextMessage or addViewOnclick, because those look up children on the inflated view. build()
 * copies the builder's values into final fields, and onCreate applies them when the dialog is
 * first shown, centering the window at the chosen size.
 */
package com.dorvetec.ohbike.GUI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dorvetec.vbike.R;

/**
 * A dialog of the builder's style showing one layout at the builder's size.
 */
public class CustomDialog extends Dialog {
    private final View view;
    private final int width;
    private final int height;
    private final boolean cancelTouchout;

    /**
     * Width, height, style and the touch-outside flag are copied here, so changing them on the
     * builder after build() leaves this dialog unchanged.
     */
    private CustomDialog(Builder builder) {
        super(builder.context, builder.resStyle);
        view = builder.view;
        width = builder.width;
        height = builder.height;
        cancelTouchout = builder.cancelTouchout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        setCanceledOnTouchOutside(cancelTouchout);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Sizes are raw pixels from widthpx/heightpx, or WRAP_CONTENT when those were never
        // called.
        window.setLayout(width, height);
    }

    public static final class Builder {
        private final Context context;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean cancelTouchout;
        private View view;
        /**
         * Stays 0 unless style() is called; Dialog treats a theme id of 0 as its default theme.
         */
        private int resStyle;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder view(int resView) {
            // Inflated with no parent, so layout_ attributes on the layout's root are not applied;
            // the window size comes from width and height instead.
            view = LayoutInflater.from(context).inflate(resView, null);
            return this;
        }

        public Builder heightpx(int val) {
            height = val;
            return this;
        }

        public Builder widthpx(int val) {
            width = val;
            return this;
        }

        public Builder style(int resStyle) {
            this.resStyle = resStyle;
            return this;
        }

        public Builder cancelTouchout(boolean val) {
            cancelTouchout = val;
            return this;
        }

        /**
         * Fills four views by position: title, message, cancel and ok ids get the matching
         * strings, so the layout must hold all four as TextViews.
         */
        public Builder bindScoreStr() {
            return bindTextMessage(
                    new int[]{R.id.score_title, R.id.score_message, R.id.btn_cancel, R.id.btn_ok},
                    new String[]{context.getString(R.string.score_title), context.getString(R.string.score_message),
                            context.getString(R.string.score_cancel), context.getString(R.string.score_ok)});
        }

        public Builder bindTextMessage(int[] viewIds, String[] messages) {
            // Stops at the shorter array, so with 3 ids and 4 messages only three views are set.
            // An id absent from the layout gives null from findViewById, and setText then throws.
            for (int i = 0; i < viewIds.length && i < messages.length; i++) {
                ((TextView) view.findViewById(viewIds[i])).setText(messages[i]);
            }
            return this;
        }

        public Builder addViewOnclick(int viewRes, View.OnClickListener listener) {
            // The listener goes on the inflated view that the dialog later shows as its content.
            view.findViewById(viewRes).setOnClickListener(listener);
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }
    }
}
