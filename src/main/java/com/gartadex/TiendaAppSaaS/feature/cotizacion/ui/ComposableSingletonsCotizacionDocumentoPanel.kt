/*
 * Supplies fixed row contents for the document panel's action buttons and two sample renderings of
 * CotizacionDocumentoContent. Both samples use cabeceraEjemplo(), 2026-11-06 as hoy and
 * puedeDespachar = true. They differ only in the due date and in how many arguments they pass.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

// Shared composable lambdas used by the quotation document panel and its previews.
object `ComposableSingletons$CotizacionDocumentoPanelKt` {

    /**
     * Lays out the icon, a small spacer and then the label, left to right within the caller's row.
     */
    internal val `lambda$1980619962`: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.PointOfSale, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(Dimens.spaceSmall))
        AppText("Despachar")
    }

    internal val `lambda$_1844031107`: @Composable RowScope.() -> Unit = {
        AppText("Cerrar")
    }

    internal val `lambda$_1609808590`: @Composable RowScope.() -> Unit = {
        AppText("Ir a la venta pendiente")
    }

    internal val `lambda$_1712365333`: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    /**
     * Passes all six arguments explicitly, with a plain Modifier and every callback a no-op.
     */
    internal val `lambda$1783787435`: @Composable () -> Unit = {
        val state = CotizacionDetalleUiState(
            12L,
            detalle = cabeceraEjemplo(),
            hoy = LocalDate(2026, 11, 6),
            puedeDespachar = true,
        )
        CotizacionDocumentoContent(state, {}, {}, Modifier, {}, {})
    }

    /**
     * A due date of 2026-11-03 falls three days before hoy, so this sample covers a due date that
     * has already passed. Only three arguments are given, and the remaining parameters take their
     * defaults.
     */
    internal val `lambda$_1254584775`: @Composable () -> Unit = {
        val state = CotizacionDetalleUiState(
            12L,
            detalle = cabeceraEjemplo().copy(fechaVencimiento = "2026-11-03"),
            hoy = LocalDate(2026, 11, 6),
            puedeDespachar = true,
        )
        CotizacionDocumentoContent(state, {}, {})
    }
}
