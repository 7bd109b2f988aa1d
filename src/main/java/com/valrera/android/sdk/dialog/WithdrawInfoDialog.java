/*
 * A plain Dialog on the given context; it adds nothing to Dialog.
 */
package com.valrera.android.sdk.dialog;

import android.app.Dialog;
import android.content.Context;

public class WithdrawInfoDialog extends Dialog {

    public WithdrawInfoDialog(Context context) {
        super(context);
    }
}
