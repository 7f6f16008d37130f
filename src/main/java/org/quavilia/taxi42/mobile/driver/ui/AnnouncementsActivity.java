/*
 * Shows the driver's announcements as a list. When the activity starts asynchronously it requests
 * announcements from the commander. The reply arrives in commandSuccess, where a
 * NotificationsResponse is turned into list rows. Each row is a string map of sender, date,
 * message and a read flag. The adapter binds the first three to the item views and uses the flag
 * to choose text colours.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quavilia.taxi42.common.Notification;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.commands.NotificationsResponse;
import org.quavilia.taxi42.mobile.driver.commands.Response;

public class AnnouncementsActivity extends StatusableActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the base class is already finishing, the layout is never set.
		if (isFinishing())
			return;
		setContentView(R.layout.announcements_activity);

	}

	@Override
	protected void onActivityStartedAsync() {
		commander().getAnnouncements("Пожалуйста, подождите...", ACTIVITY_COMMAND_LISTENER);
	}

	/**
	 * A null or empty list leaves the list view as it was; no adapter is set.
	 */
	private void showAnnouncements(List<Notification> notifications) {
		if (notifications == null || notifications.isEmpty())
			return;

		ListView view = (ListView) this.findViewById(R.id.announcements_list);
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		for (Notification n : notifications) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("sender", n.getFrom());
			// The creation date is formatted with the shared DATETIME_FORMATTER.
			map.put("date", Utils.DATETIME_FORMATTER.format(n.getCreationDate()));
			map.put("message", n.getMessage());
            // The read flag is stored as "1" or "0" because the row map holds only strings. It is
            // not bound to a view and is read only in getView.
            map.put("read", n.isProcessed() ? "1" : "0");
			maps.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, maps, R.layout.announcement_list_item, new String[] { "sender",
                "date", "message" }, new int[] { R.id.ann_sender, R.id.ann_date, R.id.ann_message }) {
            // Переопределим цвет в зависимости от прочитанности сообщения
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The returned view may be a recycled row, so every colour is set explicitly for
                // both read states; otherwise a read row's colours would carry over to an unread
                // one.
                View v = super.getView(position, convertView, parent);

                // Стилизация полей в сообщении
                if (v != null) {
                    // getItem returns the row map built in showAnnouncements.
                    Map<String, String> item = (Map<String, String>) getItem(position);
                    if (item != null && !item.isEmpty()) {

                        TextView message = (TextView) v.findViewById(R.id.ann_message);
                        TextView sender = (TextView) v.findViewById(R.id.ann_sender);
                        TextView date = (TextView) v.findViewById(R.id.ann_date);

                        if (message != null) { // красим в цвет прочитанности сообщения
                            int color =
                                    "1".equals(item.get("read")) ?
                                            getResources().getColor(R.color.t42_primary_white_done) :
                                            Color.WHITE;
                            message.setTextColor(color);
                        }

                        if (sender != null)
                            sender.setTextColor("1".equals(item.get("read")) ?
                                    getResources().getColor(R.color.t42_primary_yellow_done) : getResources().getColor(R.color.t42_primary_yellow));

                        if (date != null) {
                            // Unread dates are grey #CCCCCC; read dates use the white done colour.
                            int color = Color.parseColor("#CCCCCC");

                            if ("1".equals(item.get("read")))
                                color = getResources().getColor(R.color.t42_primary_white_done);

                            date.setTextColor(color);
                        }

                    }
                }

                return v;
            }
        };

		view.setAdapter(adapter);
	}

	@Override
	protected void commandSuccess(Response response) {
		super.commandSuccess(response);

		// Other response types get only the base handling.
		if (response instanceof NotificationsResponse)
			showAnnouncements(((NotificationsResponse) response).getNotifications());
	}
}
