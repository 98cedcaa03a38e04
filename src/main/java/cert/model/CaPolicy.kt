/*
 * Room entity storing a policy name keyed by numeric id.
 */
package cert.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class CaPolicy(@PrimaryKey val id: Int, val name: String)
