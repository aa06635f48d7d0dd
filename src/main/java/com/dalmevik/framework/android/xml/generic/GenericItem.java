package com.dalmevik.framework.android.xml.generic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One item of a generic XML list: the text of each child element, by element name.
 */
public class GenericItem {

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    /**
     * Returns the text of the field key, or null if the item has no such field.
     */
    public String get(String key) {
        return fields.get(key);
    }

    void put(String key, String value) {
        fields.put(key, value);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
