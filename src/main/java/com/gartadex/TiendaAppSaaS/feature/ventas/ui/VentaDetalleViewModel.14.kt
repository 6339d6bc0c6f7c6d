package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.maxDecimal
import com.gartadex.TiendaAppSaaS.core.util.minDecimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoConsumoLote
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoDevolucion
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// Error handling, sale cancellation and return-form state updates, and the fel
// receptor form, written as small state-transforming helpers.
class VentaDetalleViewModel(
    private val repository: VentaRemoteRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(VentaDetalleUiState())

    private fun manejarErrorDetalle(e: BackendException) {
        // A plan-limit error opens the dialog and still updates state below, so it also sets
        // either the restricted-access flag or the error message.
        if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
        // A 403 marks the screen as restricted instead of showing a message.
        if (e.statusCode == 403) {
            _uiState.update { it.copy(accesoRestringido = true) }
        } else {
            // A blank backend message falls back to the generic load error.
            val msg = e.mensaje.ifBlank { "No se pudo cargar la venta" }
            _uiState.update { it.copy(mensajeError = msg) }
        }
    }

    // ─── Devoluciones ──────────────────────────────────────────────────────────────

    private fun cargarDevoluciones(ventaId: Long, ticket: Int) {
        // Loads without a spinner. Errors are ignored, so the last list shown stays in place.
        ejecutarOperacion(
            mostrarCarga = false,
            onExito = { lista ->
                // Solo aplica el resultado de la carga más reciente.
                if (ticket == devolucionTicket) _uiState.update { it.copy(devoluciones = lista) }
            },
            onError = { },
        ) { repository.listarDevoluciones(ventaId) }
    }

    private fun avisoExito(it: VentaDetalleUiState) = it.avisoExito
    private fun VentaDetalleUiState.limpiarAvisoExito() = copy(avisoExito = null)

    private fun errorTracking(it: VentaDetalleUiState) = it.errorTracking
    private fun VentaDetalleUiState.limpiarErrorTracking() = copy(errorTracking = null)

    private fun errorCompartir(it: VentaDetalleUiState) = it.errorCompartir
    private fun VentaDetalleUiState.resetearCompartir() = copy(errorCompartir = null)

    private fun VentaDetalleUiState.anulacionCompletada() = copy(
        anular = null,
        avisoExito = "Venta anulada correctamente",
    )

    /**
     * A null message uses the generic cancel error. If no cancel form is open, the state stays
     * without one.
     */
    private fun VentaDetalleUiState.errorAnulacion(mensaje: String?) = copy(
        anular = anular?.copy(procesando = false, error = mensaje ?: "No se pudo anular la venta"),
    )

    private fun VentaDetalleUiState.iniciarCargaFuentes() = copy(
        anular = anular?.copy(cargandoDevolucion = true),
    )

    private fun VentaDetalleUiState.fuentesDevolucionCargadas(
        opciones: List<String>,
        nombres: Map<String, String>,
    ) = copy(
        anular = anular?.copy(
            cargandoDevolucion = false,
            opcionesDevolucion = opciones,
            nombresPorTipo = nombres,
        ),
    )

    // ─── Formulario de devolución (puro, sin I/O) ──────────────────────────────────

    private fun VentaDetalleUiState.marcarDevolucionAbierta() = copy(
        devolucion = devolucion?.copy(cargando = true),
    )

    private fun VentaDetalleUiState.cargarOpcionesDevolucion(
        opciones: List<TipoDevolucion>,
    ) = copy(
        devolucion = devolucion?.copy(
            cargando = false,
            opcionesTipo = opciones,
        ),
    )

    private fun DevolucionFormUi.aplicarMotivo(motivo: MotivoDevolucion): DevolucionFormUi {
        // Stock errors and damaged products never return stock. Every line is overwritten, so
        // per-line choices are reset whenever the motive changes.
        val reingresa = when (motivo) {
            MotivoDevolucion.ERROR_STOCK, MotivoDevolucion.PRODUCTO_DANADO -> false
            else -> true
        }
        val consumo = consumoPorMotivo(motivo)
        return copy(
            lineas = lineas.map {
                it.copy(
                    reingresaStock = reingresa,
                    motivoConsumo = if (reingresa) null else consumo,
                )
            },
            motivo = motivo,
            errorMotivo = null,
        )
    }

    /**
     * Notes are cut to 500 characters.
     */
    private fun DevolucionFormUi.aplicarNota(nota: String) = copy(notas = nota.take(500))

    private fun DevolucionFormUi.fijarCantidad(ventaDetalleId: Long, cantidad: Decimal) = recalcular(
        copy(
            lineas = lineas.map {
                if (it.ventaDetalleId != ventaDetalleId) it
                else it.copy(cantidad = minDecimal(maxDecimal(cantidad, Decimal.ZERO), it.neto))
            },
            error = null,
        ),
    )

    private fun DevolucionFormUi.alternarReingresa(
        ventaDetalleId: Long,
        reingresa: Boolean,
    ): DevolucionFormUi {
        // Falls back to OTRO when the current motive gives no consumption reason.
        val consumo = consumoPorMotivo(motivo) ?: MotivoConsumoLote.OTRO
        return copy(
            lineas = lineas.map {
                if (it.ventaDetalleId != ventaDetalleId) it
                else it.copy(
                    reingresaStock = reingresa,
                    motivoConsumo = if (reingresa) null else it.motivoConsumo ?: consumo,
                )
            },
        )
    }

    private fun DevolucionFormUi.setDevolucionMotivoConsumo(
        ventaDetalleId: Long,
        motivo: MotivoConsumoLote,
    ) = copy(
        lineas = lineas.map {
            if (it.ventaDetalleId != ventaDetalleId) it
            else it.copy(motivoConsumo = motivo)
        },
    )

    private fun DevolucionFormUi.seleccionarFuenteDevolucionParcial(id: Long?) = copy(
        asientoRefId = id,
        error = null,
    )

    private fun CertificarFelUiState.fijarModoReceptor(modo: FelReceptorModo) = copy(
        receptorModo = modo,
        errorReceptor = null,
    )

    /**
     * The NIT is stored in uppercase.
     */
    private fun CertificarFelUiState.fijarNitReceptor(v: String) = copy(
        receptorNit = v.uppercase(),
        errorReceptor = null,
    )

    /**
     * Editing the name leaves errorReceptor unchanged.
     */
    private fun CertificarFelUiState.fijarNombreReceptor(v: String) = copy(
        receptorNombre = v,
    )

    private fun CertificarFelUiState.fijarCorreoReceptor(v: String) = copy(
        correoCliente = v,
        errorCorreo = null,
    )

    private fun CertificarFelUiState.nitRequeridoConsulta() = copy(
        errorReceptor = "Ingresa un NIT para consultar",
    )

    private fun CertificarFelUiState.activarConsultaFel() = copy(
        consultandoNit = true,
        errorReceptor = null,
    )

    private fun CertificarFelUiState.nitRequeridoCertificar() = copy(
        errorReceptor = "Ingresa el NIT del receptor",
    )

    private fun CertificarFelUiState.nombreSugeridoCertificar() = copy(
        errorReceptor = "Consulta o ingresa el nombre del receptor",
    )

    private fun CertificarFelUiState.correoInvalido() = copy(
        errorCorreo = "Correo no válido",
    )

    /**
     * Clears earlier errors and any previous result before a new certification starts.
     */
    private fun CertificarFelUiState.activarCargaCertificar() = copy(
        errorCorreo = null,
        errorReceptor = null,
        certificandoNit = true,
        resultado = null,
    )

    private fun CertificarFelUiState.desactivarCargaCertificar() = copy(certificandoNit = false)
}
