/*
 * Holds the state of a sale detail screen as one immutable value: the loaded sale and its returns,
 * the open dialogs and forms, the panel mode, and loading, submitting and error flags for
 * payments, logistics, tracking, electronic invoicing, printing and sharing. Because it is a data
 * class, state changes produce new instances through copy.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.DevolucionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import kotlinx.datetime.LocalDate

/**
 * Only hoy lacks a default, so every instance needs a date. Every other field starts as null,
 * false or an empty list, except panelMode (DETALLE), impresion (Idle) and accionDocumento
 * (IMPRIMIR). Equality compares all fields.
 */
data class VentaDetalleUiState(
    val ventaId: Long? = null,
    val hoy: LocalDate,
    val detalle: VentaDetalleResponse? = null,
    val devoluciones: List<DevolucionResumenResponse> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val sinPermiso: Boolean = false,
    val mostrarSello: Boolean = false,
    val anular: AnularVentaDialogState? = null,
    val descartar: DescartarVentaDialogState? = null,
    val incobrable: IncobrableDialogState? = null,
    val cambiarCliente: CambiarClienteDialogState? = null,
    val avisoExito: String? = null,
    val panelMode: VentaPanelMode = VentaPanelMode.DETALLE,
    val devolucion: DevolucionFormUi? = null,
    val abono: AbonoFormUi? = null,
    val fuentesCobro: List<FuenteCobroItemResponse> = emptyList(),
    val isCargandoFuentesCobro: Boolean = false,
    val isSubmittingPagoInfo: Boolean = false,
    val isSubmittingLogistica: Boolean = false,
    val errorLogistica: String? = null,
    val compartiendoTracking: Boolean = false,
    val compartirSeguimiento: CompartirSeguimientoParams? = null,
    val errorTracking: String? = null,
    val fel: CertificarFelUiState? = null,
    val impresion: EstadoImpresion = EstadoImpresion.Idle,
    val eligiendoDocumento: Boolean = false,
    val accionDocumento: AccionDocumentoVenta = AccionDocumentoVenta.IMPRIMIR,
    val tituloTicket: String? = null,
    val generandoCompartir: Boolean = false,
    val compartir: DocumentoCompartible? = null,
    val errorCompartir: String? = null,
    val avisoCompartir: Pair<Boolean, String>? = null,
)
