package app.operationtypes

import app.ui2.ResourceManager
import ru.altatro.mydss.v2.R

/**
 * The kind of a pending operation, read from its description's type as the server writes it.
 */
enum class OperationType(val code: String?, private val plural: Int) {
    signDocument("SignDocument", R.plurals.operation_sign_documents),
    signDocuments("SignDocuments", R.plurals.operation_sign_documents),
    decryptDocument("DecryptDocument", R.plurals.operation_decrypt_documents),
    secondaryAuthSignDocs("SecondaryAuthSignDocs", R.plurals.operation_sign_documents),
    privateKeyAccess("PrivateKeyAccess", R.plurals.operation_other),
    other(null, R.plurals.operation_other);

    companion object {
        fun forCode(type: String?): OperationType =
            values().firstOrNull { it.code != null && it.code.equals(type, ignoreCase = true) } ?: other

        fun fromType(type: String?): OperationType = forCode(type)

        /** The row's text: what the operation does and with how many documents. */
        fun toDescriptionText(type: OperationType, resources: ResourceManager, countDocuments: Int): String =
            resources.getQuantityString(type.plural, countDocuments)
    }
}
