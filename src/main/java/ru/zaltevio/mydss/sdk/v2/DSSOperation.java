/*
 * Turns a server's JSON operation model into a DSSOperation through importFromAPI, and offers
 * deprecated Builders that fill the same fields directly. importFromAPI reads the top-level scalar
 * fields first, and a failure there marks the whole operation not ready. It then parses
 * description, parameters, documents, autoSignState and appSystemInfo, each inside its own guard.
 * Each document element is handed to DSSDocument.importFromAPI and kept only if that document
 * reports ready. The getters for documents and parameters replace a null field with an empty one.
 * DSSOperationDescription keeps its caption as raw JSON text and turns it into Caption pairs only
 * when parseCaption is called.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Includes information about this operation and its documents
 *
 * @see DSSDocument
 */
public final class DSSOperation extends KeyImportBase implements Serializable {

    /**
     * Время создания операции
     */
    protected long createdAt;
    /**
     * Время окончания подписи
     */
    protected long expiresAt;
    /**
     * Количество файлов на подпись в операции
     */
    protected int documentCount;
    /**
     * Массив документов на подпись в операции
     */
    protected DSSDocument[] documents;
    /**
     * Признак формирования подписи на клиентской стороне
     */
    protected boolean isClientSide;
    /**
     * Признак необходимости поддержки полных документов
     */
    protected boolean isFullDocRequired;
    /**
     * Идентификатор сертификата
     */
    protected String certificateId;
    /**
     * Состояние автоподписи
     */
    protected AutoSignState autoSignState;
    /**
     * Описание операции, возвращаемое сервером
     */
    protected DSSOperationDescription description;
    /**
     * Идентификатор подписываемой операции
     */
    protected String operationId;
    /**
     * Системная информация о заявке
     */
    protected AppSystemInfo appSystemInfo;
    /**
     * Дополнительные параметры операции
     */
    protected HashMap<String, String> parameters = new HashMap<>();

    /**
     * Instances start empty, with numbers at 0, flags false, references null and parameters an
     * empty map. They are filled either by importFromAPI on the same object or by Builder.build.
     */
    protected DSSOperation() {
    }

    /**
     * A new Builder is returned on each call. Builder's own constructor is package-private, so
     * code outside the package reaches it only through this method.
     */
    @Deprecated
    public static Builder builder() {
        return new Builder();
    }

    /**
     * @return системная информация о заявке
     */
    public AppSystemInfo getAppSystemInfo() {
        return appSystemInfo;
    }

    public AutoSignState getAutoSignState() {
        // Null when the JSON had no autoSignState, had null or an unrecognised value, or when the
        // object came from the Builder, which never sets this field.
        return autoSignState;
    }

    public String getCertificateId() {
        return certificateId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * @return описание операции
     */
    public DSSOperationDescription getDescription() {
        return description;
    }

    public int getDocumentCount() {
        // The count the server reported or the Builder was given, not the array size. Use
        // getDocuments().length for the documents actually held.
        return documentCount;
    }

    /**
     * documents stays null when the JSON had no documents array or the Builder was given none. In
     * that case an empty array is created once and returned from then on. The returned array is
     * the internal one, not a copy.
     */
    public DSSDocument[] getDocuments() {
        if (documents == null) {
            documents = new DSSDocument[0];
        }
        return documents;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public String getOperationId() {
        return operationId;
    }

    /**
     * @return дополнительные параметры операции
     */
    public HashMap<String, String> getParameters() {
        // The Builder can set parameters to null, in which case a fresh map is created once here.
        // The live map is returned, so changes made by callers show up in this object.
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        return parameters;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public boolean isFullDocRequired() {
        return isFullDocRequired;
    }

    @Override
    protected DSSOperation importFromAPI(String operationModelJson) {
        // Any exception not caught by an inner section lands in the outer catch, which sets ready
        // to false but still returns this. Callers must check ready rather than rely on the return
        // value.
        try {
            JSONObject json = new JSONObject(operationModelJson);
            // getString throws when transactionId is absent, so an operation without it is never
            // ready. Because this field is read first, nothing else is assigned in that case.
            operationId = json.getString("transactionId");
            createdAt = JsonFieldReader.getLongParam(json, "createdAt");
            expiresAt = JsonFieldReader.getLongParam(json, "expiresAt");
            documentCount = JsonFieldReader.getIntParam(json, "documentCount");
            isClientSide = JsonFieldReader.getBooleanParam(json, "isClientSide");
            isFullDocRequired = JsonFieldReader.getBooleanParam(json, "isFullDocRequired");
            certificateId = JsonFieldReader.getStringParam(json, "certificateId");

            // Each optional section has its own try. A bad description, parameter map, document
            // list, autoSignState or appSystemInfo is logged and skipped without failing the whole
            // operation.
            try {
                // An absent or JSON-null description leaves the field as it was, which is null on
                // a fresh object. autoSignState and appSystemInfo further down are instead reset
                // to null.
                if (json.has("description") && !json.isNull("description")) {
                    JSONObject obj = json.getJSONObject("description");
                    // parseFromJSON never returns null, so once this line runs, description is an
                    // object even if its inner fields failed to parse.
                    description = DSSOperationDescription.parseFromJSON(obj);
                }
            } catch (Exception e) {
                AppLogger.logWarnException("DSSOperation", "Failed to parse operation description", e);
            }

            try {
                if (json.has("parameters") && !json.isNull("parameters")) {
                    JSONObject obj = json.getJSONObject("parameters");
                    // If getString throws for one entry, the catch below ends the loop, and the
                    // entries already put in the map stay there.
                    Iterator<String> keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Entries are added to the existing map. Importing twice into the same
                        // object therefore keeps keys from the first import unless they are
                        // overwritten.
                        parameters.put(key, obj.getString(key));
                    }
                }
            }
            catch (Exception e) {
                AppLogger.logWarnException("DSSOperation", "Failed to parse operation parameters", e);
            }

            try {
                if (json.has("documents") && !json.isNull("documents")) {
                    // Any element that is not a JSON object makes getJSONObject throw. The catch
                    // then skips the whole documents section, not just that element.
                    JSONArray arr = json.getJSONArray("documents");
                    ArrayList<DSSDocument> docs = new ArrayList<>();
                    // Documents that fail their own import are dropped, so documents.length can be
                    // smaller than documentCount.
                    for (int i = 0; i < arr.length(); i++) {
                        String docJSON = arr.getJSONObject(i).toString();
                        // Each element is turned back into text because DSSDocument.importFromAPI
                        // takes a JSON string. A fresh DSSDocument is created for every element.
                        DSSDocument d = new DSSDocument().importFromAPI(docJSON);
                        // ready is set by the document's own import, so a document missing
                        // documentHash or snippetHash, or with bad hex, fails this check.
                        if (d.ready) {
                            docs.add(d);
                        }
                        else {
                            AppLogger.logWarn("DSSOperation", "Failed to import document from " + docJSON);
                        }
                    }
                    // documents is replaced only after the loop finishes. If an exception escapes
                    // mid-loop, the previous value stays.
                    documents = new DSSDocument[docs.size()];
                    // The target array is sized exactly to the list, so toArray fills it in place
                    // and no second array is allocated.
                    docs.toArray(documents);
                }
            } catch (Exception e) {
                AppLogger.logWarnException("DSSOperation", "Failed to parse documents", e);
            }

            try {
                if (json.has("autoSignState") && !json.isNull("autoSignState")) {
                    String autoSignStateValue = json.getString("autoSignState");
                    // Matching is case-insensitive, so "enabled" and "ENABLED" both give Enabled.
                    // An unknown value or a missing field gives null.
                    if (autoSignStateValue.equalsIgnoreCase(AutoSignState.Aware.name())) {
                        autoSignState = AutoSignState.Aware;
                    }
                    else if (autoSignStateValue.equalsIgnoreCase(AutoSignState.Enabled.name())) {
                        autoSignState = AutoSignState.Enabled;
                    }
                    else if (autoSignStateValue.equalsIgnoreCase(AutoSignState.Disabled.name())) {
                        autoSignState = AutoSignState.Disabled;
                    }
                    else {
                        AppLogger.logWarn("DSSOperation", "Unknown autoSignState: " + autoSignStateValue);
                        autoSignState = null;
                    }
                }
                else {
                    // Unlike description, a missing or null field clears autoSignState, so
                    // importing again without the field removes a value set earlier.
                    autoSignState = null;
                }
            } catch (JSONException e) {
                AppLogger.logWarnException("DSSOperation", "Failed to get autoSignState", e);
                autoSignState = null;
            }

            try {
                // Null or absent appSystemInfo resets the field to null, the same as
                // autoSignState.
                if (json.has("appSystemInfo") && !json.isNull("appSystemInfo")) {
                    JSONObject obj = json.getJSONObject("appSystemInfo");
                    // This can still be null even though the field is present, because
                    // parseFromJSON returns null when clientId is missing.
                    appSystemInfo = AppSystemInfo.parseFromJSON(obj);
                }
                else {
                    appSystemInfo = null;
                }
            } catch (JSONException e) {
                AppLogger.logWarnException("DSSOperation", "Failed to get appSystemInfo", e);
                appSystemInfo = null;
            }

            // ready is set after all sections have run, so it is true even when optional sections
            // were skipped.
            ready = true;
        } catch (Exception e) {
            AppLogger.logErrorException("DSSOperation", "Failed to import DSSOperation", e);
            // Fields assigned before the failure keep their new values, so a not-ready object can
            // hold partial data.
            ready = false;
        }
        return this;
    }

    /**
     * importFromAPI matches these names case-insensitively against the JSON text, so renaming a
     * constant changes which server values are recognised.
     */
    public enum AutoSignState {
        Aware,
        Enabled,
        Disabled
    }

    /**
     * Тип данных операции
     */
    public enum DSSOperationDataType {
        pdf,
        utf8,
        other
    }
    /**
     * Тип возвращаемой подписи транзакции
     */
    public enum SignatureType {
        GOST3410,
        CMS,
        CAdES
    }
    /**
     * Тип шифрования документов
     */
    public enum EncryptionType {
        CMS,
        XML
    }

    /**
     * Each field keeps its Java default until its setter is called. build can be called many
     * times, and each call creates a new operation from the current values.
     */
    @Deprecated
    public static final class Builder {
        protected String operationId;
        protected DSSOperationDescription description;
        protected long expiresAt;
        protected long createdAt;
        protected int documentCount;
        protected DSSDocument[] documents;
        protected boolean isClientSide;
        protected boolean isFullDocRequired;
        protected String certificateId;
        /**
         * This stays null unless parameters() is called. The built operation then has null
         * parameters until getParameters replaces them with an empty map.
         */
        protected HashMap<String, String> parameters;

        Builder() {
        }

        /**
         * References are copied as they are, so the documents array and parameters map are shared
         * with what the Builder was given. autoSignState and appSystemInfo stay null.
         */
        public DSSOperation build() {
            // build sets parameters directly, so the empty map created by the constructor is
            // replaced by whatever this Builder holds, even null.
            DSSOperation dssOperation = new DSSOperation();
            dssOperation.operationId = operationId;
            dssOperation.description = description;
            dssOperation.expiresAt = expiresAt;
            dssOperation.createdAt = createdAt;
            dssOperation.documentCount = documentCount;
            dssOperation.documents = documents;
            dssOperation.isClientSide = isClientSide;
            dssOperation.isFullDocRequired = isFullDocRequired;
            dssOperation.certificateId = certificateId;
            dssOperation.parameters = parameters;
            return dssOperation;
        }

        public Builder certificateId(String certificateId) {
            this.certificateId = certificateId;
            return this;
        }

        public Builder createdAt(long createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public Builder description(DSSOperationDescription description) {
            this.description = description;
            return this;
        }

        public Builder documentCount(int documentCount) {
            this.documentCount = documentCount;
            return this;
        }

        public Builder documents(DSSDocument[] documents) {
            this.documents = documents;
            return this;
        }

        public Builder expiresAt(long expiresAt) {
            this.expiresAt = expiresAt;
            return this;
        }

        public Builder isClientSide(boolean isClientSide) {
            this.isClientSide = isClientSide;
            return this;
        }

        public Builder isFullDocRequired(boolean isFullDocRequired) {
            this.isFullDocRequired = isFullDocRequired;
            return this;
        }

        public Builder operationId(String operationId) {
            this.operationId = operationId;
            return this;
        }

        public Builder parameters(HashMap<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }
    }

    /**
     * Immutable title/value pair produced by DSSOperationDescription.parseCaption.
     */
    protected static class Caption implements Serializable {
        private final String title;
        private final String value;

        protected Caption(String title, String value) {
            this.title = title;
            this.value = value;
        }

        protected String getTitle() {
            return title;
        }

        protected String getValue() {
            return value;
        }
    }

    /**
     * Системная информация о заявке: идентификатор клиента, заголовок и описание
     */
    public static class AppSystemInfo implements Serializable {
        /**
         * Plain holder filled only by parseFromJSON. All three fields stay null on an instance
         * that parse rejected, but such an instance is never returned.
         */
        private String clientId;
        private String title;
        private String description;

        /**
         * clientId is required. If it is missing, getString throws and the result is null rather
         * than a partly filled object.
         */
        protected static AppSystemInfo parseFromJSON(JSONObject json) {
            // A null input gives null without logging. The caller in importFromAPI never passes
            // null, because it checks has and isNull first.
            if (json == null) {
                return null;
            }
            AppSystemInfo appSystemInfo = new AppSystemInfo();
            try {
                // clientId is read with getString, so its absence throws. title and description go
                // through JsonFieldReader and are read only after clientId succeeds.
                appSystemInfo.clientId = json.getString("clientId");
                appSystemInfo.title = JsonFieldReader.getStringParam(json, "title");
                appSystemInfo.description = JsonFieldReader.getStringParam(json, "description");
            } catch (JSONException e) {
                AppLogger.logErrorException("DSSOperation", "Failed to parse description", e);
                return null;
            }
            return appSystemInfo;
        }

        public String getClientId() {
            return clientId;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * One document of an operation. It is filled from its own JSON object by importFromAPI, or by
     * the deprecated Builder, and its ready flag decides whether DSSOperation keeps it.
     */
    public static class DSSDocument extends KeyImportBase implements Serializable {
        protected String id;
        protected String documentInfo;
        protected String documentHash;
        protected String snippet;
        protected String snippetHash;
        protected long fileSize;
        protected boolean printableViewAvailable;
        protected boolean rawViewAvailable;
        protected boolean snippetViewAvailable;
        protected String documentPreSignedHash;
        /**
         * These byte arrays hold the decoded form of hex strings from the JSON. importFromAPI
         * produces them with ByteUtils.hexToBytes.
         */
        protected byte[] xmlEncryptedKey;
        protected String documentPreDataId;
        protected byte[] data;
        protected byte[] agreeKeyUkm;
        protected byte[] agreeKeyPublicKey;
        protected int agreeKeyVkoAlgId;

        /**
         * Made by DSSOperation.importFromAPI for each document element and by Builder.build. All
         * fields start at their Java defaults.
         */
        protected DSSDocument() {
        }

        /**
         * Two documents are equal when both their id and documentHash match. hashCode uses the
         * same two fields, so the two methods agree.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            // Comparing getClass rather than using instanceof means a subclass instance is never
            // equal to a plain DSSDocument, even with the same id and documentHash.
            if (o == null || getClass() != o.getClass())
                return false;
            DSSDocument that = (DSSDocument) o;
            return Objects.equals(id, that.id) && Objects.equals(documentHash, that.documentHash);
        }

        /**
         * importFromAPI never assigns data, so documents imported from JSON return null here. Only
         * the Builder sets it, and the array is returned without copying.
         */
        public byte[] getData() {
            return data;
        }

        public String getDocumentHash() {
            return documentHash;
        }

        public String getDocumentInfo() {
            return documentInfo;
        }

        public String getDocumentPreSignedHash() {
            return documentPreSignedHash;
        }

        public long getFileSize() {
            return fileSize;
        }

        public String getId() {
            return id;
        }

        public String getSnippet() {
            return snippet;
        }

        public String getSnippetHash() {
            return snippetHash;
        }

        @Override
        public int hashCode() {
            // Objects.hash accepts nulls, so documents whose id or documentHash is null still hash
            // without error.
            return Objects.hash(id, documentHash);
        }

        public boolean isPrintableViewAvailable() {
            return printableViewAvailable;
        }

        public boolean isRawViewAvailable() {
            return rawViewAvailable;
        }

        public boolean isSnippetViewAvailable() {
            return snippetViewAvailable;
        }

        /**
         * data and the encryption and key-agreement fields are left out of this text.
         */
        @Override
        public String toString() {
            return "DSSDocument{" +
                    "id='" + id + '\'' +
                    ", documentInfo='" + documentInfo + '\'' +
                    ", documentHash='" + documentHash + '\'' +
                    ", snippet='" + snippet + '\'' +
                    ", snippetHash='" + snippetHash + '\'' +
                    ", fileSize=" + fileSize +
                    ", isPrintableViewAvailable=" + printableViewAvailable +
                    ", isRawViewAvailable=" + rawViewAvailable +
                    ", isSnippetViewAvailable=" + snippetViewAvailable +
                    '}';
        }

        @Override
        protected DSSDocument importFromAPI(String documentModel) {
            try {
                JSONObject json = new JSONObject(documentModel);
                id = JsonFieldReader.getStringParam(json, "id");
                documentInfo = JsonFieldReader.getStringParam(json, "documentInfo");
                // documentHash and snippetHash are read with getString, so a document without
                // either one throws, is marked not ready and is dropped by the operation.
                documentHash = json.getString("documentHash");
                snippet = JsonFieldReader.getStringParam(json, "snippet");
                snippetHash = json.getString("snippetHash");
                fileSize = JsonFieldReader.getLongParam(json, "fileSize");
                printableViewAvailable = JsonFieldReader.getBooleanParam(json, "isPrintableViewAvailable");
                rawViewAvailable = JsonFieldReader.getBooleanParam(json, "isRawViewAvailable");
                snippetViewAvailable = JsonFieldReader.getBooleanParam(json, "isSnippetViewAvailable");
                documentPreSignedHash = JsonFieldReader.getStringParam(json, "documentPreSignedHash");
                // Any exception from hex decoding here or below is caught like a JSON error, so
                // bad hex also makes the document not ready.
                xmlEncryptedKey = ByteUtils.hexToBytes(JsonFieldReader.getStringParam(json, "xmlEncryptedKey"));
                documentPreDataId = JsonFieldReader.getStringParam(json, "documentPreDataId");
                agreeKeyUkm = ByteUtils.hexToBytes(JsonFieldReader.getStringParam(json, "agreeKeyUkm"));
                agreeKeyPublicKey = ByteUtils.hexToBytes(JsonFieldReader.getStringParam(json, "agreeKeyPublicKey"));
                // ready is set only after this last read, so it is true only when every field
                // above was read without an exception.
                agreeKeyVkoAlgId = JsonFieldReader.getIntParam(json, "agreeKeyVkoAlgId");
                ready = true;
            } catch (Exception e) {
                AppLogger.logErrorException("DSSOperation", "Failed to import DSSDocument", e);
                ready = false;
            }
            return this;
        }

        /**
         * This class declares no constructor, so the implicit public one lets any code create it.
         * It has no setters for the key-agreement fields, so built documents leave agreeKeyUkm and
         * agreeKeyPublicKey null and agreeKeyVkoAlgId 0.
         */
        @Deprecated
        public static final class Builder {
            String id;
            String documentInfo;
            String documentHash;
            String snippet;
            String snippetHash;
            long fileSize;
            boolean printableViewAvailable;
            boolean rawViewAvailable;
            boolean snippetViewAvailable;
            String documentPreSignedHash;
            byte[] xmlEncryptedKey;
            String documentPreDataId;
            byte[] data;

            /**
             * Arrays such as data and xmlEncryptedKey are assigned by reference, so the Builder
             * and the document share them. Unlike importFromAPI, build does not set ready.
             */
            public DSSDocument build() {
                DSSDocument dssDocument = new DSSDocument();
                dssDocument.id = id;
                dssDocument.documentInfo = documentInfo;
                dssDocument.documentHash = documentHash;
                dssDocument.snippet = snippet;
                dssDocument.snippetHash = snippetHash;
                dssDocument.fileSize = fileSize;
                dssDocument.printableViewAvailable = printableViewAvailable;
                dssDocument.rawViewAvailable = rawViewAvailable;
                dssDocument.snippetViewAvailable = snippetViewAvailable;
                dssDocument.documentPreSignedHash = documentPreSignedHash;
                dssDocument.xmlEncryptedKey = xmlEncryptedKey;
                dssDocument.documentPreDataId = documentPreDataId;
                dssDocument.data = data;
                return dssDocument;
            }

            /**
             * Only the Builder sets data, which getData later returns unchanged.
             */
            public Builder data(byte[] data) {
                this.data = data;
                return this;
            }

            public Builder documentHash(String documentHash) {
                this.documentHash = documentHash;
                return this;
            }

            public Builder documentInfo(String documentInfo) {
                this.documentInfo = documentInfo;
                return this;
            }

            public Builder fileSize(long fileSize) {
                this.fileSize = fileSize;
                return this;
            }

            public Builder id(String id) {
                this.id = id;
                return this;
            }

            public Builder printableViewAvailable(boolean printableViewAvailable) {
                this.printableViewAvailable = printableViewAvailable;
                return this;
            }

            public Builder rawViewAvailable(boolean rawViewAvailable) {
                this.rawViewAvailable = rawViewAvailable;
                return this;
            }

            public Builder snippet(String snippet) {
                this.snippet = snippet;
                return this;
            }

            public Builder snippetHash(String snippetHash) {
                this.snippetHash = snippetHash;
                return this;
            }

            public Builder snippetViewAvailable(boolean snippetViewAvailable) {
                this.snippetViewAvailable = snippetViewAvailable;
                return this;
            }
        }
    }

    /**
     * Holds a type, a caption and a description string from the server. The caption is kept as raw
     * JSON text and is read into pairs only by parseCaption.
     */
    public static class DSSOperationDescription implements Serializable {
        private String type;
        private String caption;
        private String description;

        /**
         * Private so that, apart from the deprecated constructor, instances come only from
         * parseFromJSON.
         */
        private DSSOperationDescription() {
        }

        @Deprecated
        public DSSOperationDescription(String type, String caption, String description) {
            this.type = type;
            this.caption = caption;
            this.description = description;
        }

        /**
         * Unlike AppSystemInfo.parseFromJSON, this always returns an object. On an exception, the
         * fields read so far are kept and the rest stay null.
         */
        protected static DSSOperationDescription parseFromJSON(JSONObject json) {
            DSSOperationDescription operationDescription = new DSSOperationDescription();
            try {
                // caption is read first, so if a later read throws, caption survives while type or
                // description may stay null.
                operationDescription.caption = JsonFieldReader.getStringParam(json, "caption");
                operationDescription.type = JsonFieldReader.getStringParam(json, "type");
                operationDescription.description = JsonFieldReader.getStringParam(json, "description");
            } catch (Exception e) {
                AppLogger.logErrorException("DSSOperation", "Failed to parse description", e);
            }
            return operationDescription;
        }

        public String getCaption() {
            return caption;
        }

        public String getDescription() {
            return description;
        }

        public String getType() {
            return type;
        }

        /**
         * caption is itself a JSON string holding a "keys" object of titles and a "values" object,
         * paired by key. For example, {"keys":{"a":"Sum"},"values":{"a":"100"}} yields one
         * Caption("Sum", "100").
         */
        protected List<Caption> parseCaption() {
            // A new list is built on every call, and nothing is cached, so the caption JSON is
            // parsed again each time.
            ArrayList<Caption> parsed = new ArrayList<>();
            // A null caption gives an empty list without logging, just as a caption that fails to
            // parse gives an empty list after a warning.
            if (caption == null) {
                return parsed;
            }
            try {
                JSONObject captionJson = new JSONObject(caption);
                // getJSONObject throws when keys or values is absent or is not an object, so the
                // catch returns the captions found so far, which is none at this point.
                JSONObject keysJson = captionJson.getJSONObject("keys");
                JSONObject valuesJson = captionJson.getJSONObject("values");
                // Only keys in keysJson are visited, so a key that appears only in valuesJson is
                // ignored. Pairs come out in the order this iterator gives them.
                Iterator<String> it = keysJson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String title = JsonFieldReader.getStringParam(keysJson, key);
                    String value = JsonFieldReader.getStringParam(valuesJson, key);
                    // A pair with a missing or empty title or value is skipped. A parse error
                    // keeps the captions collected before it.
                    if (title != null && value != null && !title.isEmpty() && !value.isEmpty()) {
                        parsed.add(new Caption(title, value));
                    }
                    else {
                        AppLogger.logWarn("DSSOperation", "Failed to parse key " + key + " in caption");
                    }
                }
            } catch (Exception e) {
                AppLogger.logWarnException("DSSOperation", "Caption was not parsed correctly", e);
            }
            return parsed;
        }
    }

}
