/*
 * Keeps the current driver state in memory and persists it as Gson JSON under one storage key,
 * loading it lazily on first read.
 */
package org.quavilia.taxi42.mobile.driver;

import com.google.gson.Gson;

public class StateManager
{
    private Storage storage;
    private DriverState driverState;
    private static final String PREF_STATE = "last.state";

    public StateManager(Storage storage)
    {
        this.storage = storage;
    }

    public DriverState getDriverState()
    {
        if(driverState == null)
        {
            // A missing or empty value returns null and leaves the cache empty, so later calls
            // read storage again.
            String json = storage.getString(PREF_STATE, null);
            if(json == null || json.isEmpty())
            {
                return null;
            }

            Gson gson = new Gson();
            driverState = gson.fromJson(json, DriverState.class);
        }

        return driverState;
    }

    public void applyState(DriverState newState)
    {
        driverState = newState;
        Gson gson = new Gson();
        // A null state removes the key from storage, which is how close clears the saved state.
        storage.putString(PREF_STATE, newState != null ? gson.toJson(newState) : null);
    }

    public void close()
    {
        applyState(null);
    }

    /**
     * Checks only the in-memory cache, so it is false until getDriverState has loaded a state or
     * applyState has set one.
     */
    public boolean hasState()
    {
        return driverState != null;
    }
}
