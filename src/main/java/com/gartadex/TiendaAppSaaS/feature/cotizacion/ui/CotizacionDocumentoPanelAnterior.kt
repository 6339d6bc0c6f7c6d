package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

// Fuera del build: panel de otra versión (CotizacionDetalleState, HeaderDocumento, GuiaMargen… no existen); nada lo llama.
/**
 * Panel de la vista previa **como documento**: membrete, referencia destacada, bloque informativo
 * con colores y una tabla sin bordes externos.
 *
 * Se divide así:
 *   - [CotizacionDocumentoPanel]: orquesta en el orden del formato (membrete → referencia →
 *     info + QR → tabla → totales → notas → pie), con la guía de margen incluida.
 *   - [HeaderDocumento], [ReferenciaDocumento], [BloqueInformacion], [CeldaInformacion],
 *     [PorcionQrDocumento], [FilaTablaDocumento], [TotalesDocumento], [PiePagina]: cada uno una
 *     porción del documento, todas con capas independientes del ViewModel (sólo reciben datos).
 */
@Composable
fun CotizacionDocumentoPanel(
    state: CotizacionDetalleState,
    @Suppress("UNUSED_PARAMETER") onPlantillaClick: () -> Unit,
    onGuardarLogo: (String) -> Unit,
) {
    val cot = state.cotizacion
    // Without a detalle the whole panel renders nothing, not even the header.
    val detalle = state.detalle ?: return
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // The last argument only tells the header whether a QR URL exists.
        HeaderDocumento(cot, detalle, onGuardarLogo, state.qrCotizacionUrl != null)
        AvisoCierre(state.estado, detalle)
        ReferenciaDocumento(cot, state.nombreVendedor)
        // IntrinsicSize.Min bounds the row to its tallest child, so the QR column's fillMaxHeight
        // matches the info block instead of taking all available height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .drawBehind { guiaMargen() },
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            BloqueInformacion(Modifier.weight(1f), cot, state.cliente)
            // The QR column is fixed at 74dp; the info block's weight takes the remaining width.
            PorcionQrDocumento(state, Modifier.width(74.dp).fillMaxHeight())
        }
        GuiaMargen {
            TablaDetalles(detalle = detalle, modo = TablaDetallesMode.DOCUMENTO)
        }
        TotalesDocumento(detalle)
        GuiaMargen { NotasDocumento(detalle) }
        PiePagina()
    }
}
