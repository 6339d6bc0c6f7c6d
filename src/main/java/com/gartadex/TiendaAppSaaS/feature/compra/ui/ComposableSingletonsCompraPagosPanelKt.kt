/*
 * Holds shared composable content blocks for the purchase payments panel: button-style row labels,
 * two of them with a leading add icon, and a preview of CompraPagosPanel filled with sample data.
 * Each property is a lambda created once, when the object is first accessed, and then reused by
 * every caller. The last property shows the preview lambda inside a themed surface.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$CompraPagosPanelKt` {
    /**
     * Add icon, then a fixed 6.dp gap, then the label. The entry at 40 uses Dimens.spaceSmall for
     * its gap instead.
     */
    internal val `lambda$-1343006997`: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Add, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(6.dp))
        AppText("Agregar ajuste del proveedor")
    }

    /**
     * Text-only row content; the entries below follow the same pattern with different labels.
     */
    internal val `lambda$1386558486`: @Composable RowScope.() -> Unit = {
        AppText("Anular pago")
    }

    internal val `lambda$242761526`: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    internal val `lambda$-201962970`: @Composable RowScope.() -> Unit = {
        AppText("Registrar pago")
    }

    /**
     * Same icon-then-text layout as the entry at 22, with the shorter "Agregar" label.
     */
    internal val `lambda$-625034761`: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Add, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(Dimens.spaceSmall))
        AppText("Agregar")
    }

    /**
     * Label text reads as a confirmation that goes ahead with the payment despite a prior prompt.
     */
    internal val `lambda$1209494992`: @Composable RowScope.() -> Unit = {
        AppText("Registrar abono de todos modos")
    }

    internal val `lambda$-809128621`: @Composable RowScope.() -> Unit = {
        AppText("Volver")
    }

    // Preview content: an applied purchase with a partial payment and a pending payment form
    internal val `lambda$500150629`: @Composable () -> Unit = {
        val detalle: CompraDetalleResponse = compraDetalleEjemplo().copy(
            estado = "APLICADA",
            total = Decimal("1882.00"),
            totalPagado = Decimal("500.00"),
            saldoPendiente = Decimal("1382.00")
        )
        CompraPagosPanel(
            CompraUiState(
                selectedId = detalle.id,
                panelMode = CompraPanelMode.PAGOS,
                detalle = detalle,
                pagoForm = PagoCompraFormState(
                    monto = 100000L,
                    fuentes = listOf(
                        FuentePagoLinea(1L, 2L, "Caja principal", "EFECTIVO", 100000L)
                    )
                )
            ),
            true,
            true,
            CompraPagosCallbacks()
        )
    }

    /**
     * Puts the preview panel on the theme background color. The preview it shows keeps 1882.00
     * total minus 500.00 paid equal to its 1382.00 balance, and its single payment source amount
     * of 100000 equals the form amount.
     */
    internal val `lambda$1871430278`: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = `lambda$500150629`
        )
    }
}
