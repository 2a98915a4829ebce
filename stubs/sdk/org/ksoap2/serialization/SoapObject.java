/*
 * Stand-in for ksoap2, which no registry here serves: an element with named properties, each a
 * string (leaf text) or another SoapObject.
 */
package org.ksoap2.serialization;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public int getPropertyCount() {
        return values.size();
    }

    public void write(StringBuilder xml) {
        xml.append("<n0:").append(name).append(" xmlns:n0=\"").append(namespace).append("\">");
        for (int i = 0; i < names.size(); i++) {
            // Each value is written as escaped text from String.valueOf, so a nested SoapObject
            // becomes its toString text, unlike ksoap2, which writes it as nested elements.
            xml.append('<').append(names.get(i)).append('>')
                    .append(TextUtils.htmlEncode(String.valueOf(values.get(i))))
                    .append("</").append(names.get(i)).append('>');
        }
        xml.append("</n0:").append(name).append('>');
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (int i = 0; i < names.size(); i++) {
            text.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return text.append('}').toString();
    }
}
