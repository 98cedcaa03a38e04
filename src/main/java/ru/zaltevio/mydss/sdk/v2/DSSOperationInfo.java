package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Operation as returned by the service. Fields are filled only by importFromAPI. If an import
 * fails, ready becomes false, and any fields set before the failure keep their new values.
 */
public final class DSSOperationInfo extends KeyImportBase implements Serializable {

    /**
     * actions - действия по документам в рамках операции
     */
    protected Action[] actions;

    /**
     * completedAt - время завершения операции
     */
    protected long completedAt;

    /**
     * confirmedAt - время подтверждения операции
     */
    protected long confirmedAt;

    /**
     * createdAt - время создания операции
     */
    protected long createdAt;

    /**
     * description - описание операции. Получить можно через getDescription()
     */
    protected Map<String, String> description;

    /**
     * id - уникальный идентификатор операции
     */
    protected String id;

    /**
     * state - статус операции
     */
    protected State state;

    /**
     * type - тип операции
     */
    protected String type;

    /**
     * NOTE: внутренний конструктор, по задачам НЕ использовать.
     */
    protected DSSOperationInfo() {
    }

    /**
     * A null array is replaced once with an empty one, so callers never get null. The internal
     * array itself is returned, so writing into it changes this object.
     */
    public Action[] getActions() {
        if (actions == null) {
            actions = new Action[0];
        }
        return actions;
    }

    public long getCompletedAt() {
        return completedAt;
    }

    public long getConfirmedAt() {
        return confirmedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Null until importFromAPI reaches the description step. After that it is a non-null map,
     * possibly empty, and the map itself is returned.
     */
    public Map<String, String> getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }


    /**
     * Null when the service sent no state, or a state name that State does not contain.
     */
    public State getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        // Reads actions directly rather than through getActions(), so an unset array prints as
        // "null".
        return "DSSOperationInfo{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", description=" + description +
                ", createdAt=" + createdAt +
                ", completedAt=" + completedAt +
                ", confirmedAt=" + confirmedAt +
                ", state=" + state +
                ", actions=" + Arrays.toString(actions) +
                '}';
    }

    /**
     * NOTE: только для внутреннего использования
     */
    @Override
    protected DSSOperationInfo importFromAPI(String source) {
        try {
            JSONObject operationJson = new JSONObject(source);

            // A missing id makes getString throw, which ends the whole import with ready = false.
            // The other fields are read through JsonFieldReader.
            id = operationJson.getString("id");
            type = JsonFieldReader.getStringParam(operationJson, "type");

            createdAt = JsonFieldReader.getLongParam(operationJson, "createdAt");
            confirmedAt = JsonFieldReader.getLongParam(operationJson, "confirmedAt");
            completedAt = JsonFieldReader.getLongParam(operationJson, "completedAt");

            // обработка состояния - конвертируемся в enum

            String stateStr = JsonFieldReader.getStringParam(operationJson, "state");
            // valueOf is case-sensitive and throws on null or unknown names. The failure is caught
            // here, so one unexpected state does not fail the whole import.
            try {
                state = State.valueOf(stateStr);
            } catch (Exception ex) {
                AppLogger.logErrorException("DSSOperationInfo", "Operation state is undefined", ex);
                state = null;
            }

            // Reset before parsing, so a failed or absent description leaves an empty map rather
            // than null or entries from an earlier import.
            description = new HashMap<>();

            try {
                if (operationJson.has("description") && !operationJson.isNull("description")) {
                    // The description arrives as a string holding another JSON document, so it is
                    // parsed a second time. Its "keys" and "values" objects are paired by their
                    // shared member name. Example: keys {"1":"Doc"} and values {"1":"a.pdf"} give
                    // the map {Doc=a.pdf}.
                    String descriptionStringJson = operationJson.getString("description");
                    JSONObject descriptionJson = new JSONObject(descriptionStringJson);

                    JSONObject keysJson = descriptionJson.getJSONObject("keys");
                    JSONObject valuesJson = descriptionJson.getJSONObject("values");

                    Iterator<String> iterator = keysJson.keys();

                    while (iterator.hasNext()) {
                        String keyVal = iterator.next();
                        String descKey = JsonFieldReader.getStringParam(keysJson, keyVal);
                        String descValue = JsonFieldReader.getStringParam(valuesJson, keyVal);

                        // A pair is skipped with a warning if either side is missing or empty. A
                        // later pair with the same name overwrites an earlier one.
                        if (descKey == null || descValue == null || descKey.isEmpty() || descValue.isEmpty()) {
                            AppLogger.logWarn("DSSOperationInfo", "Failed to parse key " + keyVal);
                        } else {
                            description.put(descKey, descValue);
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure midway leaves the pairs already put in the map, so it may hold only
                // part of the description.
                AppLogger.logWarnException("DSSOperationInfo", "Failed to parse operation description", ex);
            }

            // If actions is absent or null, the field keeps its previous value: null on a new
            // object, which getActions() turns into an empty array.
            if (operationJson.has("actions")) {
                if (!operationJson.isNull("actions")) {
                    try {
                        JSONArray actionsJson = operationJson.getJSONArray("actions");

                        List<Action> actionList = new ArrayList<>();

                        for (int count = 0; count < actionsJson.length(); count++) {
                            JSONObject actionJson = actionsJson.getJSONObject(count);
                            // Items that fail to parse come back as null and are dropped. The
                            // array can therefore be shorter than the JSON array, and positions do
                            // not line up.
                            Action action = Action.importFromJSON(actionJson);
                            if (action != null) {
                                actionList.add(action);
                            }
                        }

                        actions = new Action[actionList.size()];
                        actionList.toArray(actions);


                    } catch (Exception ex) {
                        // Any failure here, such as an element that is not an object, discards all
                        // actions parsed so far.
                        AppLogger.logErrorException("DSSOperationInfo", "Cannot parse actions information properly", ex);
                        actions = new Action[0];
                    }
                }
            }

            // Set to true even when state, description or actions fell back to defaults. Only a
            // failure outside those inner handlers clears it.
            ready = true;

        } catch (Exception ex) {
            AppLogger.logError("DSSOperationInfo", "Caught exception while trying to import operation info data");
            ready = false;
        }
        return this;
    }

    /**
     * Состояние операции
     */
    public enum State {
        /**
         * транзакция только инициализирована
         */
        Created,
        /**
         * требование провести аутентификацию пользователя и авторизацию операции.
         */
        Challenged,
        /**
         * пользователь подтвердил операцию, выполняем её.
         */
        Running,
        /**
         * обработка результата операции.
         */
        Processing,
        /**
         * пользователь отклонил операцию.
         */
        Declined,
        /**
         * пользователь отменил операцию.
         */
        Cancelled,
        /**
         * при обработке операции произошла ошибка.
         */
        Error,
        /**
         * истекло время отведённое на пользователю для авторизации операции.
         */
        Expired,
        /**
         * бизнес-транзакцию можно считать завершённой.
         */
        Completed,
        /**
         * после выполнения операции, поступило подтверждение от клиента.
         */
        Confirmed
    }

    /**
     * Действие по документу в рамках операции
     */
    public static class Action implements Serializable {

        /**
         * возможные состояния обработки конкретного действия
         */
        public enum ActionState {
            /**
             * действие сформировано, но выполнение не начато.
             */
            Pending,
            /**
             * этап подтверждения действия пользователем.
             */
            Executing,
            /**
             * подтверждение от пользователя получено, выполнение действия завершено.
             */
            Executed,
            /**
             * при обработке действия произошла ошибка.
             */
            Error
        }

        /**
         * доступные действия по обработке документа
         */
        public enum ActionStatus {
            /**
             * бизнес-логика приняла решение о необходимости подписать данные.
             */
            Considering,
            /**
             * пользователь подтвердил выполнение действия.
             */
            Approved,
            /**
             * пользователь отклонил выполнение действия.
             */
            Declined,
            /**
             * пользователь отложил выполнение действия.
             */
            Postponed,
            /**
             * ошибка при обработке действия.
             */
            Error
        }

        /**
         * идентификатор документа для авторизации (в случае трансформации, значения поля originalDocumentId и documentId могут быть разными)
         */
        protected String documentId;

        /**
         * текст ошибки, произошедшей при обработке действия
         */
        protected String error;

        /**
         * описание ошибки, произошедшей при обработке действия.
         */
        protected String errorDescription;

        /**
         * идентификатор действия
         */
        protected String id;

        /**
         * идентификатор исходного документа
         */
        protected String originalDocumentId;

        /**
         * статус обработки действия
         */
        protected ActionStatus status;

        /**
         * состояние обработки документа
         */
        protected ActionState state;

        /**
         * значение элемента действия для документа (например, описание типа подписи, в случае подписи данных)
         */
        protected String resultValue;

        /**
         * Возвращает null, если разобрать действие не удалось.
         */
        protected static Action importFromJSON(JSONObject actionJson) {
            // Returns null only if building the action throws. An unknown status or state just
            // leaves that field null, and the action is kept.
            try {
                Action action = new Action();

                action.id = JsonFieldReader.getStringParam(actionJson, "id");
                action.documentId = JsonFieldReader.getStringParam(actionJson, "documentId");
                action.originalDocumentId = JsonFieldReader.getStringParam(actionJson, "originalDocumentId");

                String statusStr = JsonFieldReader.getStringParam(actionJson, "status");
                try {
                    // valueOf throws on null or unknown names. This is caught so that the rest of
                    // the action is still read.
                    action.status = ActionStatus.valueOf(statusStr);
                } catch (Exception ex) {
                    AppLogger.logWarnException("DSSOperationInfo", "Unknown action status", ex);
                    action.status = null;
                }

                String stateStr = JsonFieldReader.getStringParam(actionJson, "state");
                try {
                    action.state = ActionState.valueOf(stateStr);
                } catch (Exception ex) {
                    AppLogger.logWarnException("DSSOperationInfo", "Unknown action state", ex);
                    action.state = null;
                }

                action.resultValue = JsonFieldReader.getStringParam(actionJson, "resultValue");
                action.error = JsonFieldReader.getStringParam(actionJson, "error");
                action.errorDescription = JsonFieldReader.getStringParam(actionJson, "errorDescription");

                return action;

            } catch (Exception ex) {
                AppLogger.logWarnException("DSSOperationInfo", "Failed to parse action info", ex);
            }

            return null;
        }

        public String getDocumentId() {
            return documentId;
        }

        public String getError() {
            return error;
        }

        public String getErrorDescription() {
            return errorDescription;
        }

        public String getId() {
            return id;
        }

        public String getOriginalDocumentId() {
            return originalDocumentId;
        }

        public String getResultValue() {
            return resultValue;
        }

        public ActionState getState() {
            return state;
        }

        public ActionStatus getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "Action{" +
                    "id='" + id + '\'' +
                    ", documentId='" + documentId + '\'' +
                    ", originalDocumentId='" + originalDocumentId + '\'' +
                    ", status='" + status + '\'' +
                    ", state='" + state + '\'' +
                    ", resultValue='" + resultValue + '\'' +
                    ", error='" + error + '\'' +
                    ", errorDescription='" + errorDescription + '\'' +
                    '}';
        }
    }

}
