package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

private fun etiquetaVista(v: VistaInventario): String = v.label

@Composable
private fun iconoBuscar(cs: ColorScheme) {
    AppIcon(
        icon = AppIcons.search,
        tint = cs.onSurfaceVariant,
        contentDescription = null
    )
}

@Composable
private fun botonPagina(state: InventarioUiState, menuPagina: MutableState<Boolean>) {
    // The label always shows the current pageSize. The click only sets menuPagina to true; closing
    // the menu is left to the holder of that state.
    AppToolbarButton(
        text = state.pageSize.toString(),
        onClick = {
            // Abre el menú de cantidad por página
            menuPagina.value = true
        },
        contentDescription = "Seleccionar cantidad por página",
        dropdown = true
    )
}

@Composable
private fun etiquetaBodega(bodega: BodegaResumenResponse) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
    ) {

        // Only the principal warehouse gets the star; the name is always shown, kept to one line.
        if (bodega.esPrincipal) {
            AppIcon(
                icon = AppIcons.star,
                contentDescription = "Principal",
                modifier = Modifier.size(14.dp)
            )
        }

        AppText(
            text = bodega.nombre,
            style = AppTheme.typography.labelMedium,
            maxLines = 1
        )
    }
}

/**
 * The BoxScope receiver limits this to calls inside a Box, and the table fills that Box's whole
 * size.
 */
@Composable
private fun BoxScope.listadoBox(
    visibles: List<VistaInventario>,
    state: InventarioUiState,
    compacta: Boolean,
    actions: InventarioActions
) {
    // ficha is nullable, so productoFichaId is null whenever no product sheet is open.
    InventarioTabla(
        items = visibles,
        thumbs = state.thumbs,
        productoFichaId = state.ficha?.productoId,
        compacta = compacta,
        onProducto = actions.abrirProducto,
        modifier = Modifier.fillMaxSize()
    )
}
