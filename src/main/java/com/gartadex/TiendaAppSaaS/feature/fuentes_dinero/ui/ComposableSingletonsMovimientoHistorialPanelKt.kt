/*
 * Holds composable lambdas as fields of one internal object, so each lambda is created once and
 * the same instance is reused wherever it is passed. The lambdas with a RowScope receiver supply
 * content for row-scoped slots: an add icon with "Nuevo", or a single "Limpiar" or "Cancelar"
 * label. The lambda with a LazyItemScope receiver draws a centered loading spinner as a list item.
 * The lambdas with no receiver build previews: a history panel with three sample movements and
 * active filters, the same panel wrapped in a background surface, and the origin filter dialog
 * with no-op callbacks.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlinx.datetime.LocalDate

/**
 * Shared composable lambdas used by the movement history panel and its previews.
 */
internal object ComposableSingletonsMovimientoHistorialPanelKt {

    // Content of the "new movement" button: icon, spacing and label.
    val lambda_1477502759: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Add, null, Modifier.size(Dimens.SmallIconSize))
        Spacer(Modifier.width(Dimens.SpaceSmall))
        AppText("Nuevo")
    }

    /**
     * Label-only content with a RowScope receiver, so it fits any slot typed as row content; it
     * matches lambda_1405919826 but is a separate instance.
     */
    val lambda_406535003: @Composable RowScope.() -> Unit = {
        AppText("Limpiar")
    }

    // Loading indicator shown as the last list item while more pages load.
    val lambda_708373903: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.SpaceMedium),
            contentAlignment = Alignment.Center
        ) {
            // The Box fills the width, so Alignment.Center places this fixed 24.dp indicator in
            // the horizontal middle of the list, with Dimens.SpaceMedium above and below it.
            AppCircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = Dimens.ProgressStroke
            )
        }
    }

    /**
     * Same "Limpiar" label as lambda_406535003, kept as its own field, so changing one call site's
     * content does not change the other.
     */
    val lambda_1405919826: @Composable RowScope.() -> Unit = {
        AppText("Limpiar")
    }

    /**
     * A "Cancelar" label for a row-scoped slot; lambda_1057318397 renders the same text.
     */
    val lambda_407514869: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    /**
     * A second "Cancelar" instance, independent of lambda_407514869.
     */
    val lambda_1057318397: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    // Preview content: history panel with sample movements and active filters.
    val lambda_1660058223: @Composable () -> Unit = {
        MovimientoHistorialPanel(
            FuentesUiState(
                selectedFuenteId = 1L,
                panelMode = FuentePanelMode.HISTORIAL_MOVIMIENTOS,
                historial = HistorialMovimientosState(
                    movimientos = listOf(
                        movimientoEjemplo(origen = "VENTA", descripcion = "Venta V-0001-42"),
                        movimientoEjemplo(
                            2L, "EGRESO", "200.00", "1300.00",
                            origen = "AJUSTE_MANUAL",
                            descripcion = "Pago de luz"
                        ),
                        movimientoEjemplo(
                            3L, "EGRESO", "150.00", "1150.00", "ANULADO",
                            motivoAnulacion = "Error de registro"
                        )
                    ),
                    totalElementos = 3L,
                    hayMas = true,
                    tipoFiltro = null,
                    fechaDesde = "2026-10-01",
                    fechaHasta = "2026-10-25",
                    origenesFiltro = setOf(OrigenFiltro.VENTA, OrigenFiltro.AJUSTE_MANUAL)
                )
            ),
            HistorialCallbacks(),
            true,
            true,
            LocalDate(2026, 10, 25)
        )
    }

    /**
     * Reads lambda_1660058223 as its content. Object properties are initialized in declaration
     * order, so that field must stay above this one, or it would still be null when this lambda is
     * built.
     */
    val lambda_1172274254: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = lambda_1660058223
        )
    }

    // Preview content for the origin filter dialog.
    val lambda_894681485: @Composable () -> Unit = {
        MovimientoFiltroDialog(
            setOf(OrigenFiltro.VENTA, OrigenFiltro.GASTO),
            emptySet(),
            remember<(OrigenFiltro) -> Unit> { {} },
            remember { {} },
            remember { {} },
            remember { {} }
        )
    }
}
