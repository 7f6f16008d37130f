/*
 * Rebuilds a Notification from the JSON object that NotificationSerializerJSON writes, using the
 * same property names and date pattern. Dates are parsed with a per-thread formatter, and type and
 * subType are looked up by enum constant name, so the two classes must change together. Each
 * failure that is caught here is rethrown as JsonParseException carrying the offending raw value.
 */
package org.quavilia.taxi42.common.serialization.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.quavilia.taxi42.common.Notification;

/**
 * Notification JSON deserialization
 */
public class NotificationDeserializerJSON implements JsonDeserializer<Notification> {

    /**
     * One formatter per thread, since SimpleDateFormat keeps mutable parse state and one instance
     * shared between threads can give wrong results.
     */
    private static ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    @Override
    public Notification deserialize(JsonElement json, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // All of id, from, to, message, type and subType must be present; a date left out is
        // null. Only date and enum failures are rewrapped as JsonParseException.
        JsonObject jo = json.getAsJsonObject();
        SimpleDateFormat dt = dateTimeFormat.get();
        Date creationDate;
        try {
            // A missing key gives null rather than an error; the text must begin with a yyyy-MM-dd
            // HH:mm:ss value, which is read in the default time zone.
            creationDate = jo.has("creationDate") ? dt.parse(jo.get("creationDate").getAsString()) : null;
        } catch (ParseException e) {
            throw new JsonParseException(String.format("Unable to parse creationDate from value: %s", jo.get("creationDate")), e);
        }
        Date processDate;
        try {
            processDate = jo.has("processDate") ? dt.parse(jo.get("processDate").getAsString()) : null;
        } catch (ParseException e) {
            throw new JsonParseException(String.format("Unable to parse processDate from value: %s", jo.get("processDate")), e);
        }
        Notification.TYPE notificationType;
        try{
            // valueOf is case-sensitive; catching Exception covers both an unknown name
            // (IllegalArgumentException) and a missing key, where jo.get returns null.
            notificationType = Notification.TYPE.valueOf(jo.get("type").getAsString());
        }catch(Exception e){
            throw new JsonParseException(String.format("Unable to parse notification type from value: %s", jo.get("type")), e);
        }
        Notification.SUBTYPE notificationSubType;
        try{
            notificationSubType = Notification.SUBTYPE.valueOf(jo.get("subType").getAsString());
        }catch(Exception e){
            throw new JsonParseException(String.format("Unable to parse notification sub-type from value: %s", jo.get("subType")), e);
        }
        return new Notification(
                jo.get("id").getAsInt(),
                jo.get("from").getAsString(),
                jo.get("to").getAsString(),
                jo.get("message").getAsString(),
                creationDate,
                processDate,
                notificationType,
                notificationSubType,
                0);
    }
}
