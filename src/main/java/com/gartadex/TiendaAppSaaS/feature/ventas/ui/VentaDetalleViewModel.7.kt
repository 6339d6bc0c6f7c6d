package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.request.CertificarFelRequest
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.ConsultaNitResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.DocumentoFelResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.VentaRemoteRepository
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class VentaDetalleViewModel(
    private val repository: VentaRemoteRepository,
    private val felRepository: FelRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(VentaDetalleUiState())

    private val eventos = Channel<VentaDetalleEvento>(Channel.BUFFERED)

    fun consultarFelNit() {
        val fel = _uiState.value.fel ?: return
        if (fel.consultandoNit) return
        val nit = fel.receptorNit.trim()
        if (nit.isBlank()) {
            actualizarFel { it.copy(errorMessage = "Ingresa el NIT a consultar") }
            return
        }
        // Captured so the callbacks can drop results that arrive after a different sale was
        // opened.
        val ventaId = _uiState.value.ventaId
        // consultandoNit is the re-entry guard checked above; every callback resets it to false.
        actualizarFel { it.copy(consultandoNit = true, errorMessage = null) }
        ejecutarOperacion(
            operacion = "consultarNitFel",
            bloquearUi = false,
            alExito = alExito@{ resultado: ConsultaNitResponse ->
                // Ignora la respuesta si mientras tanto se abrió otra venta.
                if (_uiState.value.ventaId != ventaId) return@alExito
                val nombre = resultado.nombre
                if (resultado.encontrado && !nombre.isNullOrBlank()) {
                    // Prefers the NIT returned by the lookup and falls back to the trimmed typed
                    // value, so nitConsultado records exactly the NIT whose name was filled in.
                    val nitOficial = resultado.nit.takeUnless { it.isNullOrBlank() } ?: nit
                    actualizarFel {
                        it.copy(
                            consultandoNit = false,
                            receptorNit = nitOficial,
                            receptorNombre = resultado.nombre,
                            nitConsultado = nitOficial,
                            consultaMensaje = null,
                        )
                    }
                } else {
                    // A lookup without a usable name clears nitConsultado, so the name must be
                    // typed by hand.
                    actualizarFel {
                        it.copy(
                            consultandoNit = false,
                            consultaMensaje = resultado.mensaje ?: "NIT no encontrado",
                            nitConsultado = null,
                        )
                    }
                }
            },
            alError = alError@{ error: BackendException ->
                if (_uiState.value.ventaId != ventaId) return@alError
                actualizarFel {
                    it.copy(
                        consultandoNit = false,
                        consultaMensaje = error.mensaje.takeUnless { m -> m.isNullOrBlank() }
                            ?: "No se pudo consultar el NIT",
                        nitConsultado = null,
                    )
                }
            },
        ) {
            felRepository.consultarNit(nit)
        }
    }

    fun certificarFel(seleccion: CertificarFelSeleccion) {
        val snapshot = _uiState.value
        val fel = snapshot.fel ?: return
        if (fel.isSubmitting) return
        val ventaId = snapshot.ventaId ?: return

        // --- Validación del receptor ---
        val receptorNit: String
        val receptorNombre: String?
        if (fel.receptorModo == FelReceptorModo.NIT) {
            val nit = fel.receptorNit.trim()
            if (nit.isBlank()) {
                actualizarFel { it.copy(errorMessage = "Ingresa el NIT del receptor o cambia a Consumidor Final") }
                return
            }
            val nombre = fel.receptorNombre.trim()
            if (nombre.isBlank()) {
                actualizarFel { it.copy(errorMessage = "Ingresa el nombre del receptor (consulta el NIT o escríbelo)") }
                return
            }
            receptorNit = nit
            receptorNombre = nombre
        } else {
            // Consumidor Final is sent as the literal "CF" with no receptor name.
            receptorNit = "CF"
            receptorNombre = null
        }
        // A blank email becomes null and skips format validation; only a non-empty address must
        // match CORREO_VALIDO.
        val correo = fel.receptorCorreo.trim().ifBlank { null }
        if (correo != null && !CORREO_VALIDO.matches(correo)) {
            actualizarFel { it.copy(errorMessage = "El correo del receptor no tiene un formato válido") }
            return
        }

        val request = CertificarFelRequest(
            ventaId = ventaId,
            ventaDetalleIds = if (seleccion.total) null else seleccion.lineaIds,
            receptorNit = receptorNit,
            receptorNombre = receptorNombre,
            receptorCorreo = correo,
            usarFechaActual = seleccion.certificarConFechaHoy,
        )
        // isSubmitting set here is what makes the check above reject a second tap while
        // certification runs.
        actualizarFel { it.copy(isSubmitting = true, errorMessage = null) }
        ejecutarOperacion(
            operacion = "certificarFel",
            bloquearUi = true,
            alExito = { _: DocumentoFelResponse ->
                val actual = _uiState.value
                if (actual.ventaId != null && actual.ventaId == ventaId) {
                    // Closing the form (fel = null) and reloading happen only while the certified
                    // sale is still shown; the Actualizada event is sent either way.
                    _uiState.update { it.copy(fel = null, mensaje = "Documento certificado correctamente", modo = VentaPanelMode.DETALLE) }
                    cargar(ventaId)
                }
                eventos.send(VentaDetalleEvento.Actualizada)
            },
            alError = alError@{ error: BackendException ->
                if (error.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(error)
                avisarError(error, "No se pudo certificar el documento")
                // The error is reported even if another sale was opened meanwhile, but the form
                // fields are only touched for the sale that was submitted.
                if (_uiState.value.ventaId != ventaId) return@alError
                actualizarFel { it.copy(isSubmitting = false, errorMessage = error.mensaje.takeUnless { m -> m.isNullOrBlank() } ?: "No se pudo certificar el documento") }
            },
            alFinalizar = { actualizarFel { it.copy(isSubmitting = false) } },
        ) { felRepository.certificar(request) }
    }

    fun abrirGestionCredito() {
        // Credit management only opens for a loaded detail that has payment data.
        if (_uiState.value.detalle?.pago == null) return
        resetearImpresion()
        _uiState.update {
            it.copy(modo = VentaPanelMode.GESTION_CREDITO)
        }
    }

    fun cerrarGestionCredito() {
        resetearImpresion()
        _uiState.update {
            it.copy(modo = VentaPanelMode.DETALLE)
        }
    }

    fun abrirRegistrarAbono() = abrirFormularioAbono(esSaldar = false)

    fun abrirSaldarTotal() = abrirFormularioAbono(esSaldar = true)
}
