/*
 * Modal dialog for entering or editing the town, street and house of a Direction. Every
 * constructor stores the direction and builds the UI. OK checks that each field is not empty,
 * dismisses the dialog, then creates a new Direction or changes the given one in place and passes
 * it to onApplyDirection, which subclasses override. Cancel only dismisses and never calls the
 * hook.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import org.quavilia.taxi42.mobile.driver.Direction;
import org.quavilia.taxi42.mobile.driver.R;

public class DirectionDialog extends Dialog {

    /**
     * Null means a new direction is being entered; otherwise this object is changed in place, so
     * any holder of the same reference sees the new values.
     */
    private Direction direction;

    private EditText townEdit;
    private EditText streetEdit;
    private EditText houseEdit;
    private Button okButton;
    private Button cancelButton;
    private CheckBox autoSelectCheckBox;

    public DirectionDialog(final Context context, Direction aDirection) {
        super(context);
        direction = aDirection;
        initUI();
    }

    public DirectionDialog(final Context context, final int theme, Direction aDirection) {
        super(context, theme);
        direction = aDirection;
        initUI();
    }

    public DirectionDialog(final Context context, final boolean cancelable,
                           final DialogInterface.OnCancelListener cancelListener, Direction aDirection) {
        super(context, cancelable, cancelListener);
        direction = aDirection;
        initUI();
    }

    private void initUI() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key cannot close the dialog, so it ends through the two buttons.
        setCancelable(false);
        setContentView(R.layout.direction_dialog);

        townEdit = findViewById(R.id.direction_town_edit);
        // Input is capped at 30 characters for the town, 50 for the street and 10 for the house.
        townEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(30)
        });

        streetEdit = findViewById(R.id.direction_street_edit);
        streetEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(50)
        });

        houseEdit = findViewById(R.id.direction_house_edit);
        houseEdit.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(10)
        });

        autoSelectCheckBox = findViewById(R.id.direction_auto_select_checkbox);

        okButton = findViewById(R.id.apply_direction_button);
        cancelButton = findViewById(R.id.cancel_direction_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DirectionDialog.this.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String value;

                // Only an exactly empty string is rejected, so a value of spaces passes. Checks
                // stop at the first empty field with a short toast and leave the dialog open.
                value = townEdit.getText().toString();

                if ("".equals(value)) {
                    Toast.makeText(getContext(),
                            "Необходимо указать город", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String town = value;

                value = streetEdit.getText().toString();

                if ("".equals(value)) {
                    Toast.makeText(getContext(),
                            "Необходимо указать улицу", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String street = value;

                value = houseEdit.getText().toString();

                if ("".equals(value)) {
                    Toast.makeText(getContext(),
                            "Необходимо указать дом", Toast.LENGTH_SHORT).show();
                    return;
                }

                final String house = value;

                // The dialog is dismissed before the hook runs, so the hook can open other
                // windows.
                DirectionDialog.this.dismiss();

                if (direction == null) {
                    direction = new Direction(town, street, house);
                } else {
                    direction.setTown(town);
                    direction.setStreet(street);
                    direction.setHouse(house);
                }

                onApplyDirection(direction, autoSelectCheckBox.isChecked());
            }
        });

        // Auto-select is ticked by default for a new direction and unticked when editing one.
        autoSelectCheckBox.setChecked(direction == null);

        if (direction == null) {
            return;
        }

        // Null parts of the direction are shown as empty fields.
        townEdit.setText(direction.getTown() != null ? direction.getTown() : "");
        streetEdit.setText(direction.getStreet() != null ? direction.getStreet() : "");
        houseEdit.setText(direction.getHouse() != null ? direction.getHouse() : "");
    }

    /**
     * Receives the created or updated direction and the checkbox state after the dialog is
     * dismissed; the default does nothing.
     */
    protected void onApplyDirection(Direction aSelectedDirection, boolean autoSelect) {

    }
}
