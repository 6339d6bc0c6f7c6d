package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.sync

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.desktop.core.database.DatabaseManager
import com.gartadex.TiendaAppSaaS.desktop.core.database.TiendaAppDatabase
import com.gartadex.TiendaAppSaaS.desktop.core.sync.ResultadoSubida
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoPagoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toBigDecimalRoom
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper.toItemUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toDecimal
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toLineasVentaRequest
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toSurtidosRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CobrarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.ConfirmarVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CrearVentaRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.PagoVentaItemRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.logging.Logger

/**
 * Sube al backend las ventas locales listas para sincronizar ([VentaEnCursoEntity]), cada una con
 * sus pagos en una sola llamada de cobro.
 *
 * Procesa por vueltas: en cada vuelta consulta de nuevo las ventas pendientes y las sube en orden,
 * hasta vaciar la cola, alcanzar [MAX_VUELTAS] o quedarse sin red.
 *
 * Manejo de errores:
 *  - Éxito: guarda los datos del servidor y limpia el error.
 *  - Sesión no autorizada, sin red o `5xx`: la venta se conserva y se deja de procesar.
 *  - Otro `4xx` o error inesperado: se registra el motivo, se marca retenida y se continúa.
 */
class VentaSyncUploader(
    private val databaseManager: DatabaseManager,
    private val sessionManager: SessionManager,
    private val ventaRemoteRepository: VentaRemoteRepository,
) {
    /**
     * @param onProgreso opcional; se invoca tras cada intento con (procesadas, total) — el total
     * crece a medida que cada vuelta encuentra nuevas ventas acumuladas.
     */
    suspend fun subirPendientes(
        usuarioEmpresaId: Long,
        onProgreso: suspend (procesadas: Int, total: Int) -> Unit = { _, _ -> },
    ): ResultadoSubida {
        // Without a session there is no company to open the database for, so nothing is attempted
        // and an empty result is returned.
        val claims = sessionManager.userInfo.value
            ?: return ResultadoSubida()
        val db = databaseManager.getDatabase(claims.empresaId)

        var subidas = 0
        var fallidas = 0
        var procesadas = 0
        var mantenerPendientes = false
        var vuelta = 0
        var hayMas = true

        // Each round re-reads the queue, so sales that become ready mid-run are picked up. The run
        // stops on an empty queue, on a lost network or session, or after MAX_VUELTAS rounds.
        while (hayMas && !mantenerPendientes && vuelta < MAX_VUELTAS) {
            vuelta++
            val pendientes = db.ventaEnCursoDao().getListasParaSync(usuarioEmpresaId)
            if (pendientes.isEmpty()) {
                hayMas = false
                break
            }

            // Progress total for this round is the count already processed plus this batch. For
            // example, 5 done earlier and 3 pending now gives a total of 8.
            val totalEstimado = procesadas + pendientes.size
            for (venta in pendientes) {
                val estado = subirVenta(db, venta)
                procesadas++
                when (estado) {
                    Estado.SUBIDA -> subidas++
                    Estado.RECHAZADA -> fallidas++
                    Estado.SIN_RED -> {
                        fallidas++
                        mantenerPendientes = true
                    }
                }
                // Called after every sale, including the one that stops the run.
                onProgreso(procesadas, totalEstimado)
                if (mantenerPendientes) break // sin red/sesión: no insistir con el resto
            }
        }

        // Se cortó por tope de vueltas con ventas aún en cola: hay que volver a intentar.
        if (hayMas && !mantenerPendientes) mantenerPendientes = true

        log.info("subirPendientes() subidas=$subidas fallidas=$fallidas reintentar=$mantenerPendientes")
        return ResultadoSubida(subidas, fallidas, mantenerPendientes)
    }

    private enum class Estado { SUBIDA, RECHAZADA, SIN_RED }

    /**
     * Sube una venta con sus pagos. El `uuidSync` de la venta viaja como su `uuid` y cada llamada
     * de cobro lleva un uuid de operación nuevo.
     */
    private suspend fun subirVenta(db: TiendaAppDatabase, venta: VentaEnCursoEntity): Estado {
        val ahora = System.currentTimeMillis()
        val ventaDao = db.ventaEnCursoDao()

        // Sin turno de caja la venta no se sube: se retiene con el motivo hasta que haya apertura.
        val aperturaCajaId = venta.aperturaCajaId
        if (aperturaCajaId == null) {
            registrarRechazo(
                db, venta, codigo = -1,
                mensaje = "Cobrada sin turno de caja. Se sube sola cuando abras turno.",
                ahora = ahora,
            )
            return Estado.RECHAZADA
        }

        val detalles = db.ventaEnCursoDetalleDao().getDetalles(venta.idLocal)
        if (detalles.isEmpty()) {
            registrarRechazo(db, venta, -1, "La venta no tiene líneas y no se puede registrar", ahora)
            return Estado.RECHAZADA
        }

        return try {
            // An unrecognized local sale type is sent as DIRECTA.
            val tipo = TipoVenta.from(venta.tipoVenta) ?: TipoVenta.DIRECTA
            val items = detalles.map { it.toItemUiModel() }
            // UUID.fromString throws on a malformed uuidSync. That falls into the generic catch,
            // and the sale is retained with the exception message.
            val ventaRequest = CrearVentaRequest(
                uuidSync = UUID.fromString(venta.uuidSync).toString(),
                tipoVenta = tipo,
                modalidadPago = modalidadPagoDerivada(venta),
                clienteId = venta.clienteId,
                cajaId = venta.cajaId,
                nombreReferencia = venta.nombreReferencia,
                direccionEntrega = if (tipo == TipoVenta.CON_PREP_Y_ENTREGA) venta.direccionEntrega else null,
                observacion = venta.observacion,
                comentario = venta.comentario,
                lineas = items.toLineasVentaRequest(),
                surtidos = items.toSurtidosRequest().ifEmpty { null },
            )
            val confirm = ConfirmarVentaRequest(
                aperturaCajaId = aperturaCajaId,
                pagos = db.ventaEnCursoPagoDao().getPagos(venta.idLocal).map { it.toPagoRequest() }.ifEmpty { null },
                null,
                null,
                null,
                false,
            )

            val ventaServidor = ventaRemoteRepository.cobrarVenta(
                idempotencyKey = UUID.randomUUID().toString(),
                request = CobrarVentaRequest(ventaRequest, confirm),
            )

            // Server data is saved before the error is cleared, so a retained sale shows as
            // uploaded only once it has a remote id.
            ventaDao.guardarDatosServidor(
                idLocal = venta.idLocal,
                remoteId = ventaServidor.id,
                numeroInterno = ventaServidor.numeroInterno,
                numeroDocumento = ventaServidor.numeroDocumento,
                estadoNegocio = ventaServidor.estadoVenta.takeIf { it.isNotBlank() },
                ts = ahora,
            )

            ventaDao.limpiarError(venta.idLocal, ahora)
            log.info("subirVenta() OK uuid=${venta.uuidSync} remoteId=${ventaServidor.id}")
            Estado.SUBIDA
        } catch (e: UnauthorizedException) {
            Estado.SIN_RED
        } catch (e: BackendException) {
            // Status 0 counts as no connection, and any 5xx as a server fault. Both record the
            // error but do not retain the sale, so the next run retries it. Other codes retain it.
            val sinRed = e.statusCode == 0 || e.statusCode >= 500
            ventaDao.registrarError(venta.idLocal, e.statusCode, e.mensaje, ahora, ahora)
            if (sinRed) {
                Estado.SIN_RED
            } else {
                log.warning("subirVenta() rechazada uuid=${venta.uuidSync} code=${e.statusCode}: ${e.mensaje}")
                ventaDao.marcarRetenidaConservandoMotivo(venta.idLocal, ahora)
                Estado.RECHAZADA
            }
        } catch (e: CancellationException) {
            throw e // no tragarse la cancelación estructurada
        } catch (e: Exception) {
            log.severe("subirVenta() error inesperado uuid=${venta.uuidSync}: $e")
            registrarRechazo(
                db, venta, -1,
                e.message ?: "Error desconocido al subir la venta",
                ahora,
            )
            Estado.RECHAZADA
        }
    }

    private suspend fun registrarRechazo(
        db: TiendaAppDatabase,
        venta: VentaEnCursoEntity,
        codigo: Int,
        mensaje: String,
        ahora: Long,
    ) {
        // Error first, then retain. The retention call keeps the reason just written.
        db.ventaEnCursoDao().registrarError(venta.idLocal, codigo, mensaje, ahora, ahora)
        db.ventaEnCursoDao().marcarRetenidaConservandoMotivo(venta.idLocal, ahora)
    }

    /** Modalidad según el saldo y lo pagado localmente. */
    private fun modalidadPagoDerivada(venta: VentaEnCursoEntity): String = when {
        // Checked in order. For example, balance 0 gives CONTADO. Balance 500 with 200 paid gives
        // ABONADO. Balance 500 with 0 paid gives CREDITO.
        venta.saldoPendienteLocal <= 0L -> "CONTADO"
        venta.totalPagadoLocal > 0L -> "ABONADO"
        else -> "CREDITO"
    }

    /** Pago local → línea de pago del backend; los tipos no reconocidos se envían como EFECTIVO. */
    private fun VentaEnCursoPagoEntity.toPagoRequest() = PagoVentaItemRequest(
        tipoPago = when (tipoPago.uppercase()) {
            "TARJETA" -> TipoPagoVenta.TARJETA
            "TRANSFERENCIA" -> TipoPagoVenta.TRANSFERENCIA
            else -> TipoPagoVenta.EFECTIVO
        },
        monto = monto.toBigDecimalRoom().toDecimal(),
        null,
        referencia = referencia,
        fuenteDineroId = fuenteDineroId,
    )

    private companion object {
        val log: Logger = Logger.getLogger(VentaSyncUploader::class.java.simpleName)

        // Upper bound on queue re-reads per call, so a queue that keeps refilling cannot loop
        // forever.
        const val MAX_VUELTAS = 20
    }
}
