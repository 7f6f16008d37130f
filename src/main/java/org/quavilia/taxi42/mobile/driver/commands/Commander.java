/*
 * Runs driver-app server commands one at a time on Android's AsyncTask and reports each result to
 * a CommandListener. Each public command method builds an anonymous Task. Its doWork serializes a
 * request with ServerApiSerializer, sends it through Connector with a timeout, and fills a
 * Response subclass using ServerResponseDeserializer. executeTask cancels any command still
 * running, installs the new task and listener, and starts it. The task takes a snapshot of
 * settings, last location and a fresh response object on the calling thread, does the network work
 * in the background, turns a thrown error or an EMPTY driver state into response.exception, and
 * clears the Commander's task and listener before handing the response over; inProgress,
 * hasMessage and getMessage read those two shared fields.
 */
package org.quavilia.taxi42.mobile.driver.commands;

import android.location.Location;
import android.os.AsyncTask;

import org.quavilia.taxi42.common.AcquiringPaymentStartInfo;
import org.quavilia.taxi42.common.MobileDeviceState;
import org.quavilia.taxi42.common.protocol.TimeShift;
import org.quavilia.taxi42.mobile.driver.Direction;
import org.quavilia.taxi42.mobile.driver.DriverState;
import org.quavilia.taxi42.mobile.driver.LocationProvider;
import org.quavilia.taxi42.mobile.driver.Log42;
import org.quavilia.taxi42.mobile.driver.Settings;
import org.quavilia.taxi42.mobile.driver.SettingsManager;
import org.quavilia.taxi42.mobile.driver.taximeter.TripInfo;
import org.quavilia.taxi42.mobile.driver.transport.Connector;
import org.quavilia.taxi42.mobile.driver.util.TimeUtils;

/**
 * Holds at most one running command: task and commandListener are set together in executeTask and
 * cleared together in cancel or when the task finishes. AsyncTask requires execute on the UI
 * thread and runs onPreExecute and onPostExecute there, so these fields are read and written from
 * that thread.
 */
public class Commander {
    /**
     * Timeout values passed as the second argument to Connector.sendRequest, in whatever unit
     * Connector uses. Each command below picks SHORT or LONG itself; EXTRA_LONG is used only by
     * sendDriverPhotos, which sends four photos in one request.
     */
    public static final int DEFAULT_TIMEOUT_SHORT = 20;
    public static final int DEFAULT_TIMEOUT_LONG = 60;
    public static final int DEFAULT_TIMEOUT_EXTRA_LONG = 120;

    /**
     * Read once per command, in onPreExecute, to take a snapshot of the current Settings.
     */
    private SettingsManager settingsManager;
    /**
     * Queried in onPreExecute; the task keeps whatever getLastLocation returns at command start.
     */
    private LocationProvider locationProvider;
    /**
     * Used inside doWork, so it is called on the AsyncTask background thread.
     */
    private ServerApiSerializer serverApiSerializer;
    /**
     * Used by parseDefaults and by the payload parsing in each doWork, also on the background
     * thread.
     */
    private ServerResponseDeserializer serverResponseDeserializer;
    /**
     * Every request goes through sendRequest on the background thread; an exception from it is
     * caught in doInBackground and ends up in response.exception rather than propagating.
     */
    private Connector connector;
    /**
     * The command in progress, or null when idle; inProgress is exactly task != null.
     */
    private Task<? extends Response> task;
    /**
     * Listener of the current command. cancel sets it to null so a cancelled command reports
     * nothing, and onPostExecute clears it after copying it to a local.
     */
    private CommandListener commandListener;

    /**
     * No command runs until a command method calls executeTask, so task and commandListener start
     * as null and inProgress is false.
     */
    public Commander(
            SettingsManager settingsManager,
            LocationProvider locationProvider,
            Connector connector,
            ServerApiSerializer serverApiSerializer,
            ServerResponseDeserializer serverResponseDeserializer
    ) {
        this.settingsManager = settingsManager;
        this.locationProvider = locationProvider;
        this.connector = connector;
        this.serverApiSerializer = serverApiSerializer;
        this.serverResponseDeserializer = serverResponseDeserializer;
    }


    /**
     * True only while a command is in progress and it was given a non-null, non-empty progress
     * message; after finish or cancel task is null, so this returns false.
     */
    public boolean hasMessage() {
        return task != null && (task.message != null && !task.message.isEmpty());
    }

    /**
     * May return null or an empty string even while a command runs; hasMessage is the check for
     * whether there is text worth showing.
     */
    public String getMessage()
    {
        return task != null ? task.message : null;
    }

    /**
     * Does nothing when idle. Otherwise the listener is dropped first, so no callback is delivered
     * for this command; then AsyncTask is asked to cancel with interruption and the task is
     * forgotten. AsyncTask does not call onPostExecute for a cancelled task, so the response built
     * so far is discarded.
     */
    public void cancel() {
        if (!inProgress()) {
            return;
        }
        commandListener = null;
        // cancel(true) may interrupt the background thread while Connector is waiting; any
        // exception that raises is caught in doInBackground and never reaches a listener.
        task.cancel(true);
        task = null;
    }

    /**
     * One server command, where T is the response class created by reflection before the
     * background work starts. Subclasses implement only doWork; the base class creates the
     * response, captures errors, checks for the EMPTY state and notifies the listener. As an inner
     * class it reads and clears the enclosing Commander's task and commandListener.
     */
    private abstract class Task<T extends Response> extends AsyncTask<Object, Void, Void> {
        /**
         * Captured in onPreExecute, before the background step, so doWork sees values fixed at
         * command start.
         */
        protected Settings settings;
        protected Location location;
        /**
         * Progress text passed to commandStarted and exposed through getMessage and hasMessage.
         */
        protected String message;
        /**
         * Needs an accessible no-argument constructor, because onPreExecute calls newInstance on
         * it.
         */
        private Class<T> clazz;
        /**
         * Created in onPreExecute, filled by doWork in the background and handed to the listener
         * in onPostExecute; AsyncTask's ordering of these callbacks makes the background writes
         * visible on the UI thread.
         */
        protected T response;

        Task(String message, Class<T> clazz) {
            this.message = message;
            this.clazz = clazz;
        }

        /**
         * Runs on the background thread and may throw anything; doInBackground stores the error in
         * response.exception instead of letting it escape.
         */
        protected abstract void doWork() throws Exception;

        /**
         * Fills the three fields that every command response shares from the raw reply. Most list
         * commands check response.driverState afterwards and parse their own payload only when it
         * is null.
         */
        protected void parseDefaults(String responseFromServer) {
            response.driverState = serverResponseDeserializer.parseState(responseFromServer);
            response.taximeterParams = serverResponseDeserializer.parseTaximeterParams(responseFromServer);
            response.rangeCoefficientsSet = serverResponseDeserializer.parseRangeCoefficientsSet(responseFromServer);
        }

        @Override
        protected void onPreExecute() {
            settings = settingsManager.getSettings();
            location = locationProvider.getLastLocation();
            try {
                // A class without an accessible no-argument constructor fails here with an
                // IllegalStateException naming the class, before any listener is told the command
                // started.
                response = clazz.newInstance();
            } catch (Exception e) {
                // такого не может быть
                throw new IllegalStateException(String.format("Unable to create instance class of %s", clazz.getName()));
            }
            // The listener hears commandStarted only after the response object exists.
            notifyStarted();
        }

        @Override
        protected Void doInBackground(Object... ignore) {
            // Catching Throwable, not only Exception, means even Errors thrown by doWork end up in
            // response.exception, and the command still completes through onPostExecute.
            try {
                doWork();
            } catch (Throwable e) {
                Log42.e("Ошибка при выполнении команды в фоне", e);
                response.exception = e;
            }
            // состояние 999 означает ошибку выполнения команды на сервере
            if (response.hasState() && response.getDriverState().getState() == DriverState.EMPTY) {
                response.driverState = null;
                response.exception =
                        new IllegalStateException("Не удалось выполнить команду. Попробуйте еще раз.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void ignore) {
            // AsyncTask calls this on the UI thread only if the task was not cancelled. The
            // Commander is reset to idle before notifying, so a listener that starts a new command
            // from commandFinished does not have its new task and listener wiped by this cleanup.
            Response response = this.response; // зафиксировали response
            CommandListener commandListener = Commander.this.commandListener; // сделали так, чтоб listener не мог стать null
            Commander.this.task = null;
            Commander.this.commandListener = null;
            // The cast is unchecked; it holds because response was created from clazz, which is a
            // Class<T>.
            notifyFinished((T) response, commandListener);
        }


        /**
         * Reads the Commander's fields rather than this task's own values. It returns quietly when
         * there is no listener or no command in progress, and it passes Commander.task's message,
         * which during onPreExecute is this task's own. A listener exception is logged and does
         * not stop the command.
         */
        private void notifyStarted() {
            if (commandListener == null) {
                return;
            }
            if (!inProgress()) {
                return; // команда уже отменена
            }
            try {
                commandListener.commandStarted(task.message);
            } catch (Exception e) {
                Log42.e("Ошибка нотификатора запуска команды", e);
            }
        }


        /**
         * Takes the listener as a parameter because onPostExecute has already cleared the
         * Commander field. A null listener, as when the command was started with a null callback,
         * drops the response. Exceptions from commandFinished are logged and swallowed, so the
         * Commander stays idle and usable.
         */
        private void notifyFinished(T response, CommandListener commandListener) {
            if (commandListener == null) {
                return;
            }
            try {
                commandListener.commandFinished(response);
            } catch (Exception e) {
                Log42.e("Ошибка нотификатора остановки команды", e);
                // просто не обрабатываем
            }
        }
    }

    /*** МЕТОДЫ, ВЫПОЛНЯЮЩИЕ КОМАНДЫ **/

    public void getState(
            final DriverState driverState, final TripInfo tripInfo, String progressMessage, CommandListener callback
    ) {
        // The parameters are final so the anonymous Task can capture them for doWork on the
        // background thread. The caller's driver state and trip info go into the request; the
        // reply is read only through parseDefaults, with the short timeout.
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeGetState(driverState, tripInfo);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Sends only the promised arrival time. The returned Response carries the shared fields from
     * parseDefaults, or an exception on failure.
     */
    public void acceptOrder(final int arriveTime, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeAcceptOrder(arriveTime);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Same request-and-parseDefaults shape as acceptOrder, with a single int id as its argument;
     * no payload beyond the shared fields is read.
     */
    public void applyDriverComissionPeriods(final int driverComissionPeriodId, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeApplyDriverComissionPeriods(driverComissionPeriodId);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * The bonus sum is passed on as given; no range check is done here.
     */
    public void bonusesToBill(final int bonusesSum, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeBonusesToBill(bonusesSum);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Takes no argument; getPriorityBuyParams is the separate command that reads
     * priorityBuyParams.
     */
    public void buyPriority(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeBuyPriority();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Uses the serializer's add-driver-client-request message; only the shared fields are parsed
     * from the reply.
     */
    public void callClient(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeAddDriverClientRequest();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Counterpart of sos; both send an argument-free request and read only the shared fields.
     */
    public void cancelSos(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeCancelSos();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }


    /**
     * autoClose is never sent to the server.
     */
    public void clearDirection(final boolean autoClose, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<ClearDirectionResponse>(progressMessage, ClearDirectionResponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeClearDirection();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                        // The flag is stored after parsing, so the listener gets back the value
                        // the caller passed in, even when parseDefaults filled a state.
                        response.autoClose = autoClose;
                    }
                },
                callback
        );
    }

    /**
     * stateId goes into the request; the state the server reports comes back through parseDefaults
     * in response.driverState.
     */
    public void driverOn(final int stateId, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeDriverOn(stateId);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Argument-free request; the resulting state is read from the reply by parseDefaults.
     */
    public void driverOff(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeDriverOff();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * requestId and remarks go into one request; remarks is passed on as is.
     */
    public void driverRequest(final int requestId, final String remarks, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeAddDriverRequest(requestId, remarks);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * The caller supplies the final price, mode, distance and the two time values. The method does
     * no arithmetic on them and passes them straight to the serializer in this order.
     */
    public void endOrder(
            final int orderId,
            final int state,
            final int price,
            final int mode,
            final double distance,
            final int standSeconds,
            final int orderSeconds,
            String progressMessage,
            CommandListener callback
    ) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeEndOrder(
                                orderId,
                                state,
                                price,
                                mode,
                                distance,
                                standSeconds,
                                orderSeconds
                        );
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * The order list is parsed only when parseDefaults found no driver state in the reply. A reply
     * that carries a state leaves orders untouched, and the listener then has to act on
     * driverState. Uses the long timeout, unlike the other order lists.
     */
    public void getAdvOrders(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<DistributedOrdersListReponse>(progressMessage, DistributedOrdersListReponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrieveAdvDistributedCalls();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null) {
                            response.orders = serverResponseDeserializer.parseDistributedCalls(responseFromServer);
                        }
                    }
                },
                callback
        );
    }

    /**
     * Announcements are parsed into notifications only when the reply carries no driver state.
     */
    public void getAnnouncements(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<NotificationsResponse>(progressMessage, NotificationsResponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrieveAnnouncements();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null) {
                            response.notifications = serverResponseDeserializer.parseAnnouncements(responseFromServer);
                        }
                    }
                },
                callback
        );
    }

    /**
     * Uses the same parser, parseAnnouncements, and the same response type as getAnnouncements;
     * only the request differs.
     */
    public void getSoundNotifications(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<NotificationsResponse>(progressMessage, NotificationsResponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrieveSoundNotifications();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null) {
                            response.notifications = serverResponseDeserializer.parseAnnouncements(responseFromServer);
                        }
                    }
                },
                callback
        );
    }

    /**
     * Counts come back as a common list in classifier, parsed only when the reply has no driver
     * state; uses the short timeout.
     */
    public void getCarCounts(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<SimpleClassifierResponse>(progressMessage, SimpleClassifierResponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrieveCounts();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null) {
                            response.classifier = serverResponseDeserializer.parseCommonList(responseFromServer);
                        }
                    }
                },
                callback
        );
    }

    /**
     * Same handling as getAdvOrders but with the short timeout.
     */
    public void getForOrders(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<DistributedOrdersListReponse>(progressMessage, DistributedOrdersListReponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrieveForDistributedCalls();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null) {
                            response.orders = serverResponseDeserializer.parseDistributedCalls(responseFromServer);
                        }
                    }
                },
                callback
        );
    }

    /**
     * Same handling as getForOrders; only the serialized request differs.
     */
    public void getNearOrders(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<DistributedOrdersListReponse>(progressMessage, DistributedOrdersListReponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrieveNearDistributedCalls();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null) {
                            response.orders = serverResponseDeserializer.parseDistributedCalls(responseFromServer);
                        }
                    }
                },
                callback
        );
    }

    /**
     * placeId selects the place whose orders are requested; the list is parsed only when the reply
     * has no driver state.
     */
    public void getOrders(final int placeId, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<DistributedOrdersListReponse>(progressMessage, DistributedOrdersListReponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrieveDistributedCalls(placeId);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null) {
                            response.orders = serverResponseDeserializer.parseDistributedCalls(responseFromServer);
                        }
                    }
                },
                callback
        );
    }

    /**
     * Reuses parseDistributedCalls for the next-orders reply, so it fills the same orders field as
     * the other order lists.
     */
    public void getNextOrders(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<DistributedOrdersListReponse>(progressMessage, DistributedOrdersListReponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrieveNextOrders();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null) {
                            response.orders = serverResponseDeserializer.parseDistributedCalls(responseFromServer);
                        }
                    }
                },
                callback
        );
    }

    /**
     * Same shape as getCarCounts, but with the long timeout.
     */
    public void getOtherSoses(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<SimpleClassifierResponse>(progressMessage, SimpleClassifierResponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrieve99();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null) {
                            response.classifier = serverResponseDeserializer.parseCommonList(responseFromServer);
                        }
                    }
                },
                callback
        );
    }

    /**
     * Skips parseDefaults, so the reply is parsed only for priorityBuyParams. The shared fields
     * stay as the freshly created response had them, and the EMPTY-state check in doInBackground
     * sees only those values.
     */
    public void getPriorityBuyParams(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<PriorityBuyParamsResponse>(progressMessage, PriorityBuyParamsResponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrievePriorityBuyParams();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        response.priorityBuyParams = serverResponseDeserializer.parsePriorityBuyParams(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Reserved orders use the long timeout; the list is parsed only without a driver state.
     */
    public void getReservedOrders(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<DistributedOrdersListReponse>(progressMessage, DistributedOrdersListReponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrieveReservedDistributedCalls();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null) {
                            response.orders = serverResponseDeserializer.parseDistributedCalls(responseFromServer);
                        }
                    }
                },
                callback
        );
    }

    /**
     * The reply is treated as plain text rather than passed to a deserializer.
     */
    public void getStatistics(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<StatisticsResponse>(progressMessage, StatisticsResponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrieveStatistics();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null && responseFromServer != null && !responseFromServer.isEmpty()) {
                            // split takes a regex, so the pipe is escaped. For example, "a|b|c"
                            // gives three items, and "a|b|" gives two, because split drops
                            // trailing empty strings. A null or empty reply is skipped and leaves
                            // items untouched.
                            response.items = responseFromServer.split("\\|");
                        }
                    }
                },
                callback
        );
    }

    public void getStateAndClassifiers(
            final String deviceToken, String progressMessage, CommandListener callback
    ) {
        // Start-up command. It first reads the state with the device token. Only if that state
        // exists and canWork is true does it synchronise time and download the reference lists;
        // otherwise the response holds just the shared fields. Any failed step throws out of
        // doWork, so the later lists stay unfilled and response.exception is set.
        executeTask(
                new Task<GetStateAndClassifiersResponse>(progressMessage, GetStateAndClassifiersResponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrieveInitialState(deviceToken);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                        parseDefaults(responseFromServer);
                        if (response.driverState != null && response.driverState.canWork()) {
                            // кусочек кода для синхронизации времени
                            TimeShift timeShift = new TimeShift();
                            // First round trip: A is stamped with local time just before sending.
                            // The server's reply is parsed into a new TimeShift, which then gets B
                            // stamped with local time right after it arrived.
                            timeShift.setA(System.currentTimeMillis());

                            data = serverApiSerializer.serializeTimeShiftExchange(timeShift);
                            responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                            timeShift = serverResponseDeserializer.parseTimeShift(responseFromServer);
                            timeShift.setB(System.currentTimeMillis());

                            // Second round trip sends the TimeShift carrying both stamps; what
                            // comes back must report inited, or the command fails.
                            data = serverApiSerializer.serializeTimeShiftExchange(timeShift);
                            responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                            timeShift = serverResponseDeserializer.parseTimeShift(responseFromServer);
                            // An uninitialised result is fatal: the exception ends doWork, so the
                            // shift is not applied and none of the lists below are loaded.
                            if (!timeShift.inited()) {
                                throw new IllegalStateException("Не удалось выполнить синхронизацию времени с сервером. Работа приложения невозможна");
                            }

                            // Applied before the remaining requests, so the shift is already in
                            // effect while they run.
                            TimeUtils.applyTimeShift(timeShift.getShift());

                            // основной код загрузки данных с сервера
                            data = serverApiSerializer.serializeRetrieveOrderPriceAddonsRef();
                            responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                            response.orderPriceAddons = serverResponseDeserializer.parseOrderPriceAddons(responseFromServer);

                            // Addon prices are fetched by their own request and parsed by their
                            // own parser, separately from the addon reference list.
                            data = serverApiSerializer.serializeRetrieveOrderPriceAddonsPrices();
                            responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                            response.orderPriceAddonsPrices = serverResponseDeserializer.parseOrderPriceAddonsPrices(responseFromServer);

                            data = serverApiSerializer.serializeRetrieveOrderPriceAddonsRef();
                            responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                            response.orderPriceAddons = serverResponseDeserializer.parseOrderPriceAddons(responseFromServer);

                            // Places, driver requests, car types, car classes and cargo types all
                            // go through parseCommonList; navigation methods and the price addons
                            // have dedicated parsers.
                            data = serverApiSerializer.serializeRetrievePlaces();
                            responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                            response.places = serverResponseDeserializer.parseCommonList(responseFromServer);

                            data = serverApiSerializer.serializeRetrieveDriverRequests();
                            responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                            response.requests = serverResponseDeserializer.parseCommonList(responseFromServer);

                            data = serverApiSerializer.serializeRetrieveNavigationMethods();
                            responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                            response.navigationMethods = serverResponseDeserializer.parseNavigationMethods(responseFromServer);

                            data = serverApiSerializer.serializeRetrieveCarTypes();
                            responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                            response.carTypes = serverResponseDeserializer.parseCommonList(responseFromServer);

                            data = serverApiSerializer.serializeRetrieveCarClasses();
                            responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                            response.carClasses = serverResponseDeserializer.parseCommonList(responseFromServer);

                            data = serverApiSerializer.serializeRetrieveCargoTypes();
                            responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                            response.cargoTypes = serverResponseDeserializer.parseCommonList(responseFromServer);
                        }
                    }
                },
                callback
        );
    }

    /**
     * Periods are parsed only when the reply has no driver state.
     */
    public void listDriverPeriods(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<DriverComissionPeriodsResponse>(progressMessage, DriverComissionPeriodsResponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrieveDriverComissionPeriods();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null) {
                            response.driverComissionPeriods = serverResponseDeserializer.parseDriverComissionPeriods(responseFromServer);
                        }
                    }
                },
                callback
        );
    }

    /**
     * Unlike the other methods, progressMessage comes first here. mobileDeviceState is serialized
     * into the confirmation request.
     */
    public void notifyOrderAccepted(String progressMessage, final MobileDeviceState mobileDeviceState, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeApplicationConfirmOrder(mobileDeviceState);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * rejectId goes into the request; the RejectOrderResponse gets only the shared fields here.
     */
    public void rejectOrder(final int rejectId, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<RejectOrderResponse>(progressMessage, RejectOrderResponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRejectOrder(rejectId);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Argument-free request; only the shared fields are read back.
     */
    public void resetFixedPrice(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeResetFixedPrice();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Like getPriorityBuyParams, it skips parseDefaults and reads only acquiringBindings.
     */
    public void retrieveAcquiringBindings(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<AcquiringBindingsResponse>(progressMessage, AcquiringBindingsResponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRetrieveAcquiringBindings();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        response.acquiringBindings = serverResponseDeserializer.parseAcquiringBindings(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * The array itself is not copied here and is read on the background thread, so the caller must
     * not change it until the command finishes.
     */
    public void sendDriverPhoto(final byte[] photoData, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeSendDriverPhoto(photoData);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Sends four photos in one request with the extra-long timeout, the only command that uses it;
     * the arrays are captured without copying.
     */
    public void sendDriverPhotos(
            final byte[] frontPhoto,
            final byte[] backPhoto,
            final byte[] driverSidePhoto,
            final byte[] passengerSidePhoto,
            String progressMessage,
            CommandListener callback
    ) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeSendDriverPhotos(frontPhoto, backPhoto, driverSidePhoto, passengerSidePhoto);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_EXTRA_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Only town, street and house are taken from the Direction. A null direction makes getTown
     * throw inside doWork, and that exception ends up in response.exception.
     */
    public void setDirection(final Direction direction, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeSetDirection(direction.getTown(), direction.getStreet(), direction.getHouse());
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Takes the same stateId argument as driverOn but uses the set-driver-state message.
     */
    public void setDriverState(final int stateId, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeSetDriverState(stateId);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }


    /**
     * The id array is captured without a copy and read on the background thread.
     */
    public void setOrderPriceAddons(final int[] ids, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeSetOrderPriceAddons(ids);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Argument-free request; the reply is read only through parseDefaults.
     */
    public void sos(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeSos();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    public void startAcquiringPayment(
            final String bindingId, final double orderSum, String progressMessage, CommandListener callback
    ) {
        // The payload is parsed whether or not parseDefaults found a driver state.
        executeTask(
                new Task<AcquiringPaymentStartInfoResponse>(progressMessage, AcquiringPaymentStartInfoResponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeStartAcquiringPayment(bindingId, orderSum);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                        response.acquiringPaymentStartInfo = serverResponseDeserializer.parseAcquiringPaymentStartInfo(responseFromServer);
                        if (response.acquiringPaymentStartInfo != null) {
                            // The parsed info is rebuilt so that it carries the caller's bindingId
                            // and orderSum together with the redirect URL, PaReq, term URL and MD
                            // from the server; a null parse result stays null.
                            response.acquiringPaymentStartInfo = new AcquiringPaymentStartInfo(
                                    bindingId,
                                    orderSum,
                                    response.acquiringPaymentStartInfo.getRedirectUrl(),
                                    response.acquiringPaymentStartInfo.getPaReq(),
                                    response.acquiringPaymentStartInfo.getTermUrl(),
                                    response.acquiringPaymentStartInfo.getMd()
                            );
                        }
                    }
                },
                callback
        );
    }

    /**
     * Takes a specific order by id together with an arrival time, whereas acceptOrder sends only
     * the arrival time.
     */
    public void takeOrder(final int orderId, final int arriveTime, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeTakeOrder(orderId, arriveTime);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Same arguments as takeOrder. The reply lands in a CancelReservedOrderResponse, with only the
     * shared fields filled here.
     */
    public void cancelReserveOrder(final int orderId, final int arriveTime, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<CancelReservedOrderResponse>(progressMessage, CancelReservedOrderResponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeCancelReserveOrder(orderId, arriveTime);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * The recipient is identified by callName; bonusSum is passed on unchecked.
     */
    public void transferBonus(final String callName, final int bonusSum, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeTransferBonus(callName, bonusSum);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Same shape as transferBonus, using the money-transfer message; sum is not checked here.
     */
    public void transferMoney(final String callName, final int sum, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeTransferMoney(callName, sum);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * orderState is sent as given; the resulting state is read back through parseDefaults.
     */
    public void setOrderState(final int orderState, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeSetOrderState(orderState);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Distance is parsed only when the reply carries no driver state.
     */
    public void getReturningDistance(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<DistanceResponse>(progressMessage, DistanceResponse.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeGetReturningDistance();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_LONG);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null) {
                            response.distance = serverResponseDeserializer.parseDistance(responseFromServer);
                        }
                    }
                },
                callback
        );
    }

    public void getCargoRatingInfo(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<CargoRatingResponse>(progressMessage, CargoRatingResponse.class) {
                    // Two requests in a row. Each reply goes through parseDefaults, so the shared
                    // fields end up coming from the second reply, and each payload is parsed only
                    // if its own reply had no driver state.
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeGetCargoRatingLevelInfos();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null) {
                            response.ratingLevelInfos = serverResponseDeserializer.parseCargoRatingLevelInfos(responseFromServer);
                        }
                        // Sent even when the first reply carried a state. ratingLevelInfos from
                        // the first reply stays set even if this second reply carries a state.
                        data = serverApiSerializer.serializeGetCargoDriverRatingInfo();
                        responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                        parseDefaults(responseFromServer);
                        if (response.driverState == null) {
                            response.driverRatingInfo = serverResponseDeserializer.parseCargoDriverRatingInfo(responseFromServer);
                        }
                    }
                },
                callback
        );
    }

    /**
     * callName identifies whose password to restore; uses the short timeout, and only the shared
     * fields are read back.
     */
    public void requestPasswordRestore(final String callName, String progressMessage, CommandListener callback) {
        executeTask(
                new Task<Response>(progressMessage, Response.class) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRequestPasswordRestore(callName);
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * The reply lands in a RequestLastSuccessfulOrderReceiptResponse, with only the shared fields
     * filled by parseDefaults here.
     */
    public void requestLastSuccessfulOrderReceipt(String progressMessage, CommandListener callback) {
        executeTask(
                new Task<RequestLastSuccessfulOrderReceiptResponse>(
                        progressMessage, RequestLastSuccessfulOrderReceiptResponse.class
                ) {
                    protected void doWork() throws Exception {
                        String data = serverApiSerializer.serializeRequestLastSuccessfulOrderReceipt();
                        String responseFromServer = connector.sendRequest(data, DEFAULT_TIMEOUT_SHORT);
                        parseDefaults(responseFromServer);
                    }
                },
                callback
        );
    }

    /**
     * Starting a command always replaces the current one: a running task is cancelled first, which
     * also silences its listener. The task field is set before execute because onPreExecute runs
     * inside execute, and notifyStarted checks inProgress and reads task.message. AsyncTask allows
     * execute only once per instance, so every command method builds a new Task.
     */
    private void executeTask(Task<? extends Response> task, CommandListener callback) {
        if (inProgress()) {
            cancel();
        }
        this.task = task;
        commandListener = callback;
        task.execute();
    }

    /**
     * False after cancel and once onPostExecute has run. After cancel, the background thread of
     * the dropped task may still be running while this returns false.
     */
    public boolean inProgress() {
        return (task != null);
    }

    /**
     * Compares references. Passing null returns true whenever there is no current listener,
     * including when idle.
     */
    public boolean isCurrentCommandListener(CommandListener listener) {
        return (commandListener == listener);
    }
}
