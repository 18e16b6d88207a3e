// Stand-in for the AlertDialogPro library, which no registry here serves: a platform AlertDialog
// and a Builder with the members that the app calls.
package com.alertdialogpro;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class AlertDialogPro extends AlertDialog {

    protected AlertDialogPro(Context context) {
        super(context);
    }

    public static class Builder {
        private final AlertDialogPro dialog;

        public Builder(Context context) {
            dialog = new AlertDialogPro(context);
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            dialog.setButton(BUTTON_NEUTRAL, text, listener);
            return this;
        }

        public AlertDialogPro create() {
            return dialog;
        }
    }
}
