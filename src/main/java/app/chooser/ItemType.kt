package app.chooser

/** What a choose button of the certificate request form picks. */
enum class ItemType {
    CA_POLICIES,
    EKU_TEMPLATES
}
