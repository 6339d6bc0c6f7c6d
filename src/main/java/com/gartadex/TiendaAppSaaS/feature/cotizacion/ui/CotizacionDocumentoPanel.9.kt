package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

// Part of the cotizacion document panel: the despachar dialog, the sample quote,
// the previews and the helpers of the detail and document content.

@Composable
private fun DespacharCotizacionDialog(
    cabecera: CotizacionCabecera,
    dialogo: DespacharDialogState,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit,
    irACaja: (Long) -> Unit
) {
    val cs = AppTheme.colorScheme
    AppDialog(
        // The dialog cannot be dismissed while the dispatch is being submitted
        onDismissRequest = { if (!dialogo.isSubmitting) onCerrar() },
        width = Dimens.dialogWidth,
        dismissOnBackPress = !dialogo.isSubmitting,
        dismissOnClickOutside = !dialogo.isSubmitting
    ) {
        DespacharCotizacionDialogContent(dialogo, cs, cabecera, onCerrar, irACaja, onConfirmar)
    }
}

/**
 * Line amounts add up to the total: 5 × 90.00 = 450.00 and 2.5 × 20.00 = 50.00, giving 500.00. The
 * header subtotal 446.43 plus taxes 53.57 also gives 500.00, so the total includes the taxes. The
 * second line leaves out the product code and presentation fields so the previews also show a line
 * without them.
 */
internal fun cabeceraEjemplo(): CotizacionDetalleResponse =
    CotizacionDetalleResponse(
        id = 12L,
        folio          = 12L,
        folioCompleto  = "COT-20261102-000012",
        estado         = "ENVIADA",
        terceroNombre  = "Ferretería El Martillo",
        fechaEmision   = "2026-11-02",
        fechaVencimiento = "2026-11-09",
        subtotal         = Decimal("446.43"),
        totalImpuestos   = Decimal("53.57"),
        total            = Decimal("500.00"),
        usuarioVendedor  = "Rosa Medina",
        createdAt        = "2026-11-02T09:15:00",
        lineas = listOf(
            CotizacionDetalleLineaResponse(
                id               = 1L,
                productoCodigo       = "CEM42",
                productoDescripcion  = "Cemento gris 42.5 kg",
                presentacionId       = 3L,
                presentacionNombre   = "Saco",
                cantidadUnidadOrigen = Decimal("5"),
                cantidad             = Decimal("5"),
                precioUnidadOrigen   = Decimal("95.00"),
                precioVenta          = Decimal("90.00"),
                subtotalLinea        = Decimal("450.00")
            ),
            CotizacionDetalleLineaResponse(
                id                   = 2L,
                productoDescripcion  = "Clavo 3 pulgadas",
                unidadOrigenCodigo   = "lb",
                cantidad             = Decimal("2.5"),
                precioVenta          = Decimal("20.00"),
                subtotalLinea        = Decimal("50.00"),
                posicion             = 2
            )
        )
    )

@Preview(name = "Cotización abierta", widthDp = 460, heightDp = 760)
@Composable
private fun CotizacionDocumentoPreview() {
    TiendaAppSaaSTheme {
        CotizacionDocumentoContent(
            state = CotizacionDetalleUiState(detalle = cabeceraEjemplo()),
            onImprimir = {},
            onCompartir = {}
        )
    }
}

@Preview(name = "Cotización vencida", widthDp = 460, heightDp = 760)
@Composable
private fun CotizacionVencidaPreview() {
    TiendaAppSaaSTheme {
        // Only the estado differs from the open-quote preview. All amounts and lines are the same.
        CotizacionDocumentoContent(
            state = CotizacionDetalleUiState(detalle = cabeceraEjemplo().copy(estado = "VENCIDA")),
            onImprimir = {},
            onCompartir = {}
        )
    }
}

private fun detalleState(state: State<CotizacionDetalleUiState>): CotizacionDetalleUiState = state.value

/**
 * The dispatch dialog is closed through the view model before navigating, so the dialog state is
 * cleared before the caja screen opens with this id.
 */
private fun cerrarDespacharYIrACaja(viewModel: CotizacionDetalleViewModel, ir: (Long) -> Unit, id: Long) {
    viewModel.cerrarDespachar()
    ir(id)
}

@Composable
private fun ImprimirButton(onImprimir: () -> Unit, habilitado: Boolean, cs: ColorScheme) {
    AppIconButton(onClick = onImprimir, enabled = habilitado) {
        // A disabled button dims its icon to 0.38 alpha. CompartirIcon applies the same rule.
        AppIcon(AppIcons.print, "Imprimir ticket", tint = cs.onSurfaceVariant.copy(alpha = if (habilitado) 1f else 0.38f))
    }
}

@Composable
private fun CompartirIcon(state: CotizacionDetalleUiState, cs: ColorScheme, habilitado: Boolean) {
    // While the shared document is being generated, a spinner of the small icon size takes the
    // place of the share icon, so the button keeps its size.
    if (state.generandoCompartir) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(Dimens.smallIconSize),
            strokeWidth = Dimens.progressStroke
        )
    } else {
        AppIcon(
            AppIcons.share,
            "Compartir documento",
            tint = cs.onSurfaceVariant.copy(alpha = if (habilitado) 1f else 0.38f)
        )
    }
}
