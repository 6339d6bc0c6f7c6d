/*
 * Holds fixed composable lambdas that render VentasContent with sample states, one per screen
 * scenario: loading, a scan lookup with no match, a scan that resolved a ticket, create mode with
 * the date picker open, the tab hidden, and no sale selected. Most states start from
 * ventasEjemplo() and use copy to override only the fields that scenario needs. Each passes a
 * fresh VentasActions(). The detail lambdas forward the Modifier they receive to
 * VentaDetalleContent.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

internal object ComposableSingletonsVentasScreen {
    val ventasEmptyPreview: @Composable (() -> Unit) = @Composable {
        VentasContent(
            uiState = VentasUiState(
                isLoading = true,
            ),
            actions = VentasActions(),
            isTabVisible = true,
        )
    }

    /**
     * Sets both the not-found flag and the error text, so the scan dialog can show the
     * lookup-failure case.
     */
    val ventasNotFoundPreview: @Composable (() -> Unit) = @Composable {
        VentasContent(
            uiState = ventasEjemplo().copy(
                selectedVentaId = null,
                scanDialogVisible = true,
                scannedDocumento = "Ticket escaneado",
                scanLookupError = "No encontramos ninguna venta con ese código.",
                scanLookupNotFound = true,
            ),
            actions = VentasActions(),
            isTabVisible = true,
        )
    }

    val ventasTicketPreview: @Composable (() -> Unit) = @Composable {
        // Keeps base in a local so that selectedVenta is the first entry of the same sample page
        // the list shows; first() throws NoSuchElementException if that page is empty.
        val base = ventasEjemplo()
        VentasContent(
            uiState = base.copy(
                selectedVentaId = null,
                scanDialogVisible = true,
                scannedDocumento = "DOC-20261021-000042",
                selectedVenta = base.page.content.first(),
            ),
            actions = VentasActions(),
            isTabVisible = true,
        )
    }

    /**
     * Both text inputs hold the same day as fecha in ISO form, so the create form and its picker
     * start on the same date.
     */
    val ventasNewPreview: @Composable (() -> Unit) = @Composable {
        VentasContent(
            uiState = VentasUiState(
                fecha = LocalDate(2026, 10, 21),
                isCreateMode = true,
                createFechaInput = "2026-10-21",
                formFechaInput = "2026-10-21",
                formPickerVisible = true,
            ),
            actions = VentasActions(),
            isTabVisible = true,
        )
    }

    /**
     * ventaDetalleAltModifier is declared further down, but it is read only when this lambda runs,
     * after the object has finished initializing.
     */
    val ventasPreviewNoFlag: @Composable (() -> Unit) = @Composable {
        VentasContent(
            uiState = ventasEjemplo(),
            actions = VentasActions(),
            isTabVisible = false,
            ventaDetalleContent = ventaDetalleAltModifier,
        )
    }

    val ventasCopyPreview: @Composable (() -> Unit) = @Composable {
        VentasContent(
            uiState = ventasEjemplo().copy(
                selectedVentaId = null,
            ),
            actions = VentasActions(),
            isTabVisible = true,
        )
    }

    val ventasPreview: @Composable (() -> Unit) = @Composable {
        VentasContent(
            uiState = ventasEjemplo(),
            actions = VentasActions(),
            isTabVisible = true,
            ventaDetalleContent = ventaDetalleModifier,
        )
    }

    /**
     * Renders the detail pane for sale 42 and applies whatever Modifier the caller's layout passes
     * in.
     */
    val ventaDetalleAltModifier: @Composable ((Modifier) -> Unit) = @Composable { modifier ->
        VentaDetalleContent(
            uiState = VentaDetalleUiState(
                idVenta = 42L,
                createdDate = LocalDate(2026, 10, 21),
                detalle = ventaDetalleEjemplo(),
            ),
            onBack = {},
            onRetry = {},
            modifier = modifier,
        )
    }

    val ventaDetalleModifier: @Composable ((Modifier) -> Unit) = @Composable { modifier ->
        VentaDetalleContent(
            uiState = VentaDetalleUiState(
                idVenta = 42L,
                createdDate = LocalDate(2026, 10, 21),
                detalle = ventaDetalleEjemplo(),
            ),
            onBack = {},
            onRetry = {},
            modifier = modifier,
        )
    }

    /**
     * Runs in RowScope, so it can fill a row-based content slot with the "Limpiar" text.
     */
    val clearButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
        AppText(text = "Limpiar")
    }

    /**
     * Ignores its Modifier and draws nothing, for a slot that must be given but should stay empty.
     */
    val emptyModifierLambda: @Composable ((Modifier) -> Unit) = @Composable { _ -> }
}
