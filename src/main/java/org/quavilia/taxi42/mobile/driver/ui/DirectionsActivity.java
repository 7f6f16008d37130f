/*
 * Lists the driver's saved directions, with the selected one first and marked, and lets the driver
 * add, edit, delete, select or deselect them. Tapping an item opens an operations menu. Selecting
 * and deselecting go through the commander with the shared command listener, and commandSuccess
 * reloads the list after a clear that is not an auto-close and finishes the activity otherwise.
 * Adding and editing use DirectionDialog subclasses whose hook saves to DirectionsManager and
 * selects the direction when asked. loadDirections rebuilds the list on each start and after most
 * changes.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

import org.quavilia.taxi42.mobile.driver.Direction;
import org.quavilia.taxi42.mobile.driver.DirectionsManager;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.commands.ClearDirectionResponse;
import org.quavilia.taxi42.mobile.driver.commands.Response;

public class DirectionsActivity extends StatusableActivity {

    private Button newDirectionButton;
    private ListView directionsList;

    DirectionsManager directionsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If super.onCreate has already finished the activity, the layout and listeners are not
        // set up.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.ma_directions);

        directionsList = findViewById(R.id.directions_list);
        newDirectionButton = findViewById(R.id.new_direction_button);

        // A new direction is added to the manager and the list is reloaded; it is selected only
        // when the auto-select box was ticked.
        newDirectionButton.setOnClickListener(v -> new DirectionDialog(DirectionsActivity.this, null) {
            @Override
            protected void onApplyDirection(Direction selectedDirection, boolean autoSelect) {
                application().getDirectionsManager().addDirection(selectedDirection);
                loadDirections();
                if (autoSelect) {
                    applyDirection(selectedDirection);
                }
            }
        }.show());

        // Assigned before onStart, where loadDirections first uses it.
        directionsManager = application().getDirectionsManager();
    }

    @Override
    protected void onActivityStarted() {
        super.onActivityStarted();
        loadDirections();
    }

    /**
     * Builds the list: the selected direction is removed, the rest are sorted by street text
     * joined with house text, and the selected one is put back at index 0. For example, "Park"+"5"
     * and "Park"+"12" compare as "Park5" and "Park12", and string order puts "Park12" first.
     */
    final void loadDirections() {

        final DriverState state = state();

        List<Direction> directions = directionsManager.getDirections();

        final Direction selectedDirection = state.getDirection();

        if (selectedDirection != null) {
            // Removal uses equals, so the selected direction is not listed twice.
            directions.remove(selectedDirection);
        }

        Collections.sort(directions, (direction1, direction2) -> {

            // A pair is treated as equal when either direction is null or the first one has a null
            // street or house.
            if (direction1 == null || direction2 == null ||
                    direction1.getStreet() == null || direction1.getHouse() == null) {

                return 0;
            }

            final String directionsStr1 = direction1.getStreet() + direction1.getHouse();
            final String directionsStr2 = direction2.getStreet() + direction2.getHouse();

            return directionsStr1.compareTo(directionsStr2);
        });

        if (selectedDirection != null) {
            directions.add(0, selectedDirection);
        }

        final ArrayAdapter<Direction> adapter = new ArrayAdapter<Direction>(this,
                R.layout.list_item_with_header,
                directions) {

            // One inflater is obtained per adapter and reused for every row.
            private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A recycled row is reused, and a new one is inflated only when none is given.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_with_header, null,
                            true);
                }
                setViewFromModel(convertView, getItem(position));

                return convertView;
            }

            private void setViewFromModel(final View aConvertView, final Direction aDirection) {

                if (aConvertView == null) {
                    return;
                }

                final TextView header = aConvertView.findViewById(R.id.header);
                final TextView text = aConvertView.findViewById(R.id.text);
                final View checkContainer = aConvertView.findViewById(R.id.checked_container);

                if (header == null || text == null) {
                    return;
                }

                // Cleared first so that a recycled row keeps no old text when the direction is
                // null.
                header.setText("");
                text.setText("");

                if (aDirection == null) {
                    return;
                }

                // The header reads "street, house" with the comma only when both parts are
                // non-empty, so "Park" and "5" give "Park, 5" and a house alone gives "5".
                String headerStr = "";

                if (aDirection.getStreet() != null && !"".equals(aDirection.getStreet())) {
                    headerStr += aDirection.getStreet();
                }

                if (!"".equals(headerStr) &&
                        aDirection.getHouse() != null && (!"".equals(aDirection.getHouse()))) {
                    headerStr += ", ";
                }

                if (aDirection.getHouse() != null && !"".equals(aDirection.getHouse())) {
                    headerStr += aDirection.getHouse();
                }
                header.setText(headerStr);

                String textStr = "";

                if (aDirection.getTown() != null && !"".equals(aDirection.getTown())) {
                    textStr += aDirection.getTown();
                }

                text.setText(textStr);

                // The check mark uses the state captured when loadDirections ran, not the live
                // state.
                checkContainer.setVisibility(state.hasDirection() && aDirection.equals(state.getDirection()) ?
                        View.VISIBLE : View.GONE);
            }
        };

        directionsList.setAdapter(adapter);
        // Every tap builds a new operations dialog for the tapped direction.
        directionsList.setOnItemClickListener((parent, view, position, id) -> {

            final Adapter listAdapter = parent.getAdapter();

            if (listAdapter == null) {
                return;
            }

            final Direction direction = (Direction) listAdapter.getItem(position);

            if (direction == null) {
                return;
            }

            final View menuView = getLayoutInflater().inflate(R.layout.direction_operations_dialog, null);
            final Dialog menuDialog = new Dialog(this);
            menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            menuDialog.setContentView(menuView);

            final View selectOperationContainer = menuView.findViewById(R.id.direction_ops_select_container);
            final View deselectOperationContainer = menuView.findViewById(R.id.direction_ops_deselect_container);

            // Exactly one of select and deselect is shown, depending on whether the tapped
            // direction equals the selected one.
            selectOperationContainer.setVisibility(!direction.equals(state.getDirection()) ? View.VISIBLE : View.GONE);
            deselectOperationContainer.setVisibility(!direction.equals(state.getDirection()) ? View.GONE : View.VISIBLE);

            final DriverState currentState = state();

            // Both operations are enabled only when the driver is free; applyDirection checks this
            // again when it is called.
            selectOperationContainer.setEnabled(currentState.isFree());
            deselectOperationContainer.setEnabled(currentState.isFree());
            selectOperationContainer.findViewById(R.id.direction_ops_select).setEnabled(currentState.isFree());
            deselectOperationContainer.findViewById(R.id.direction_ops_deselect).setEnabled(currentState.isFree());

            selectOperationContainer.setOnClickListener(v -> {
                menuDialog.dismiss();
                applyDirection(direction);
            });

            deselectOperationContainer.setOnClickListener(v -> {
                menuDialog.dismiss();
                clearDirection(true);
            });

            final View editOperationView = menuView.findViewById(R.id.direction_ops_edit);
            editOperationView.setOnClickListener(v -> {
                menuDialog.dismiss();
                // The edit dialog changes the direction in place, so the manager is only asked to
                // update, and the list is reloaded when the edited direction is not selected at
                // once.
                new DirectionDialog(this, direction) {
                    @Override
                    protected void onApplyDirection(Direction selectedDirection, boolean autoSelect) {

                        directionsManager.updateDirections();

                        if (autoSelect) {
                            applyDirection(selectedDirection);
                        } else {
                            runOnUiThread(() -> loadDirections());
                        }
                    }
                }.show();
            });

            final View deleteOperationView = menuView.findViewById(R.id.direction_ops_delete);
            deleteOperationView.setOnClickListener(v -> {
                menuDialog.dismiss();
                Utils.newYesNoDialog(this,
                        "Удаление направления", "Удалить направление?",
                        "Удалить", "Отмена",
                        confirmed -> {
                    // A selected direction is cleared, with aByUser false, before it is removed
                    // from the manager. The list is loaded again once the server has cleared it:
                    // loading it now would put it back from the state that still holds it.
                    final boolean selected = currentState.hasDirection() && direction.equals(currentState.getDirection());
                    if (selected) {
                        clearDirection(false);
                    }
                    directionsManager.removeDirection(direction);
                    // The cast holds because the only adapter this list gets is the ArrayAdapter
                    // built in loadDirections.
                    if (selected) {
                        ((ArrayAdapter<?>) listAdapter).notifyDataSetChanged();
                    } else {
                        loadDirections();
                    }
                }).show();
            });
            menuDialog.show();
        });
    }

    @Override
    protected void commandSuccess(Response aResponse) {
        super.commandSuccess(aResponse);
        // A clear whose isAutoClose is false reloads the list; any other success, including
        // setDirection, finishes the activity.
        if (aResponse instanceof ClearDirectionResponse && !((ClearDirectionResponse) aResponse).isAutoClose()) {
            loadDirections();
        } else {
            finish();
        }
    }

    protected void applyDirection(final Direction aDirection) {

        // When the driver is not free, the request is refused here with a toast and no command is
        // sent.
        if (!state().isFree()) {
            Toast.makeText(this, "Для выбора направления автораздачи необходимо быть на линии и не находиться на заказе",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        commander().setDirection(aDirection, PLEASE_WAIT, ACTIVITY_COMMAND_LISTENER);
    }

    /**
     * aByUser is passed through: the deselect menu passes true and deleting a selected direction
     * passes false.
     */
    protected void clearDirection(boolean aByUser) {
        commander().clearDirection(aByUser, PLEASE_WAIT, ACTIVITY_COMMAND_LISTENER);
    }

}
