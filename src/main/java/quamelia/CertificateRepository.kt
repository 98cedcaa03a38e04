/*
 * Suspending storage contract for EKU templates, found by certificate id or request id, and for CA
 * policies found by integer id.
 */
package quamelia

import cert.model.CaPolicy
import cert.model.EkuTemplate

interface CertificateRepository {

    /**
     * A null result means no template was returned for that id.
     */
    suspend fun getCertificateEkuTemplate(dssCertificateId: String): EkuTemplate?
    suspend fun getCertificateEkuTemplateByRequestId(dssCertificateRequestId: String): EkuTemplate?
    suspend fun saveEkuTemplate(ekuTemplate: EkuTemplate)

    suspend fun getCaPolicy(id: Int): CaPolicy?
    suspend fun saveCaPolicy(caPolicy: CaPolicy)
}
