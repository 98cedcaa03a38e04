/*
 * Serializable record of a named item with an optional salt and an integer size, converted to and
 * from JSON with the salt carried as a hex string.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;

import org.json.JSONObject;

final class ProtectionItem implements Serializable {
    private byte[] salt;
    private String name;
    private int size;

    /**
     * Used only by fromJson, which fills in the fields itself.
     */
    private ProtectionItem() {

    }

    /**
     * Returns null for null input or any parse failure, such as a missing "name" or a non-integer
     * "size", which getString and getInt report by throwing. A missing or JSON-null "salt" is
     * allowed and leaves salt null, so {"name":"a","size":32} yields an item without salt.
     */
    protected static ProtectionItem fromJson(JSONObject json) {
        if (json == null) {
            AppLogger.logError("ProtectionItem", "Failed to import protection item from null");
            return null;
        }
        try {
            ProtectionItem item = new ProtectionItem();
            if (json.has("salt") && !json.isNull("salt")) {
                item.salt = ByteUtils.hexToBytes(json.getString("salt"));
            } else {
                item.salt = null;
            }
            item.name = json.getString("name");
            item.size = json.getInt("size");
            return item;
        } catch (Exception ex) {
            AppLogger.logErrorException("ProtectionItem", "Failed to import protection item from " + json.toString(), ex);
            return null;
        }
    }

    protected ProtectionItem(String name, byte[] salt, int size) {
        this.name = name;
        this.salt = salt;
        this.size = size;
    }

    protected String getName() {
        return name;
    }

    protected void setSize(int size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected void setSalt(byte[] salt) {
        this.salt = salt;
    }

    protected byte[] getSalt() {
        return salt;
    }

    protected int getSize() {
        return size;
    }

    /**
     * Returns null instead of throwing if building the object fails; the error is logged.
     */
    protected JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("salt", ByteUtils.bytesToHexString(salt));
            json.put("name", name);
            json.put("size", size);
            return json;
        } catch (Exception ex) {
            AppLogger.logErrorException("ProtectionItem", "Caught exception while getting JSON for protection item", ex);
            return null;
        }
    }

    /**
     * Shows only whether a salt is present, never its bytes.
     */
    @Override
    public String toString() {
        return "_ProtectionItem{" +
                "name='" + name + '\'' +
                ", size=" + size +
                ", password saved: " + (salt != null) +
                '}';
    }
}
