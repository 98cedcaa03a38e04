/*
 * Room implements these queries for the CertificateRepository methods. Each lookup returns the
 * first matching row or null. Each save uses REPLACE, so it overwrites the row it conflicts with,
 * and saving the same row twice leaves one row.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cert.model.CaPolicy
import cert.model.EkuTemplate
import quamelia.CertificateRepository

/**
 * The app database's access object; it is the certificate repository that DatabaseModule hands out.
 */
@Dao
interface DatabaseDao : CertificateRepository {

    /**
     * Because of LIMIT 1, when several templates share the certificate id, the query does not fix
     * which one comes back.
     */
    @Query("SELECT * FROM EkuTemplate WHERE dssCertificateId = :dssCertificateId LIMIT 1")
    override suspend fun getCertificateEkuTemplate(dssCertificateId: String): EkuTemplate?

    @Query("SELECT * FROM EkuTemplate WHERE dssCertificateRequestId = :dssCertificateRequestId LIMIT 1")
    override suspend fun getCertificateEkuTemplateByRequestId(dssCertificateRequestId: String): EkuTemplate?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    override suspend fun saveEkuTemplate(ekuTemplate: EkuTemplate)

    @Query("SELECT * FROM CaPolicy WHERE id = :id")
    override suspend fun getCaPolicy(id: Int): CaPolicy?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    override suspend fun saveCaPolicy(caPolicy: CaPolicy)
}
