/*
 * Keeps a per-company local copy of combos in step with a paged remote sync API and answers
 * sale-screen lookups from that copy. Every access goes through db(), which opens the database for
 * the session's empresaId. sincronizar first picks a full or differential download. It then pulls
 * pages of 50, writing each page's combos, components and levels in one write transaction, and
 * stores the first page's serverTime as the cursor for the next run. Reads, such as the filtered
 * flow in observarParaVenta, run without the mutex that serializes syncs.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection

import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.desktop.core.util.normalizeForSearch
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboComponenteSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboConComponentesLocal
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboNivelSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboSyncEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.ComboSyncEstadoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.combo.data.local.entity.FiguraNivelJson
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.api.ComboSyncApiService
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.sync.ComboSyncResponse

import java.util.logging.Logger

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

class ComboSyncRepositoryImpl(
    private val api:             ComboSyncApiService,
    private val databaseManager: DatabaseManager,
    private val sessionManager:  SessionManager
) {
    /**
     * Held for the whole of sincronizar, so two syncs never interleave page writes or race on the
     * stored serverTime cursor.
     */
    private val syncMutex = Mutex()

    /**
     * Resolved on every call, not cached, so it follows the current session's empresaId; with no
     * user info it throws IllegalStateException through error.
     */
    private fun db() = databaseManager.getDatabase(
        sessionManager.userInfo.value?.empresaId
            ?: error("No hay sesión activa para abrir el catálogo local")
    )

    fun observarParaVenta(query: String = ""): Flow<List<ComboConComponentesLocal>> {
        // A blank query gives no words, and all over an empty list is true, so every active combo
        // passes; otherwise each word must appear in the normalized name, the normalized internal
        // code or the raw, unnormalized barcode.
        val palabras = normalizeForSearch(query).split(' ').filter { it.isNotBlank() }
        // The filtering and name sort run again on every emission of the DAO flow, so results
        // follow local changes made by a sync.
        return db().comboSyncDao().observarActivosConComponentes().map { combos ->
            combos
                .filter { c ->
                    palabras.all { p ->
                        normalizeForSearch(c.combo.nombre).contains(p) ||
                        c.combo.codigoInterno?.let { normalizeForSearch(it).contains(p) } == true ||
                        c.combo.codigoBarras.orEmpty().contains(p)
                    }
                }
                .sortedBy { it.combo.nombre.lowercase() }
        }
    }

    suspend fun obtenerComboConComponentes(id: Long): ComboConComponentesLocal? =
        db().comboSyncDao().porIdConComponentes(id)

    /**
     * Two lookups: the barcode finds the row, then its id loads it with components; returns null
     * when no combo has that barcode.
     */
    suspend fun buscarPorCodigoBarras(codigo: String): ComboConComponentesLocal? {
        val dao = db().comboSyncDao()
        val combo = dao.porCodigoBarras(codigo) ?: return null
        return dao.porIdConComponentes(combo.id)
    }

    suspend fun contarLocal(): Int = db().comboSyncDao().count()

    /**
     * Any Throwable while decoding figurasJson yields an empty list, so a malformed stored level
     * shows no figures instead of failing the caller.
     */
    fun figuras(nivel: ComboNivelSyncEntity): List<FiguraNivelJson> = try {
        json.decodeFromString(nivel.figurasJson)
    } catch (_: Throwable) {
        emptyList()
    }

    suspend fun sincronizar(
        forceCompleta: Boolean = false,
        limpiarAntes:  Boolean = false,
        onProgress:    ((cargados: Int, total: Int) -> Unit)? = null
    ) = syncMutex.withLock {
        val database = db()
        val dao = database.comboSyncDao()

        // The wipe commits in its own transaction before the cursor and count are read; the when
        // below treats limpiarAntes as a full download in any case.
        if (limpiarAntes) database.useWriterConnection { transactor ->
            transactor.immediateTransaction { dao.limpiarTodo() }
        }

        val serverTimeGuardado = dao.getCombosSyncTime()
        val count              = dao.count()

        // Order matters: forced or cleaned runs go full first; an empty table with a saved cursor
        // resets the cursor through the also side effect and goes full; a saved cursor alone gives
        // a differential run; otherwise it is the first full sync.
        val (updatedSince, motivo) = when {
            forceCompleta || limpiarAntes -> null to "forceCompleta/limpiarAntes"
            count == 0 && serverTimeGuardado != null ->
                null to "DB vacía con serverTime guardado".also {
                    dao.upsertEstado(ComboSyncEstadoEntity(serverTime = null))
                }
            serverTimeGuardado != null  -> serverTimeGuardado to "diferencial"
            else                        -> null to "sin serverTime (primera sync)"
        }

        var pagina = 0
        var total  = 0
        var cargados = 0
        var serverTimeRespuesta: String? = null

        // Runs at least once; only page 0 sets serverTime and total. With totalCombos 120 and
        // pages reporting 50, 50 and 20, onProgress gets (50,120), (100,120) and (120,120).
        do {
            val resp = api.sync(pagina, 50, updatedSince)
            if (pagina == 0) {
                serverTimeRespuesta = resp.serverTime
                total               = resp.totalCombos?.toInt() ?: 0
            }
            cargados += resp.cantidadEnPagina

            // ids drives the delete-then-insert of child rows, so a combo arriving without
            // components or levels ends up with none stored locally.
            val combos      = resp.combos.map { it.toEntity() }
            val ids         = resp.combos.map { it.id }
            val componentes = resp.combos.flatMap { c ->
                (c.componentes ?: emptyList()).map { comp ->
                    ComboComponenteSyncEntity(
                        productoId       = comp.productoId,
                        comboId          = c.id,
                        presentacionId   = comp.presentacionId,
                        cantidad         = comp.cantidad?.toDouble() ?: 0.0,
                        orden            = comp.orden ?: 0
                    )
                }
            }
            // Missing fields default to 0, except cantidadMinima, which defaults to 1.0; figures
            // are stored as a JSON string that figuras() reads back.
            val niveles = resp.combos.flatMap { c ->
                (c.niveles ?: emptyList()).map { n ->
                    ComboNivelSyncEntity(
                        id                   = n.id,
                        comboId              = c.id,
                        nombre               = n.nombre.orEmpty(),
                        nombreUnidadMedidaId = n.nombreUnidadMedidaId,
                        unidadMedidaRepartoId = n.unidadMedidaRepartoId ?: 0L,
                        topeCantidad         = n.topeCantidad ?: 0.0,
                        cantidadMinima       = n.cantidadMinima ?: 1.0,
                        precioVenta          = n.precioVenta ?: 0.0,
                        pesoPlano            = n.pesoPlano ?: false,
                        orden                = n.orden ?: 0,
                        figurasJson          = json.encodeToString(
                            (n.figuras ?: emptyList()).map { f ->
                                FiguraNivelJson(
                                    productoId      = f.productoId ?: 0L,
                                    presentacionId  = f.presentacionId ?: 0L,
                                    cantidadDefault = f.cantidadDefault?.toDouble() ?: 0.0,
                                    orden           = f.orden ?: 0
                                )
                            }
                        )
                    )
                }
            }
            // Each page commits on its own, so a failure mid-loop keeps earlier pages while the
            // cursor stays unchanged, and the next run asks again from the same updatedSince.
            database.useWriterConnection { transactor ->
                transactor.immediateTransaction {
                    dao.insertOrReplaceCombosKeepNewer(combos)
                    dao.eliminarComponentesDe(ids)
                    dao.insertarComponentes(componentes)
                    dao.eliminarNivelesDe(ids)
                    dao.insertarNiveles(niveles)
                }
            }

            onProgress?.invoke(cargados, total)
            pagina++
        } while (resp.hayMasPaginas)

        // Written only after every page has been stored; when the response carries no serverTime,
        // the existing stored value is left as it is.
        if (serverTimeRespuesta != null) {
            dao.upsertEstado(ComboSyncEstadoEntity(serverTime = serverTimeRespuesta))
        } else {
            log.warning("serverTime es null, no se actualizó el timestamp; la próxima sync será completa")
        }

        // The mode follows updatedSince, not the flags, so the log reports what was actually
        // requested.
        val modo  = if (updatedSince == null) "COMPLETA" else "DIFERENCIAL"
        val ahora = dao.count()
        log.info("RESYNC $modo: descargados=$cargados de $total | localAntes=$count localAhora=$ahora | motivo=$motivo | serverTime=$serverTimeRespuesta")
    }

    /**
     * Any tipo other than ABIERTO, ignoring case and including null, is stored as CERRADO;
     * nombreFacturacion falls back to nombre, and estado defaults to true.
     */
    private fun ComboSyncResponse.toEntity() = ComboSyncEntity(
        id                = id,
        tipo              = if (tipo.equals("ABIERTO", ignoreCase = true)) "ABIERTO" else "CERRADO",
        codigoInterno     = codigoInterno.orEmpty(),
        nombre            = nombre.orEmpty(),
        nombreFacturacion = nombreFacturacion ?: nombre.orEmpty(),
        codigoBarras      = codigoBarras,
        etiqueta          = etiqueta,
        unidadMedidaId    = unidadMedidaId,
        cantidadMinimaVenta = cantidadMinimaVenta?.toDouble() ?: 1.0,
        precioVenta       = precioVenta?.toDouble() ?: 0.0,
        precioDesde       = precioDesde,
        precioDescuento   = precioDescuento,
        permitirDescuento = permitirDescuento ?: false,
        fechaInicio       = fechaInicio,
        fechaFin          = fechaFin,
        estado            = estado ?: true,
        fechaUltimaModificacion = fechaUltimaModificacion,
        nombreImagen      = nombreImagen,
        urlImagenFull     = urlImagenFull,
        urlImagenThumb    = urlImagenThumb,
        unidadMedidaNombre = unidadMedidaNombre
    )

    private companion object {
        val log  = Logger.getLogger("ComboSync")
        // ignoreUnknownKeys lets figurasJson that holds extra fields still decode into
        // FiguraNivelJson.
        val json = Json { ignoreUnknownKeys = true }
    }
}

/**
 * Gives call sites in this file a plain function form that delegates to the imported String
 * extension.
 */
private fun normalizeForSearch(texto: String): String = texto.normalizeForSearch()
