package app.codeless.config.db;

import org.json.JSONObject;

public final class ElementLocator {

    public String xpath;

    public String key;

    public ElementLocator() {

    }

    public String getXpath() {
        return xpath;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns true only when both key and xpath are empty; a null in either field throws, and that
     * is also reported as empty.
     */
    public boolean isEmpty() {
        try {
            return getKey().isEmpty() && getXpath().isEmpty();
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * Serialises as a JSON object; with a null field, put removes that key rather than storing a
     * null.
     */
    @Override
    public String toString() {
        final JSONObject jo = new JSONObject();
        try {
            jo.put("xpath", getXpath());
            jo.put("key", getKey());
        } catch (Throwable ignored) {
        }
        return jo.toString();
    }

}
