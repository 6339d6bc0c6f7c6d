package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.imagen.carpetasImagenesDisponible
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * The action overlay drawn over a product photo.
 * It shows the drop hint while a photo is dragged, and the row of buttons
 * for choosing, pasting, searching and managing photos.
 */
@Composable
fun BoxScope.FotoFichaAcciones(
    tieneFoto: Boolean,
    visibles: Boolean,
    arrastrando: Boolean,
    callbacks: FotosCallbacks,
    nombreProducto: String? = "",
) {
    val colors = AppTheme.colorScheme
    // These remembered handlers are created before any branch so they are composed on every call
    // in the same order, whether or not the buttons show.
    val (subir, pegar) = rememberOrigenFoto(callbacks)
    val onBuscarCarpetas = rememberBuscarEnCarpetas(callbacks, nombreProducto)
    if (arrastrando) {
        // matchParentSize covers the whole photo without changing the size of the parent Box.
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(colors.primary.copy(alpha = 0.18f))
                .border(2.dp, colors.primary, AppTheme.shapes.large),
            contentAlignment = Alignment.Center,
        ) {
            AppText(
                text = "Suelta para usarla como foto principal",
                modifier = Modifier
                    .clip(AppTheme.shapes.medium)
                    .background(colors.surface)
                    .padding(Dimens.spaceMedium),
                color = colors.primary,
                style = AppTheme.typography.labelLarge,
            )
        }
    }
    // The buttons are hidden while a photo is dragged, so the drop hint is never covered and no
    // button can be pressed mid-drag. Dragging always wins over visibles.
    if (visibles && !arrastrando) {
        Row(
            modifier = Modifier.align(Alignment.BottomEnd).padding(Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Every photo action in this row targets DestinoFoto.Principal.
            BotonFoto(
                icono = AppIcons.image,
                texto = if (tieneFoto) "Cambiar foto principal" else "Subir foto principal",
                onClick = { subir(DestinoFoto.Principal) },
            )
            BotonFoto(
                icono = AppIcons.contentPaste,
                texto = "Pegar foto principal",
                onClick = { pegar(DestinoFoto.Principal) },
            )
            // The folder search button appears only where carpetasImagenesDisponible is true.
            if (carpetasImagenesDisponible) {
                BotonFoto(
                    icono = AppIcons.imageSearch,
                    texto = "Buscar en mis carpetas",
                    onClick = { onBuscarCarpetas(DestinoFoto.Principal) },
                )
            }
            BotonFoto(
                icono = AppIcons.edit,
                texto = "Administrar fotos",
                onClick = { callbacks.onAdministrar() },
            )
        }
    }
}
