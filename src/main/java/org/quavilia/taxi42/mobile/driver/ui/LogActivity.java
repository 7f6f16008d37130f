/*
 * Shows the in-app Log42 journal as a list that grows live while the screen is visible, and lets
 * the driver clear it or send it by email as a zip attachment. The log listener is registered in
 * onActivityStarted and removed in onActivityStopped. Each start first logs diagnostic lines about
 * the last background state request and the last location fix, then scrolls to the end. Sending
 * joins settings, driver state, last location and all log lines into one text, zips it and hands
 * the file to an email app through a content URI.
 */
package org.quavilia.taxi42.mobile.driver.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.GenericFileProvider;
import org.quavilia.taxi42.mobile.driver.Log42;
import org.quavilia.taxi42.mobile.driver.R;
import org.quavilia.taxi42.mobile.driver.Settings;
import org.quavilia.taxi42.mobile.driver.util.FileUtils;
import org.quavilia.taxi42.mobile.driver.util.TimeUtils;

public class LogActivity extends CommonActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    /**
     * Forwards Log42 insert and remove positions to the adapter, so the adapter created in
     * onCreate must exist before any event arrives. Log42 is also written from network threads,
     * so the adapter hears of it on the UI thread.
     */
    private Log42.Listener logListener = new Log42.Listener() {
        @Override
        public void itemAdded(int pos) {
            runOnUiThread(() -> adapter.notifyItemInserted(pos));
        }

        @Override
        public void itemRemoved(int pos) {
            runOnUiThread(() -> adapter.notifyItemRemoved(pos));
        }
    };
    private Button clearLogButton;
    private Button sendLogButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_activity);
        recyclerView = findViewById(R.id.log_list_view);
        // Declares that item changes do not alter the RecyclerView's own size, so inserts can skip
        // a full relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps a reference to the list returned here and reads it on every count and
        // bind, so each change to that list must be followed by a notify call.
        adapter = new LogAdapter(this, Log42.getLogItems());
        recyclerView.setAdapter(adapter);
        clearLogButton = findViewById(R.id.clear_log_button);
        clearLogButton.setOnClickListener(v ->
                Utils.newYesNoDialog(this, "Очистка журнала", "Очистить журнал?", "Очистить",
                        "Отмена", (elem) -> {
                            Log42.clear();
                            // After clearing, the whole list is refreshed instead of being updated
                            // item by item.
                            adapter.notifyDataSetChanged();
                        }).show()
        );

        sendLogButton = findViewById(R.id.send_log_button);
        sendLogButton.setOnClickListener(v ->
                Utils.newYesNoDialog(this, "Отправка журнала", "Отправить текущий журнал разработчику (никакие персональные данные отправляться не будут)?",
                        "Отправить", "Отмена",  (elem) -> {
                            trySendLog();
                        }).show()
        );
    }

    private String prepareSubjectToSend() {
        Settings settings = application().getSettingsManager().getSettings();
        // Produces, for example, "[TaxiDriver-LOG] <call name> (<Date.toString()>)"; without
        // settings the call name part is empty.
        return "[TaxiDriver-LOG] " + (settings != null ? settings.getCallName() : "") + " (" + new Date().toString() + ")";
    }

    /**
     * Collects lines in a fixed order: settings, driver state, the last location, then every log
     * item, with a placeholder line for each missing piece. A newline is added only between
     * entries, so ["a", "b"] becomes "a", newline, "b", with no trailing newline.
     */
    private String prepareLogToSend() {
        List<String> logInfo = new ArrayList<>();
        Settings settings = application().getSettingsManager().getSettings();
        logInfo.add(settings != null ? settings.toString() : "<no settigs>");
        final DriverState driverState = state();
        logInfo.add(driverState != null ? driverState.toString() : "<no state>");
        Location lastLocation = application().getLocationProvider().getLastLocation();
        if (lastLocation != null) {
            logInfo.add(String.format("Location: {%f;%f (speed: %f, time: %d, provider: %s)}",
                    lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getSpeed(),
                    lastLocation.getTime(), lastLocation.getProvider()));
        } else {
            logInfo.add("<no location>");
        }
        logInfo.addAll(Log42.getLogItems());
        StringBuilder result = new StringBuilder();
        for (String s : logInfo) {
            if (result.length() > 0) {
                result.append("\n");
            }
            result.append(s);
        }

        return result.toString();
    }

    private void trySendLog() {
        try{
            // A zip left from an earlier send is deleted first; if it cannot be removed, the send
            // stops with an error instead of shipping old content.
            File zippedLogFile = FileUtils.makeFile(this, "applog.zip");
            if (zippedLogFile.exists() && !zippedLogFile.delete()) {
                throw new IllegalStateException("Не удалось удалить предыдущий отправленный журнал. Почистите временные данные приложения вручную");
            }
            String lofToSend = prepareLogToSend();
            FileUtils.zipStringToFile(zippedLogFile, lofToSend, "log42.txt");

            // The SENDTO mailto: selector limits the app choice to email clients, while the SEND
            // intent it is attached to carries the recipient, subject and attachment.
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));

            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, prepareSubjectToSend());

            // The read grant lets the chosen email app open the file behind the content URI.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            emailIntent.setSelector( selectorIntent );
            emailIntent.putExtra(Intent.EXTRA_STREAM,
                    GenericFileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", zippedLogFile));
            // If no email app matches, the send stops here instead of failing in startActivity.
            if(emailIntent.resolveActivity(getPackageManager())==null){
                throw new IllegalStateException("Не удалось найти приложение для отправки эл. почты");
            }

            startActivity(emailIntent);
        }catch (Exception e){
            Log42.e("Unable to send log", e);
            Toast.makeText(this, String.format("Не удалось отправить журнал (ошибка: %s)", e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityStarted() {

        super.onActivityStarted();
        // The listener is registered before the diagnostic lines below are written, so they can
        // reach the list as they are logged.
        Log42.setListener(logListener);
        // A last success time of 0 means no background state request has succeeded yet. Otherwise
        // the age is server time minus that time, so 1000500 minus 1000000 gives "500мс назад".
        if (application().getBackgroundStateRetriever().getLastSuccessCommandTime() == 0) {
            Log42.d("Приложение ни разу не посылало фоновых запросов состояния");
        } else {
            Log42.d(String.format("Последний успешный фоновый запрос состояния был %dмс назад", TimeUtils.serverTimeMillis() -
                    application().getBackgroundStateRetriever().getLastSuccessCommandTime()));
        }
        Location lastLocation = application().getLocationProvider().getLastLocation();
        if (lastLocation == null) {
            Log42.d(String.format("Приложение не получало данных о местоположении более %d сек.",
                    40));
        } else {

            Log42.d(String.format("Последнее местоположение: %f;%f. Скорость %3.2f м/с, провайдер: %s, получено %dмс назад",
                    lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getSpeed(), lastLocation.getProvider(),
                    TimeUtils.serverTimeMillis() - lastLocation.getTime()));
        }
        // Scrolls to the last log line so the newest entries are in view.
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    protected void onActivityStopped() {
        super.onActivityStopped();
        // Detaching here keeps later log writes from notifying the adapter of a stopped activity.
        Log42.removeListener();
    }

    /**
     * This screen shows no progress indicator and ignores routed intents, so these base hooks do
     * nothing.
     */
    @Override
    void showProgess(String msg) {

    }

    @Override
    void hideProgress() {

    }

    @Override
    protected void onRoute(Intent intent) {

    }

    /**
     * Binds each log string to one TextView row and only reads the list it was given.
     */
    private static class LogAdapter extends RecyclerView.Adapter<LogAdapter.LogViewHolder> {
        private Context context;
        private ArrayList<String> items;

        public LogAdapter(Context context, ArrayList<String> items) {

            this.context = context;
            this.items = items;
        }

        public static class LogViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;

            public LogViewHolder(TextView textView) {
                super(textView);
                this.textView = textView;
            }
        }


        @Override
        public LogAdapter.LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of the log_item layout is cast straight to TextView, so it has to be a
            // TextView.
            TextView tv = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.log_item, parent, false);
            tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(context, "Долгтий клик на списке", Toast.LENGTH_SHORT).show();
                    // Returning false leaves the long click unconsumed after the toast.
                    return false;
                }
            });
            return new LogViewHolder(tv);

        }

        @Override
        public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
            holder.textView.setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
