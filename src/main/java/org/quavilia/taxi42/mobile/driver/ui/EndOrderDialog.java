/*
 * Shows an untitled dialog that cannot be cancelled, asks for an order's final price and passes
 * the entered text to onSubmit, which does nothing here and is meant to be overridden. A positive
 * default price is prefilled. Confirming with an empty or negative value shows a toast and keeps
 * the dialog open, while the cancel button closes it without calling onSubmit.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.quavilia.taxi42.mobile.driver.R;

public class EndOrderDialog extends Dialog {
    private EditText priceEdit;

    public EndOrderDialog(@NonNull Context context, int defaultPrice) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses do not close the dialog, so the buttons are the way to leave it.
        setCancelable(false);
        setContentView(R.layout.end_order_dialog);
        priceEdit = findViewById(R.id.price_edit);
        // A default of zero or below leaves the field empty, so a price has to be typed.
        if (defaultPrice > 0) {
            priceEdit.setText(String.valueOf(defaultPrice));
        }

        TextView priceDialogCaption = findViewById(R.id.price_dialog_caption);

        priceDialogCaption.setText(context.getString(R.string.specifyOrderPrice));
        Button confirmEndOrderButton = findViewById(R.id.confirm_end_order_button);
        confirmEndOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price = priceEdit.getText() != null ? priceEdit.getText().toString() : "";
                if (price == null || "".equals(price)) {
                    Toast.makeText(getContext(), context.getString(R.string.specifyOrderPrice),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The text is parsed only to check its sign; onSubmit receives the original
                // string, so an entry of "0250" is passed on as "0250", not "250".
                int iPrice = Integer.parseInt(price);
                if (iPrice < 0) {
                    Toast.makeText(getContext(),
                            context.getString(R.string.orderPriceMustNotBeNegative),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Dismissal comes before onSubmit, so the dialog is already closing when the
                // override handles the price.
                dismiss();
                onSubmit(price);
            }
        });


        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    protected EndOrderDialog(@NonNull Context context, int themeResId, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context, themeResId);
    }

    protected EndOrderDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener, boolean firstFlag, boolean secondFlag) {
        super(context, cancelable, cancelListener);
    }

    protected void onSubmit(String price) {
    }
}
