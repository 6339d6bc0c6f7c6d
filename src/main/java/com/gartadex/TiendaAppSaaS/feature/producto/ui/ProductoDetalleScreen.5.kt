package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull

/**
 * Extension on ColumnScope so every block is laid out in the caller's Column.
 */
@Composable
private fun ColumnScope.FichaProducto(
    data: ProductoDetailCompleteFull,
    state: ProductoUiState,
    compacta: Boolean,
    fotos: FotosCallbacks,
) {
    val cs = AppTheme.colorScheme
    val p = data.producto

    // Anti-flasheo: las propiedades se guardan etiquetadas por producto
    // (`propiedadesProductoId`). Solo las pintamos si pertenecen al producto
    // mostrado AHORA; así, al saltar de A a B, las de A nunca se ven un frame
    // y el bloque se muestra únicamente cuando llegan las de B.
    val propiedadesVisibles =
        if (state.propiedadesProductoId == p.id) state.propiedades else emptyList()

    // Etiquetas del producto (campo etiquetas separado por comas).
    val tags = remember(p.etiquetas) {
        // Recomputed only when the etiquetas text changes; null gives an empty list. For example "
        // rojo, ,talla M," becomes ["rojo", "talla M"], with blank pieces dropped and duplicates
        // kept.
        p.etiquetas.orEmpty()
            .split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }
    }

    // The photo takes its modifier from the caller so both layouts share one FotoProducto call and
    // differ only in size.
    val foto: @Composable (Modifier) -> Unit = { modifier ->
        FotoProducto(
            cs = cs,
            fotos = fotos,
            state = state,
            producto = p,
            data = data,
            modifier = modifier,
        )
    }

    // Bloque de clasificación del producto. En modo compacto vive a la
    // derecha de la foto.
    val datos: @Composable () -> Unit = {
        ClasificacionProducto(producto = p)
    }

    if (compacta) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.Top,
        ) {
            foto(Modifier.size(Dimens.productoFichaFotoCompacta))
            // weight(1f) gives the data column all width left after the fixed-size photo and the
            // spacing.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                datos()
            }
        }
    } else {
        // In the full layout the photo spans the width and stays square; the data then stacks
        // below it in the caller's column.
        foto(Modifier.fillMaxWidth().aspectRatio(1f))
        datos()
    }

    // Especificaciones / propiedades: solo las del producto visible.
    if (propiedadesVisibles.isNotEmpty()) {
        BloqueFicha(titulo = "Especificaciones") {
            PropiedadesProducto(
                propiedades = propiedadesVisibles,
            )
        }
    }

    // Etiquetas del producto, con su título.
    if (tags.isNotEmpty()) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.Start,
        ) {
            TituloBloque(
                titulo = "Etiquetas",
            )
            Etiquetas(tags)
        }
    }
}
