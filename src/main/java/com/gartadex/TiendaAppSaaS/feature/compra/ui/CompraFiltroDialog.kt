package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import kotlinx.datetime.LocalDate

// Filter dialog for compras: counts the draft's active filters, lays out the
// dialog content and opens the provider picker on demand.
@Composable
fun CompraFiltroDialog(
    draft: CompraFiltroDraft,
    hoy: LocalDate,
    proveedores: List<ProveedorSelectorResponse>,
    isCargandoProveedores: Boolean,
    proveedoresError: String?,
    onUpdateDraft: (CompraFiltroDraft) -> Unit,
    onSeleccionarProveedor: (ProveedorSelectorResponse) -> Unit,
    onReintentarProveedores: () -> Unit,
    onAplicar: () -> Unit,
    onLimpiar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    // A date range counts as a single filter.
    val filtrosActivos = listOfNotNull(
        draft.proveedorId,
        draft.desde ?: draft.hasta,
        draft.orden,
    ).size
    // Tracks the current draft, unlike habiaFiltros, which stays fixed at its first value. A draft
    // with a proveedor and both desde and hasta set but no orden gives filtrosActivos 2.
    val hayFiltros = filtrosActivos > 0
    // Whether filters were already active when the dialog was first shown.
    val habiaFiltros = remember { filtrosActivos > 0 }
    // Picker visibility is local UI state and starts closed each time this dialog enters
    // composition.
    var eligiendoProveedor by remember { mutableStateOf(false) }

    AppDialog(
        onDismiss = onDismiss,
        maxWidth = Dimens.largeDialogWidth,
    ) {
        CompraFiltroDialogContent(
            colors = colors,
            draft = draft,
            hoy = hoy,
            filtrosActivos = filtrosActivos,
            hayFiltros = hayFiltros,
            habiaFiltros = habiaFiltros,
            onUpdateDraft = onUpdateDraft,
            onElegirProveedor = { eligiendoProveedor = true },
            onSeleccionarProveedor = onSeleccionarProveedor,
            onLimpiar = onLimpiar,
            onAplicar = onAplicar,
            onDismiss = onDismiss,
        )
    }

    // The picker is a separate dialog layered over the filter dialog. Dismissing it closes only
    // the picker. Selecting reports the proveedor first and then closes the picker.
    if (eligiendoProveedor) {
        ProveedorSelectorDialog(
            proveedores = proveedores,
            selectedProveedorId = draft.proveedorId,
            isLoading = isCargandoProveedores,
            error = proveedoresError,
            onRetry = onReintentarProveedores,
            onDismiss = { eligiendoProveedor = false },
            onSelect = { proveedor ->
                onSeleccionarProveedor(proveedor)
                eligiendoProveedor = false
            },
        )
    }
}
