/*
 * Wraps an insertion-ordered string map: set trims and checks names, while get looks them up
 * exactly as given.
 */
package org.quavilia.taxi42.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class Message {

    private Map<String, String> properties = new LinkedHashMap<String, String>();

    public Message() {
    }

    public Message(Map<String, String> map) {
        if(map == null){
            return;
        }
        properties.putAll(map);
    }

    public String get(String name){
        return properties.get(name);
    }

    /**
     * Names are trimmed before storing, but get does not trim. So after set(" a ", v), get(" a ")
     * returns null while get("a") returns v. Values may be null.
     */
    public void set(String name, String value){
        if(name == null || name.trim().isEmpty()){
            throw new IllegalArgumentException("Property name cannot be null or empty string");
        }

        properties.put(name.trim(), value);
    }

    /**
     * Returns the field's own map, so changes made through it skip set's blank-name check and
     * trimming.
     */
    public Map<String, String> getProperties() {
        return properties;
    }
}
