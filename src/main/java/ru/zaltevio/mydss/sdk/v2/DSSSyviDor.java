/*
 * Turns a JSON audit-history response into a page of audit records plus paging data: importFromAPI
 * reads totalCount and bookmark, then builds one AuditRecord per element of the records array.
 * Each AuditRecord constructor in turn builds a Parameters object from an optional parameters
 * object, and Parameters expands a nested array into DocumentInfo entries. Parsing errors at the
 * record, parameter or document level are logged and reduce what is collected rather than
 * aborting. The inherited ready flag tells the caller whether the top-level import succeeded. Both
 * importFromAPI and addRecordFromJson append to the same records list, which is never cleared.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ответ сервиса - история операций (записи журнала аудита).
 */
public final class DSSSyviDor extends KeyImportBase implements Serializable {

    /**
     * bookmark - закладка для получения следующей порции записей
     */
    protected int bookmark;
    /**
     * records - записи в журнале аудита
     */
    protected final List<AuditRecord> records = new ArrayList<>();

    /**
     * totalCount - сколько всего записей в журнале аудита
     */
    protected int totalCount;

    /**
     * NOTE: ограничиваем доступ, раз делаем импортер.
     */
    protected DSSSyviDor() {
    }

    /**
     * Builds a record with no parameters, using the opt* defaults for absent or unconvertible
     * fields; for example {"id":7} yields id 7, operationCode 0, date 0 and text "". The record is
     * added to the same list that importFromAPI fills.
     */
    protected void addRecordFromJson(JSONObject recordObject) {
        int id = recordObject.optInt("id", 0);
        int operationCode = recordObject.optInt("operationCode", 0);
        long date = recordObject.optLong("date", 0L);
        String text = recordObject.optString("text", "");
        records.add(new AuditRecord(id, operationCode, text, date, null));
    }

    public int getBookmark() {
        return bookmark;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it show up in this object.
     */
    public List<AuditRecord> listRecords() {
        return records;
    }

    /**
     * NOTE: служебный метод.
     */
    @Override
    protected DSSSyviDor importFromAPI(String source) {
        // Any failure in parsing source or reading totalCount sets ready to false, but the object
        // is still returned. Callers must therefore check ready rather than rely on an exception.
        try {
            JSONObject objectJSON = new JSONObject(source);

            // getInt throws when totalCount is missing or not numeric, which lands in the outer
            // catch and fails the whole import.
            totalCount = objectJSON.getInt("totalCount");
            bookmark = JsonFieldReader.getIntParam(objectJSON, "bookmark");

            // A records key that is absent or JSON null leaves the list untouched, and the import
            // still counts as ready.
            if (objectJSON.has("records") && !objectJSON.isNull("records")) {

                // A single try wraps the whole loop, so a failure on one element stops it there
                // while keeping earlier records, and ready is still set to true. For example, if
                // the third of five elements is not an object, two records are kept.
                try {
                    JSONArray jsonRecords = objectJSON.getJSONArray("records");

                    for (int i = 0; i < jsonRecords.length(); i++) {
                        JSONObject jsonRecord = jsonRecords.getJSONObject(i);
                        // Appends without clearing, so importing twice into one instance
                        // accumulates the records of both responses.
                        records.add(
                                new AuditRecord(
                                        JsonFieldReader.getIntParam(jsonRecord, "id"),
                                        JsonFieldReader.getIntParam(jsonRecord, "operationCode"),
                                        JsonFieldReader.getStringParam(jsonRecord, "text"),
                                        JsonFieldReader.getLongParam(jsonRecord, "date"),
                                        JsonFieldReader.getJsonObjectParam(jsonRecord, "parameters"))
                        );
                    }
                } catch (Exception ex) {
                    AppLogger.logErrorException("DSSSyviDor", "Failed to import records", ex);
                }
            }

            ready = true;
        } catch (Exception ex) {
            AppLogger.logErrorException("DSSSyviDor", "Caught exception while importing operations history", ex);
            ready = false;
        }

        return this;
    }

    /**
     * 1 запись в журнале аудита
     */
    public static class AuditRecord implements Serializable {

        /**
         * date - Дата совершения события
         */
        protected final long date;

        /**
         * id - Идентификатор события в журнале аудита
         */
        protected final int id;

        /**
         * operationCode - Код операции в MyDSS
         */
        protected final int operationCode;

        /**
         * parameters - Параметры операции, которые могут различаться в зависимости от транзакции.
         */
        protected Parameters parameters;

        /**
         * text - Описание события
         */
        protected final String text;


        /**
         * NOTE: внутренний конструктор.
         */
        protected AuditRecord(
                int id,
                int operationCode,
                String text,
                long date,
                JSONObject parametersJSON
        ) {

            this.id = id;
            this.operationCode = operationCode;
            this.text = text;
            this.date = date;

            // parameters stays null when no parameters object is given, as for records built by
            // addRecordFromJson.
            if (parametersJSON != null) {
                JSONArray jsonDocumentInfo;

                // ssProcessedDocs carries a JSON array encoded as a string, so it is parsed a
                // second time here. If it is absent or unparseable, an empty array is used
                // instead, so Parameters always receives a non-null array from this constructor.
                String stringParam = JsonFieldReader.getStringParam(parametersJSON, "ssProcessedDocs");
                if (stringParam != null) {
                    try {
                        jsonDocumentInfo = new JSONArray(stringParam);
                    } catch (JSONException e) {
                        AppLogger.logErrorException("DSSSyviDor", "Cannot parse ssProcessedDocs", e);
                        jsonDocumentInfo = new JSONArray();
                    }
                } else {
                    jsonDocumentInfo = new JSONArray();
                }

                // Argument order must match the Parameters constructor: transaction id, operation
                // id, certificate id, then the document array.
                parameters = new Parameters(
                        JsonFieldReader.getStringParam(parametersJSON, "idpTransactionId"),
                        JsonFieldReader.getStringParam(parametersJSON, "ssOperationID"),
                        JsonFieldReader.getStringParam(parametersJSON, "certificateID"),
                        jsonDocumentInfo
                );
            }
        }

        /**
         * Дата совершения события
         */
        public long getDate() {
            return date;
        }

        /**
         * Идентификатор события в журнале аудита
         */
        public int getId() {
            return id;
        }

        /**
         * Код операции в MyDSS
         */
        public int getOperationCode() {
            return operationCode;
        }

        /**
         * Параметры операции, которые могут различаться в зависимости от транзакции.
         */
        public Parameters getParameters() {
            return parameters;
        }

        /**
         * Описание события
         */
        public String getText() {
            return text;
        }
    }

    /**
     * Информация по документу
     */
    public static class DocumentInfo implements Serializable {

        /**
         * идентификатор контента
         */
        private final String contentId;
        /**
         * имя контента
         */
        private final String contentName;
        /**
         * идентификатор исходного контента
         */
        private final String originalContentId;
        /**
         * имя исходного контента
         */
        private final String originalContentName;

        public DocumentInfo(String contentId, String contentName, String originalContentId, String originalContentName) {
            this.contentId = contentId;
            this.contentName = contentName;
            this.originalContentId = originalContentId;
            this.originalContentName = originalContentName;
        }

        /**
         * Возвращает идентификатор контента
         */
        public String getContentId() {
            return contentId;
        }

        /**
         * Возвращает имя контента
         */
        public String getContentName() {
            return contentName;
        }

        /**
         * Возвращает идентификатор исходного контента
         */
        public String getOriginalContentId() {
            return originalContentId;
        }

        /**
         * Возвращает имя исходного контента
         */
        public String getOriginalContentName() {
            return originalContentName;
        }
    }

    /**
     * Параметры операции, которые могут различаться в зависимости от транзакции.
     */
    public static class Parameters implements Serializable {

        /**
         * идентификатор сертификата
         */
        private final String certificateId;
        /**
         * информация по обрабатываемым документам
         */
        private final List<DocumentInfo> documentInfo = new ArrayList<>();
        /**
         * идентификатор операции
         */
        private final String operationId;
        /**
         * идентификатор транзакции
         */
        private final String transactionId;


        protected Parameters(String transactionId, String operationId, String certificateId, JSONArray jsonDocumentInfo) {
            this.transactionId = transactionId;
            this.operationId = operationId;
            this.certificateId = certificateId;

            // A null array simply leaves documentInfo empty.
            if (jsonDocumentInfo != null) {
                for (int i = 0; i < jsonDocumentInfo.length(); i++) {
                    // The try is inside the loop, so an element that is not an object is logged
                    // and skipped while the others are kept. For example, [{...}, 5, {...}] yields
                    // two entries.
                    try {
                        JSONObject jsonObject = jsonDocumentInfo.getJSONObject(i);
                        // Maps RefId to contentId, ContentInfo to contentName, OriginalRefId to
                        // originalContentId and OriginalContentInfo to originalContentName.
                        documentInfo.add(
                                new DocumentInfo(
                                        JsonFieldReader.getStringParam(jsonObject, "RefId"),
                                        JsonFieldReader.getStringParam(jsonObject, "ContentInfo"),
                                        JsonFieldReader.getStringParam(jsonObject, "OriginalRefId"),
                                        JsonFieldReader.getStringParam(jsonObject, "OriginalContentInfo")));

                    } catch (JSONException e) {
                        AppLogger.logErrorException("DSSSyviDor", "Cannot parse documentInfo", e);
                    }
                }
            }
        }

        /**
         * Возвращает идентификатор сертификата
         */
        public String getCertificateID() {
            return certificateId;
        }

        /**
         * Возвращает информацию по обрабатываемым документам
         */
        public List<DocumentInfo> getDocumentInfo() {
            // Returns the internal mutable list, not a copy.
            return documentInfo;
        }

        /**
         * Возвращает идентификатор операции
         */
        public String getOperationID() {
            return operationId;
        }

        /**
         * Идентификатор транзакции
         */
        public String getTransactionId() {
            return transactionId;
        }
    }
}
