package com.gartadex.TiendaAppSaaS.desktop.feature.cotizacion.data.sync

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase
import com.gartadex.TiendaAppSaaS.desktop.core.sync.ResultadoSubida
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toBigDecimalRoom
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toDecimal
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.CrearCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.request.LineaCotizacionRequest
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.CotizacionRepository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.logging.Logger

/**
 * Sube al backend las cotizaciones locales que aún están pendientes de subir.
 *
 * Clasificación de fallos:
 *  - UnauthorizedException → [Estado.SIN_RED], sin registrar el intento.
 *  - BackendException con statusCode == 0 o >= 500 → [Estado.SIN_RED]; cualquier
 *    otro código → [Estado.RECHAZADA]. En ambos casos se registra el error.
 *  - Cualquier otra excepción → [Estado.RECHAZADA] y se registra el error.
 */
class CotizacionSyncUploader(
    private val databaseManager: DatabaseManager,
    private val sessionManager: SessionManager,
    private val repository: CotizacionRepository,
) {

    private companion object {
        private val log = Logger.getLogger("CotizacionSyncUploader")
    }

    private enum class Estado { SUBIDA, RECHAZADA, SIN_RED }

    /**
     * Sube las cotizaciones pendientes del usuario en la base de la empresa activa.
     * La subida se detiene tras el primer fallo que requiere reintento.
     *
     * `onProgreso` recibe `(enviadas, total)`.
     */
    suspend fun subirPendientes(
        usuarioEmpresaId: Long,
        onProgreso: suspend (enviadas: Int, total: Int) -> Unit = { _, _ -> },
    ): ResultadoSubida {
        // Without a logged-in company, an empty result is returned and nothing is attempted.
        val empresaId = sessionManager.userInfo.value?.empresaId
            ?: return ResultadoSubida()

        val db = databaseManager.getDatabase(empresaId)
        val pendientes = db.cotizacionEnCursoDao().getPendientesDeSubir(usuarioEmpresaId)

        if (pendientes.isEmpty()) {
            return ResultadoSubida()
        }

        var subidas = 0
        var rechazadas = 0
        var requiereReintento = false

        for ((indice, cotizacion) in pendientes.withIndex()) {
            when (subirCotizacion(db, cotizacion)) {
                Estado.SUBIDA    -> subidas++
                Estado.RECHAZADA -> rechazadas++
                Estado.SIN_RED   -> { rechazadas++; requiereReintento = true }
            }
            // Progress is reported for failed rows as well. After a break, `enviadas` stays below
            // `total`.
            onProgreso(indice + 1, pendientes.size)
            // Stops at the first SIN_RED, because the rest would likely fail the same way. Later
            // pending rows are not attempted and are counted in neither total, so `subidas +
            // rechazadas` can be less than `pendientes.size`.
            if (requiereReintento) break
        }

        log.info("subirPendientes() subidas=$subidas fallidas=$rechazadas reintentar=$requiereReintento")
        return ResultadoSubida(subidas, rechazadas, requiereReintento)
    }

    /**
     * Intenta subir una cotización al servidor. Devuelve el [Estado] final para
     * que [subirPendientes] pueda contabilizarla correctamente.
     */
    private suspend fun subirCotizacion(
        db: TiendaAppDatabase,
        cotizacion: CotizacionEnCursoEntity,
    ): Estado {
        // The same timestamp is used for both time arguments of registrarError and for
        // marcarSubida.
        val ahora = System.currentTimeMillis()
        val dao = db.cotizacionEnCursoDao()

        val detalles = db.cotizacionEnCursoDetalleDao().getDetalles(cotizacion.idLocal)
        // The -1 code marks a local failure rather than an HTTP status.
        if (detalles.isEmpty()) {
            // Sin líneas no se puede registrar — marcar como error y saltar
            dao.registrarError(
                cotizacion.idLocal,
                -1,
                "La cotización no tiene líneas y no se puede registrar",
                ahora,
                ahora,
            )
            return Estado.RECHAZADA
        }

        // A new formatter is created on every call because SimpleDateFormat is not thread-safe. It
        // formats in the JVM default time zone, so the sent day follows local time.
        val formato = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val fechaCreacion = formato.format(Date(cotizacion.fechaCreacion))

        // Lines are renumbered 1..n after sorting, so gaps in the stored `orden` are compacted.
        // For example, stored orden 5, 2, 9 are sent as 3, 1, 2.
        val lineas = detalles
            .sortedBy { it.orden }
            .mapIndexed { index, linea -> linea.toLineaCotizacionRequest(index + 1) }

        val request = CrearCotizacionRequest(
            fechaCreacion,
            lineas,
            cotizacion.uuidSync,
            cotizacion.clienteId,
            cotizacion.nombreReferencia,
            cotizacion.fechaVencimiento?.let { formato.format(Date(it)) },
            cotizacion.observacion,
        )

        return try {
            val creada = repository.crear(request)
            dao.marcarSubida(
                cotizacion.idLocal,
                creada.id,
                creada.numeroInterno,
                ahora,
            )
            Estado.SUBIDA
        } catch (e: UnauthorizedException) {
            // Sesión no válida: no es culpa de esta fila, no se registra intento.
            Estado.SIN_RED
        } catch (e: BackendException) {
            // statusCode == 0 → error de red (sin respuesta HTTP).
            // statusCode >= 500 → error transitorio del servidor.
            // Cualquier otro → rechazo definitivo del backend.
            val esRed = e.statusCode == 0 || e.statusCode >= 500
            // The error is recorded even for transient failures (0 or ≥500), not only for
            // definitive rejections.
            dao.registrarError(
                cotizacion.idLocal,
                e.statusCode,
                e.mensaje,
                ahora,
                ahora,
            )
            if (esRed) Estado.SIN_RED else Estado.RECHAZADA
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the coroutine is not stored as an error on the row. This
            // catch must stay above the generic Exception catch, which would otherwise swallow it.
            throw e
        } catch (e: Exception) {
            log.severe("subirCotizacion() error inesperado uuid=${cotizacion.uuidSync}: $e")
            dao.registrarError(
                cotizacion.idLocal,
                -1,
                e.message ?: "Error desconocido al subir la cotización",
                ahora,
                ahora,
            )
            Estado.RECHAZADA
        }
    }

    /**
     * Convierte una línea local de cotización al DTO de request. Los datos de
     * presentación sólo se envían si la línea tiene una presentación válida.
     */
    private fun CotizacionEnCursoDetalleEntity.toLineaCotizacionRequest(
        orden: Int,
    ): LineaCotizacionRequest {
        // A null, zero or negative presentacionId counts as no presentation. The factor and
        // presentation quantity are then dropped as well, but precioLista is still sent.
        val tienePresentacion = presentacionId != null && presentacionId > 0
        return LineaCotizacionRequest(
            productoId,
            productoNombreSnapshot,
            cantidad.toBigDecimalRoom().toDecimal(),
            precioUnitario.toBigDecimalRoom().toDecimal(),
            if (tienePresentacion) presentacionId else null,
            if (tienePresentacion) presentacionNombreSnapshot else null,
            unidadMedidaAbreviatura,
            if (tienePresentacion)
                factorConversionSnapshot?.toBigDecimalRoom()?.toDecimal() else null,
            if (tienePresentacion)
                cantidadPresentacion?.toBigDecimalRoom()?.toDecimal() else null,
            precioListaSnapshot?.toBigDecimalRoom()?.toDecimal(),
            tipoPrecio,
            null,
            orden,
        )
    }
}
