package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransProductoUi
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

@Composable
private fun CloseIcon(cs: ColorScheme) {
    AppIcon(AppIcons.close, "Cerrar buscador", tint = cs.onSurfaceVariant)
}

// Button that closes the product search panel.
@Composable
private fun CloseButton(callbacks: TransferenciaFormCallbacks, cs: ColorScheme) {
    AppIconButton(callbacks.onCerrarBuscador) { CloseIcon(cs) }
}

@Composable
private fun SearchIcon(cs: ColorScheme) {
    // A null description marks the icon as decorative, so screen readers skip it.
    AppIcon(AppIcons.search, null, tint = cs.onSurfaceVariant)
}

// Stable list key: the product id.
private fun productKey(index: Int, p: TransProductoUi): Any = p.productoId

private fun LazyListScope.ProductItems(
    filtrados: List<TransProductoUi>,
    state: TransferenciasUiState,
    callbacks: TransferenciaFormCallbacks,
    foco: MutableState<Boolean>
) {
    // Compose requires unique item keys and throws on a duplicate, so filtrados must never hold
    // two entries with the same productoId.
    itemsIndexed(
        filtrados, key = { index, p -> productKey(index, p) }
    ) { index, _ -> ProductItemContent(filtrados, index, state, callbacks, foco) }
}
