/*
 * Turns a Notification into a flat JSON object: id, from, to and message as plain properties, the
 * two dates as yyyy-MM-dd HH:mm:ss text in the default time zone, and the two enums by constant
 * name. NotificationDeserializerJSON reads this exact shape back.
 */
package org.quavilia.taxi42.common.serialization.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.quavilia.taxi42.common.Notification;

/**
 * Notification JSON serialization
 */
public class NotificationSerializerJSON implements JsonSerializer<Notification> {

    /**
     * Per-thread formatter because SimpleDateFormat is not thread-safe; its pattern must stay
     * equal to the one in NotificationDeserializerJSON.
     */
    private static ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    @Override
    public JsonElement serialize(Notification notification, Type type, JsonSerializationContext jsonSerializationContext) {
        JsonObject result = new JsonObject();
        SimpleDateFormat dt = dateTimeFormat.get();
        Calendar cal = Calendar.getInstance();
        result.addProperty("id", notification.getId());
        result.addProperty("from", notification.getFrom());
        result.addProperty("to", notification.getTo());
        result.addProperty("message", notification.getMessage());
        // A null date is left out rather than written as JSON null.
        if (notification.getCreationDate() != null) {
            cal.setTime(notification.getCreationDate());
            result.addProperty("creationDate", dt.format(cal.getTime()));
        }
        if (notification.getProcessDate() != null) {
            cal.setTime(notification.getProcessDate());
            result.addProperty("processDate", dt.format(cal.getTime()));
        }
        // name() gives the exact constant text that the deserializer passes to valueOf, so
        // renaming a constant breaks reading JSON written earlier.
        result.addProperty("type", notification.getType().name());
        result.addProperty("subType", notification.getSubType().name());
        return result;
    }
}
