/*
 * Keeps the driver's saved directions as a list that is stored in Storage as one JSON string under
 * "directions" and loaded lazily on first use. Each change edits the in-memory list and then
 * rewrites the whole list to storage.
 */
package org.quavilia.taxi42.mobile.driver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DirectionsManager {

	public static final String PREF_DIRECTIONS = "directions";

	private Storage storage;
	private List<Direction> directions;

	public DirectionsManager(Storage storage) {
		super();
		this.storage = storage;
	}

	/**
	 * Loads only once. A missing or empty stored string, or JSON that Gson parses to null, leaves
	 * an empty ArrayList, so callers after this point never see null.
	 */
	private void ensureDirections() {
		if (directions == null) {
			String directionsString = storage.getString(PREF_DIRECTIONS, null);
			if (directionsString != null && !"".equals(directionsString)) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<Direction>>() {
				}.getType();
				directions = gson.fromJson(directionsString, type);
			}
		}
		if (directions == null) {
			directions = new ArrayList<Direction>();
		}
	}

	public List<Direction> getDirections() {
		ensureDirections();
		return directions;
	}

	public void updateDirections() {
		Gson gson = new Gson();
		Type type = new TypeToken<List<Direction>>() {
		}.getType();
		storage.putString(PREF_DIRECTIONS, gson.toJson(directions, type));
	}

	public void addDirection(Direction direction) {
		ensureDirections();
		directions.add(direction);
		updateDirections();
	}

	public void removeDirection(Direction direction) {
		if (direction == null) {
			return;
		}
		ensureDirections();
		directions.remove(direction);
		updateDirections();
	}

	public void updateDirection(Direction direction, String town, String street,
			String house) {
		ensureDirections();
		// indexOf matches through Direction.equals. A direction that is not in the list changes
		// nothing and writes nothing to storage.
		int i = directions.indexOf(direction);
		if (i == -1) {
			return;
		}
		directions.get(i).setTown(town);
		directions.get(i).setHouse(house);
		directions.get(i).setStreet(street);
		updateDirections();
	}

}
