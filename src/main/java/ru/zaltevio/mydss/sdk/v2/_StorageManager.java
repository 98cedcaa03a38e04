/*
 * Keeps the SDK's persistent data in one private SharedPreferences file: user records, key-pair
 * descriptions and protection items, each as a JSON array under its own preference key. Protection
 * items and key pairs are loaded once when the singleton is built and kept in memory. Each change
 * to them rewrites the whole array with a synchronous commit. User records are not cached: every
 * operation re-reads and parses the stored list with listUsers, changes that copy and writes the
 * full list back through saveUsers. The singleton is only usable when a Context existed at
 * construction, which isAvailable reports.
 */
package ru.zaltevio.mydss.sdk.v2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;

/**
 * Component providing access to private storage on user's device. Implemented using shared preferences.
 */

final class _StorageManager {

    private static final String TAG = "StorageManager";

    /**
     * Name of the SharedPreferences file opened in private mode; all four preference keys used
     * below live in it.
     */
    private static final String DSS_STORAGE_KEY_NAME = "ru.zaltevio.mydss.sdk.v2";

    /**
     * Built lazily by getInstance and dropped by clearInstance, so the next getInstance re-reads
     * everything from preferences.
     */
    private static _StorageManager instance;

    /**
     * False when no Context was available at construction; prefs and both lists are then null.
     */
    private final boolean available;
    private final SharedPreferences prefs;
    /**
     * In-memory copy of the array stored under DSSKeyProtection; every mutation is followed by
     * saveProtectionItems so storage mirrors this list.
     */
    private final List<ProtectionItem> protectionItems;
    /**
     * In-memory copy of the array stored under DSSKeyPairs, persisted by saveKeyPairs after each
     * change.
     */
    private final List<KeyInfo> keyPairs;

    /**
     * Takes its Context from _MyDssCore; with none, the manager stays unavailable instead of
     * throwing.
     */
    private _StorageManager() {
        Context context = _MyDssCore.getContext();
        if (context == null) {
            available = false;
            prefs = null;
            protectionItems = null;
            keyPairs = null;
        }
        else {
            available = true;
            prefs = context.getSharedPreferences(DSS_STORAGE_KEY_NAME, Context.MODE_PRIVATE);

            //check if SDK is launched for the first time
            boolean isSdkRunFirstTime = prefs.getBoolean("DSSFirstLaunch", true);
            AppLogger.logInfo(TAG, "SDK launched first time: " + isSdkRunFirstTime);

            // DSSFirstLaunch is absent on a fresh install and defaults to true, so the old
            // keystore key is deleted exactly once before the flag is written as false.
            if (isSdkRunFirstTime) {
                KeyStoreHelper.deleteOldKey();
                // The variable is reused to hold the commit result, which only feeds the log line
                // below.
                isSdkRunFirstTime = prefs.edit().putBoolean("DSSFirstLaunch", false).commit();
                AppLogger.logInfo(TAG, "Remembered first launch: " + isSdkRunFirstTime);
            }

            //restore protection items from storage
            protectionItems = new ArrayList<>();
            // A null string means the array was never written, which leaves the list empty rather
            // than failing.
            String protectionItemsJson = prefs.getString("DSSKeyProtection", null);
            if (protectionItemsJson == null) {
                AppLogger.logInfo(TAG, "There are no protection items created yet");
            }
            else {
                // The outer try covers a malformed array, leaving whatever was imported so far;
                // the inner try skips a single bad entry and keeps going.
                try {
                    JSONArray array = new JSONArray(protectionItemsJson);
                    int itemsCount = array.length();
                    AppLogger.logInfo(TAG, itemsCount + " protection items will be imported");
                    for (int i = 0; i < itemsCount; i++) {
                        try {
                            ProtectionItem protectionItem = ProtectionItem.fromJson(array.getJSONObject(i));
                            // Entries for which fromJson yields null are dropped silently, apart
                            // from the count check below.
                            if (protectionItem != null) {
                                protectionItems.add(protectionItem);
                            }
                        }
                        catch (Exception e) {
                            AppLogger.logErrorException(TAG, "Failed to import protection item", e);
                        }
                    }
                    // Logs true only when every entry survived, e.g. 5 stored items with one
                    // unreadable gives 4 == 5, which is false.
                    AppLogger.logInfo(TAG, "Imported all protection items: "
                            + (protectionItems.size() == itemsCount));
                }
                catch (Exception e) {
                    AppLogger.logErrorException(TAG, "Got exception while importing protection items, " +
                            "SDK may misbehave", e);
                }
            }

            //restore key pairs from storage
            keyPairs = new ArrayList<>();
            // Restored the same way as protection items: a missing string leaves an empty list,
            // and bad entries are skipped one by one.
            String keyPairsJson = prefs.getString("DSSKeyPairs", null);
            if (keyPairsJson == null) {
                AppLogger.logInfo(TAG, "There are no key pairs created yet");
            }
            else {
                try {
                    JSONArray array = new JSONArray(keyPairsJson);
                    int itemsCount = array.length();
                    AppLogger.logInfo(TAG, itemsCount + " key pairs will be imported");
                    for (int i = 0; i < itemsCount; i++) {
                        try {
                            KeyInfo keyInfo = KeyInfo.fromJson(array.getJSONObject(i));
                            if (keyInfo != null) {
                                keyPairs.add(keyInfo);
                            }
                        }
                        catch (Exception e) {
                            AppLogger.logErrorException(TAG, "Failed to import key pair", e);
                        }
                    }
                    AppLogger.logInfo(TAG, "Imported all key pairs: "
                            + (keyPairs.size() == itemsCount));
                }
                catch (Exception e) {
                    AppLogger.logErrorException(TAG, "Got exception while importing key pairs, " +
                            "SDK may misbehave", e);
                }
            }
        }
    }

    static void clearInstance() {
        instance = null;
    }

    /**
     * Serialises the given list and overwrites DSSKeysList with it. A user whose exportToJSON
     * returns null is left out, so saving 3 users where one fails stores 2 and logs the shortfall.
     * Returns the commit result, or false on any exception.
     */
    private boolean saveUsers(List<DSSUser> users) {
        try {
            int usersCount = users.size();
            AppLogger.logInfo(TAG, "Trying to save " + usersCount + " users");
            JSONArray usersJsonArray = new JSONArray();
            for (DSSUser user : users) {
                JSONObject json = user.exportToJSON();
                if (json != null) {
                    usersJsonArray.put(json);
                }
                else {
                    AppLogger.logError(TAG, "Failed to save " + user);
                }
            }
            if (usersJsonArray.length() < usersCount) {
                AppLogger.logError(TAG, "Only " + usersJsonArray.length() + " users will be saved");
            }
            // commit writes synchronously and reports success, which callers turn into their own
            // result or error code.
            return prefs.edit().putString("DSSKeysList", usersJsonArray.toString()).commit();
        }
        catch (Exception e) {
            AppLogger.logErrorException(TAG, "Failed to save users", e);
            return false;
        }
    }

    /**
     * Lazy creation with no locking; the first call fixes availability based on whether _MyDssCore
     * had a Context then.
     */
    static _StorageManager getInstance() {
        if (instance == null) {
            instance = new _StorageManager();
        }
        return instance;
    }

    /**
     * Rewrites the whole DSSKeyPairs array from the in-memory list; any exception from toJson or
     * the commit yields false.
     */
    private boolean saveKeyPairs() {
        try {
            AppLogger.logInfo(TAG, "Trying to save " + keyPairs.size() + " key pairs");
            JSONArray keyPairsJson = new JSONArray();
            for (KeyInfo keyInfo : keyPairs) {
                keyPairsJson.put(keyInfo.toJson());
            }
            return prefs.edit().putString("DSSKeyPairs", keyPairsJson.toString()).commit();
        }
        catch (Exception e) {
            AppLogger.logError(TAG, "Failed to save key pairs");
            return false;
        }
    }

    /**
     * Rewrites the whole DSSKeyProtection array from the in-memory list, returning the commit
     * result or false on an exception.
     */
    private boolean saveProtectionItems() {
        try {
            AppLogger.logInfo(TAG, "Trying to save " + protectionItems.size() + " protection items");
            JSONArray protectionItemsJson = new JSONArray();
            for (ProtectionItem item : protectionItems) {
                protectionItemsJson.put(item.toJson());
            }
            return prefs.edit().putString("DSSKeyProtection", protectionItemsJson.toString()).commit();
        }
        catch (Exception e) {
            AppLogger.logError(TAG, "Failed to save protection items");
            return false;
        }
    }

    /**
     * Validates, exports and hardware-encrypts the user's symmetric keys, then either appends a
     * new record with a fresh ID or replaces the record whose recordId matches. The checks run
     * before any key work, and the name is set before export, so a rejected call leaves the user
     * untouched. Returns DSSError with type 0 on success; storage write failures map to 6.
     */
    DSSError storeRecord(final DSSUser user, final String userName, final String password,
                         final boolean isUpdating) {

        AppLogger.logInfo(TAG, "storeRecord: " + user + ", only update = " + isUpdating);
        // Loaded before validation because the count limit, the duplicate-name check and ID
        // assignment all need the current records.
        List<DSSUser> users = listUsers();

        //check that user has actually successfully initialized all keys and all credentials
        if (!user.isReadyToSign()) {
            return new DSSError(13);
        }

        //check password presence and compliance with the policy
        if(password == null || password.length() == 0){
            return new DSSError(4);
        }
        // The user's stored policy ordinal is turned into a policy and the password must satisfy
        // it.
        if(!_Password.isValid(password, _Password.policyFromOrdinal(user.getPasswordPolicy()))) {
            return new DSSError(12);
        }

        //if an existing user is being updated, there is no need to run these checks
        if (!isUpdating) {
            // At most 256 records: with 256 already stored, adding one more returns error 8.
            if (users.size() >= 256) {
                return new DSSError(8);
            }
            if ((userName == null) || userName.isEmpty()) {
                return new DSSError(3);
            }
            // Names must be unique by exact, case-sensitive comparison; updates skip this so a
            // record can keep its own name.
            for (DSSUser installedUser : users) {
                if (userName.equals(installedUser.name)) {
                    return new DSSError(7);
                }
            }
        }

        AppLogger.logDebug(TAG, "Required conditions have been checked, saving user");

        if (!isUpdating) {
            user.name = userName;
        }

        //export encrypted symmetric keys
        if (user.hmacHandle != 0) {
            // The conf key is exported under the user's password with type 1, and only when an
            // HMAC handle exists; any non-zero error type aborts the whole store.
            DSSError result = user.exportKey(password, 1);
            if (result.getType() != 0) {
                return result;
            }
            AppLogger.logDebug(TAG, "KConf exported successfully");
        }
        if (user.getHandleAuth() != 0) {
            // The auth key is exported with type 2 under a fixed string, so it does not depend on
            // the user's password.
            DSSError result = user.exportKey("KrB+DDJh,.),7R5V", 2);
            if (result.getType() != 0) {
                return result;
            }
            AppLogger.logDebug(TAG, "KAuth exported successfully");
        }

        // The checksums are saved after both exports and before hardware encryption replaces
        // keyConf and keyAuth.
        user.saveChecksum();
        AppLogger.logDebug(TAG, "KAuth checksum = " + user.checksumKeyAuth + "; " +
                "KConf checksum = " + user.checksumKeyConf);

        //encrypt exported keys with the hardware keystore
        user.keyConf = KeyStoreHelper.encrypt(user.keyConf);
        // A null from KeyStoreHelper.encrypt means hardware encryption failed, and the store
        // aborts with error 38 before anything is written.
        if (user.keyConf == null) {
            AppLogger.logError(TAG, "Hardware encryption failed for KConf");
            return new DSSError(38);
        }

        user.keyAuth = KeyStoreHelper.encrypt(user.keyAuth);
        if (user.keyAuth == null) {
            AppLogger.logError(TAG, "Hardware encryption failed for KAuth");
            return new DSSError(38);
        }

        AppLogger.logInfo(TAG, "Symmetric keys exported successfully");

        if (!isUpdating) {
            //search for the maximal assigned ID in storage, to assign it's max+1 to the new key
            int maxRecordIdInt = 0;
            // The new ID is the highest numeric ID plus one, e.g. stored IDs "1", "3" and "x" give
            // 4 once "x" fails to parse and is skipped; with no records the ID is 1.
            for (DSSUser dssUser : users) {
                try {
                    int recordId = Integer.parseInt(dssUser.recordId);
                    if (recordId > maxRecordIdInt) {
                        maxRecordIdInt = recordId;
                    }
                }
                catch (Exception ex) {
                    AppLogger.logError(TAG, "Failed to parse storage ID for user " + user.name);
                }
            }
            // IDs are kept as strings even though they are assigned and compared numerically here.
            user.recordId = "" + (maxRecordIdInt + 1);
            AppLogger.logInfo(TAG, "Assigned record ID " + user.recordId);

            //put updated user description in the storage
            users.add(user);
            return new DSSError(saveUsers(users) ? 0 : 6);
        }
        else {
            // Matching is by recordId; the stored copy absorbs the new values via update before
            // the full list is saved.
            for (DSSUser dssUser : users) {
                if (dssUser.recordId.equals(user.recordId)) {
                    AppLogger.logInfo(TAG, "Updating record with ID " + dssUser.recordId
                            + " and name " + dssUser.name);
                    dssUser.update(user);
                    return new DSSError(saveUsers(users) ? 0 : 6);
                }
            }
        }

        // Reached only in update mode when no stored record has the user's recordId.
        return new DSSError(9);
    }

    /**
     * Removes the first record whose recordId equals storageId and saves the rest. Returns false
     * for a null ID, no match, or a failed write.
     */
    boolean deleteRecord(String storageId) {

        AppLogger.logInfo(TAG, "Trying to delete record with storage ID " + storageId);
        if (storageId == null) {
            AppLogger.logWarn(TAG, "Storage ID is null, nothing to delete");
            return false;
        }
        List<DSSUser> users = listUsers();
        Iterator<DSSUser> iterator = users.iterator();
        while (iterator.hasNext()) {
            DSSUser user = iterator.next();
            if (storageId.equals(user.recordId)) {
                // Removal goes through the iterator so the list can change while it is being
                // walked.
                iterator.remove();
                boolean isDeleted = saveUsers(users);
                AppLogger.logInfo(TAG, "Deleted user with name " + user.name + ": " + isDeleted);
                return isDeleted;
            }
        }
        AppLogger.logWarn(TAG, "No users found in storage with such an ID, nothing to delete");
        return false;
    }

    /**
     * Renames the first protection item with the old name and persists; null or empty names and an
     * unknown old name return false without writing.
     */
    boolean changeProtectionItemKeyName(String oldKeyName, String newKeyName) {

        AppLogger.logInfo(TAG, "Changing key name from " + oldKeyName
                + " to " + newKeyName + " for protection item");
        if (oldKeyName == null || newKeyName == null || oldKeyName.isEmpty() || newKeyName.isEmpty()) {
            return false;
        }

        for (ProtectionItem protectionItem : protectionItems) {
            if (oldKeyName.equals(protectionItem.getName())) {
                protectionItem.setName(newKeyName);
                return saveProtectionItems();
            }
        }

        return false;
    }

    /**
     * Merges the user into the stored record with the same recordId and saves. A null recordId
     * counts as nothing to do and returns true, while an unknown ID returns false.
     */
    boolean updateRecord2(DSSUser user) {

        AppLogger.logVerbose(TAG, "updateRecord() for " + user);

        if (user.recordId == null) {
            AppLogger.logInfo(TAG, "Storage ID is null, nothing to update");
            return true;
        }

        List<DSSUser> users = listUsers();
        for (DSSUser dssUser : users) {
            if (dssUser.recordId.equals(user.recordId)) {
                AppLogger.logInfo(TAG, "Updating record with id " + user.recordId);
                dssUser.update(user);
                return saveUsers(users);
            }
        }

        AppLogger.logWarn(TAG, "User was not updated as there no record with id "
                + user.recordId);
        return false;
    }

    /**
     * Adds the key only if no equal KeyInfo is already held, but saves in either case, so storing
     * a duplicate just rewrites the same array.
     */
    boolean storeKeyPair(KeyInfo keyInfo) {
        if (!keyPairs.contains(keyInfo)) {
            keyPairs.add(keyInfo);
        }
        return saveKeyPairs();
    }

    /**
     * Replaces any item with the same name, removing at most one, then appends the new one. A
     * replaced item therefore moves to the end of the list.
     */
    boolean storeProtectionItem(ProtectionItem item) {
        Iterator<ProtectionItem> iterator = protectionItems.iterator();
        while (iterator.hasNext()) {
            ProtectionItem curItem = iterator.next();
            if(item.getName().equals(curItem.getName())) {
                AppLogger.logInfo(TAG, "Replacing protection item for " + item.getName());
                iterator.remove();
                break;
            }
        }
        protectionItems.add(item);

        return saveProtectionItems();
    }

    /**
     * Builds a new list of key pairs whose userId equals the given name; a null name or no match
     * gives an empty list.
     */
    List<KeyInfo> findKeyPairs(String userName) {
        List<KeyInfo> result = new ArrayList<>();
        if (userName == null) {
            return result;
        }
        for (KeyInfo keyInfo : keyPairs) {
            if (userName.equals(keyInfo.userId)) {
                result.add(keyInfo);
            }
        }
        return result;
    }

    /**
     * Removes the first key pair equal to the argument and saves. Returns false when none matches.
     */
    boolean deleteKeyPair(KeyInfo keyInfo) {
        Iterator<KeyInfo> iterator = keyPairs.iterator();
        while (iterator.hasNext()) {
            KeyInfo keyPair = iterator.next();
            if (keyPair.equals(keyInfo)) {
                // The stored container is also deleted through DSSKeysManagerNonQual unless the
                // keys come from rutokenNFC. That result is only logged and does not stop the
                // removal.
                if (!keyPair.keysSourceIdentifier.equals(KeysSourceIdentifier.rutokenNFC)) {
                    AppLogger.logInfo(TAG, "Deleted container with result: "
                            + DSSKeysManagerNonQual.deleteKeyPair(keyPair));
                }
                iterator.remove();
                return saveKeyPairs();
            }
        }
        return false;
    }

    /**
     * Linear lookup by exact name; a null name or no match returns null.
     */
    ProtectionItem getProtectionItem(String keyName) {
        if (keyName == null) {
            return null;
        }
        for (ProtectionItem item : protectionItems) {
            if (keyName.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Keeps every item and its name but clears salt and sets size to 0, then persists the whole
     * list once.
     */
    void invalidateProtectionItems() {

        AppLogger.logWarn(TAG, "Invalidating all protection items");

        // Guards the unavailable case, where the list was never created.
        if (protectionItems != null) {
            for (ProtectionItem item : protectionItems) {
                item.setSalt(null);
                item.setSize(0);
                AppLogger.logWarn(TAG, "Protection item " + item.getName() + " invalidated");
            }
            boolean result = saveProtectionItems();
            AppLogger.logInfo(TAG, "Saved invalidated protection items: " + result);
        }
    }

    /**
     * Finds the stored pair equal to the argument, copies its identifiers into that pair, and
     * saves. Returns false when no pair matches.
     */
    boolean updateKeyPair(KeyInfo keyInfo) {
        for (KeyInfo pair : keyPairs) {
            if (pair.equals(keyInfo)) {
                pair.copyIdentifiersFrom(keyInfo);
                return saveKeyPairs();
            }
        }
        return false;
    }

    /**
     * Callers need this before the other methods, since an unavailable manager has null prefs and
     * lists.
     */
    boolean isAvailable() {
        return available;
    }

    /**
     * Deletes the first item with this name from memory and storage. It returns true once an item
     * is found, and the save result is only logged.
     */
    boolean removeProtectionItem(String keyName) {

        AppLogger.logInfo(TAG, "Removing protection item for key " + keyName);
        if (keyName == null) {
            AppLogger.logInfo(TAG, "Key name is null, nothing to remove");
            return false;
        }

        Iterator<ProtectionItem> iterator = protectionItems.iterator();
        while (iterator.hasNext()) {
            ProtectionItem protectionItem = iterator.next();
            if (keyName.equals(protectionItem.getName())) {
                iterator.remove();
                boolean result = saveProtectionItems();
                AppLogger.logInfo(TAG, "Protection item removed: " + result);
                return true;
            }
        }

        AppLogger.logInfo(TAG, "Protection item not found, hence not removed");
        return false;
    }

    /**
     * Returns the cached list itself, not a copy, so changes by callers reach memory but are not
     * persisted until the next saveKeyPairs.
     */
    List<KeyInfo> getKeyPairs() {
        return keyPairs;
    }

    /**
     * Parses DSSKeysList into fresh DSSUser objects on every call. Records that importFromStorage
     * rejects are skipped. An exception stops parsing and returns the users read so far, which is
     * an empty list if the string itself is malformed.
     */
    List<DSSUser> listUsers() {

        List<DSSUser> users = new ArrayList<>();
        try {
            String usersListJson = prefs.getString("DSSKeysList", null);
            if (usersListJson == null) {
                AppLogger.logInfo(TAG, "No records found in storage");
            }
            else {
                JSONArray array = new JSONArray(usersListJson);
                int length = array.length();
                AppLogger.logInfo(TAG, "Found " + length + " records");
                for (int i = 0; i < length; i++) {
                    JSONObject userJson = array.getJSONObject(i);
                    DSSUser user = DSSUser.importFromStorage(userJson);
                    if (user == null) {
                        AppLogger.logError(TAG, "Failed to import a record from "
                                + userJson.toString());
                    }
                    else {
                        users.add(user);
                    }
                }
            }
        }
        catch (Exception ex) {
            AppLogger.logErrorException(TAG, "Failed to list users from storage", ex);
        }
        return users;
    }

    /**
     * Each constant carries its string key in the key field.
     */
    protected enum Fields {
        ACTIVATION_STATE_ORDINAL("key_activation_state"),
        AUTH_KEY_FLAGS("key_auth_keys_flag"),
        CHECKSUM_KEY_AUTH("key_checksum_key_auth"),
        CHECKSUM_KEY_CONF("key_checksum_key_hmac"),
        CODE_EXPIRATION_INTERVAL("code_expiration_interval"),
        CONFIRM_KEY_FLAGS("key_confirm_keys_flag"),
        DEVICE_TOKEN("key_devicetoken"),
        EXTERNAL_ID("key_external_id"),
        ID("_id"),
        IS_FINGERPRINT_SET("key_fingerprint_set"),
        IS_NONCE_REQUIRED("key_nonce_required"),
        KEY_ALIAS("key_alias"),
        KEY_AUTH("key_kauth"),
        KEY_CONF("key_hmac"),
        KEY_NAME("key_name"),
        KID("key_id"),
        MFM_SECURITY_TOKEN("key_security_token"),
        NOT_AFTER("key_not_after"),
        NOT_BEFORE("key_not_before"),
        PROFILE("key_profile"),
        QR_CODE("qr_code"),
        SERVICE_URL("key_url_interaction"),
        STATUS("key_status"),
        USER_ID("user_id"),
        USER_NAME("key_user_name"),
        UUID("key_uuid"),
        ENCRYPTED_FINGERPRINT("encrypted_fingerprint"),
        RAW_FINGERPRINT_LENGTH("encrypted_fingerprint_length"),
        WAS_RESTORED("was_restored"),
        PASSWORD_POLICY("password_policy"),
        WRONG_ATTEMPTS_COUNT("wrong_attempts_count"),
        LAST_WRONG_ATTEMPT_TIME("last_wrong_attempt_time"),
        LAST_PASSWORD_CHANGE("last_password_change");

        final String key;

        Fields(String key) {
            this.key = key;
        }
    }
}
