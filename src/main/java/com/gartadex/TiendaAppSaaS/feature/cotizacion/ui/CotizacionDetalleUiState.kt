/*
 * Holds everything the quotation detail screen shows: the summary and detail responses, loading
 * and error flags, today's date, print, share, notice and dispatch-dialog state. The header,
 * dispatch permission and document-action flag are computed properties, so each read recomputes
 * them from the current fields. New screen states are produced by copying this value. Dispatch
 * permission depends on the header, which in turn reads the date, so updating either field changes
 * what the screen allows.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.cotizacionVencida
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.despachable
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.puedeDespacharCotizacion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import kotlinx.datetime.LocalDate

/**
 * fecha is passed to cotizacionVencida as today, so until a caller copies in a real date the
 * 1970-01-01 default is used to judge expiry.
 */
data class CotizacionDetalleUiState(
    val cotizacionId: Long? = null,
    val resumen: CotizacionResumenResponse? = null,
    val detalle: CotizacionDetalleResponse? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val fecha: LocalDate = LocalDate(1970, 1, 1),
    val impresion: EstadoImpresion = EstadoImpresion.Idle,
    val generandoCompartir: Boolean = false,
    val documento: DocumentoCompartible? = null,
    val aviso: Pair<Boolean, String>? = null,
    val turnoAbierto: Boolean = false,
    val despachar: DespacharDialogState? = null,
) {
    // Builds the header from the detail response, falling back to the summary field by field.
    val cabecera: CotizacionCabecera?
        get() {
            val source = detalle
            val header = resumen
            // Returns null when neither response has an id, so no header exists before one of them
            // loads.
            val id = source?.id ?: header?.id ?: return null
            val estado = EstadoCotizacion.from(source?.estado ?: header?.estado)
            val vencimiento = source?.fechaVencimiento ?: header?.fechaVencimiento
            // Used only for the fallback label: with no document number from either source,
            // numeroInterno 42 gives "COT-42", and a missing numeroInterno gives "COT-0".
            val numeroInterno = source?.numeroInterno ?: header?.numeroInterno ?: 0L
            // The quotation counts as expired only when its state is despachable.
            return CotizacionCabecera(
                id = id,
                documento = source?.numeroDocumento
                    ?: header?.numeroDocumento
                    ?: "COT-$numeroInterno",
                estado = estado,
                vencida = estado.despachable && cotizacionVencida(
                    fechaVencimiento = vencimiento,
                    hoy = fecha,
                    vencidaServidor = source?.vencida ?: header?.vencida ?: false,
                ),
                cliente = (source?.nombreCliente ?: header?.nombreCliente)
                    ?.takeIf { it.isNotBlank() }
                    ?: (source?.nombreReferencia ?: header?.nombreReferencia)
                        ?.takeIf { it.isNotBlank() }
                    ?: "Consumidor Final",
                referencia = (source?.nombreReferencia ?: header?.nombreReferencia)
                    ?.takeIf {
                        // The reference is kept only when a non-blank client name exists, so a
                        // reference that already stood in as cliente is not shown a second time.
                        !(source?.nombreCliente ?: header?.nombreCliente).isNullOrBlank() &&
                            it.isNotBlank()
                    },
                creadoPor = (source?.creadoPorNombre ?: header?.creadoPorNombre)
                    ?.takeIf { it.isNotBlank() },
                fechaCreacion = source?.fechaCreacion ?: header?.fechaCreacion,
                fechaEmision = source?.fechaEmision ?: header?.fechaEmision.orEmpty(),
                fechaVencimiento = vencimiento,
                subtotal = source?.subtotal ?: header?.subtotal ?: Decimal.ZERO,
                totalImpuesto = source?.totalImpuesto ?: header?.totalImpuesto ?: Decimal.ZERO,
                total = source?.total ?: header?.total ?: Decimal.ZERO,
            )
        }

    val puedeDespachar: Boolean
        get() {
            // The getter rebuilds the header on every read, so it is read once here, which also
            // allows the null check to smart-cast it.
            val cabecera = cabecera
            // A header built only from the summary cannot dispatch, because detalle must also be
            // loaded.
            return cabecera != null &&
                puedeDespacharCotizacion(
                    estado = cabecera.estado,
                    vencida = cabecera.vencida,
                    turnoAbierto = turnoAbierto,
                ) &&
                detalle != null
        }

    /**
     * Document actions need the loaded detail and are hidden for annulled quotations.
     */
    val accionesDocumento: Boolean
        get() = detalle != null && cabecera?.estado != EstadoCotizacion.ANULADA
}
