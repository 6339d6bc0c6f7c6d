/*
 * Room access to the local copy of combos, their component lines and commercial levels, plus a
 * one-row sync state holding the last combo sync time. The lookups return only rows with estado =
 * 1, while count covers every row. All writes replace on key conflict, and the plain helper
 * methods at the end forward to the annotated queries under other names.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboComponenteSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboConComponentesLocal
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboNivelSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboSyncEstadoEntity
import kotlinx.coroutines.flow.Flow

@Dao
internal interface ComboSyncDao {

    /**
     * Room loads the two relation lists with separate queries, so the transaction reads combo,
     * components and levels from one snapshot; the Flow emits again when these tables change.
     */
    @Transaction
    @Query("SELECT * FROM combos_sync WHERE estado = 1 ORDER BY nombre ASC")
    fun observarActivosConComponentes(): Flow<List<ComboConComponentesLocal>>

    @Transaction
    @Query("SELECT * FROM combos_sync WHERE id = :id AND estado = 1 LIMIT 1")
    suspend fun porIdConComponentes(id: Long): ComboConComponentesLocal?

    @Query("SELECT * FROM combos_sync WHERE codigoBarras = :codigo AND estado = 1 LIMIT 1")
    suspend fun porCodigoBarras(codigo: String): ComboSyncEntity?

    @Query("SELECT COUNT(*) FROM combos_sync")
    suspend fun count(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertCombos(combos: List<ComboSyncEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertComponentes(componentes: List<ComboComponenteSyncEntity>)

    @Query("DELETE FROM combos_sync")
    suspend fun borrarCombos()

    @Query("DELETE FROM combo_componentes_sync")
    suspend fun borrarComponentes()

    /**
     * An empty comboIds list matches no rows and deletes nothing.
     */
    @Query("DELETE FROM combo_componentes_sync WHERE comboId IN (:comboIds)")
    suspend fun eliminarComponentesPorCombos(comboIds: List<Long>)

    // Comercial niveles
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertNiveles(niveles: List<ComboNivelSyncEntity>)

    @Query("DELETE FROM combo_niveles_sync")
    suspend fun borrarNiveles()

    @Query("DELETE FROM combo_niveles_sync WHERE comboId IN (:comboIds)")
    suspend fun eliminarNivelesPorCombos(comboIds: List<Long>)

    /**
     * Returns null until a state row with id 1 has been written.
     */
    @Query("SELECT combosSyncTime FROM combo_sync_estado WHERE id = 1")
    suspend fun getCombosSyncTime(): String?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertEstado(estado: ComboSyncEstadoEntity)

    // Nombres que usa ComboSyncRepositoryImpl
    suspend fun limpiarTodo() {
        borrarComponentes()
        borrarNiveles()
        borrarCombos()
    }

    /**
     * Forwards straight to upsertCombos, so each given row replaces the stored one with the same
     * key, with no comparison.
     */
    suspend fun insertOrReplaceCombosKeepNewer(combos: List<ComboSyncEntity>) = upsertCombos(combos)

    suspend fun eliminarComponentesDe(comboIds: List<Long>) = eliminarComponentesPorCombos(comboIds)

    suspend fun insertarComponentes(componentes: List<ComboComponenteSyncEntity>) = upsertComponentes(componentes)

    suspend fun eliminarNivelesDe(comboIds: List<Long>) = eliminarNivelesPorCombos(comboIds)

    suspend fun insertarNiveles(niveles: List<ComboNivelSyncEntity>) = upsertNiveles(niveles)
}
