package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem

// Supplier selector dialog: keeps the search text, filters the supplier list by it, tracks the
// selected row and scrolls to it, and builds the dialog content.
@Composable
private fun ProveedorSelectorDialog(
    proveedores: List<ProveedorSelectorResponse>,
    seleccionadoId: Long?,
    isCargando: Boolean,
    error: String?,
    onReintentar: () -> Unit,
    onDismiss: () -> Unit,
    onSelect: (ProveedorSelectorResponse) -> Unit
) {
    val cs = AppTheme.colorScheme
    var query by remember { mutableStateOf("") }
    val filtrados = remember(proveedores, query) {
        // Trimmed and lowercased query; a blank one returns the whole list, and null fields never
        // match.
        val q = query.trim().lowercase()
        if (q.isEmpty()) proveedores
        else proveedores.filter {
            it.nombre.lowercase().contains(q) ||
            (it.nombreComercial?.lowercase()?.contains(q) == true) ||
            (it.razonSocial?.lowercase()?.contains(q) == true) ||
            (it.nit?.lowercase()?.contains(q) == true) ||
            (it.tagsBusqueda?.lowercase()?.contains(q) == true)
        }
    }
    // Resets whenever the filtered list changes. If the selected supplier is absent or
    // seleccionadoId is null, indexOfFirst gives -1, which is raised to 0 so the first row is
    // focused.
    var focoIndex by remember(filtrados) {
        mutableStateOf(filtrados.indexOfFirst { it.id == seleccionadoId }.coerceAtLeast(0))
    }
    val focoBusqueda = remember { FocusRequester() }
    // A failed focus request is swallowed so the dialog still opens.
    LaunchedEffect(Unit) { runCatching { focoBusqueda.requestFocus() } }
    val listState = rememberLazyListState()
    LaunchedEffect(focoIndex, filtrados) {
        // Guard needed because an empty filter result still leaves focoIndex at 0, which has no
        // row to scroll to.
        if (focoIndex in filtrados.indices) listState.mostrarItem(focoIndex)
    }

    AppDialog(onDismiss = onDismiss, widthFraction = Dimens.dialogWidth) {
        proveedorSelectorDialogContent(
            filtrados, focoIndex, { focoIndex = it }, onSelect, focoBusqueda, cs, onReintentar,
            isCargando, onDismiss, query, { query = it }, error, proveedores, listState, seleccionadoId
        )
    }
}
