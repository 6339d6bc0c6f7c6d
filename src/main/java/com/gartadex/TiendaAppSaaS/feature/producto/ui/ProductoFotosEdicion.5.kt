package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material.icons.outlined.FileUpload
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.imagen.carpetasImagenesDisponible
import com.gartadex.TiendaAppSaaS.core.imagen.origenImagenDisponible
import com.gartadex.TiendaAppSaaS.core.imagen.soltarImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Photo slot: drop area with the remote image, the hint text and the select, paste and browse actions.
@Composable
private fun EspacioFoto(
    url: String?,
    titulo: String,
    destino: DestinoFoto,
    ocupado: Boolean,
    callbacks: FotosCallbacks,
    modifier: Modifier,
    nombreProducto: String = "",
) {
    val cs = AppTheme.colorScheme
    // Every action receives this slot's destino, so a photo only ever lands in the slot that
    // started the action.
    val (elegir, pegar) = rememberOrigenFoto(callbacks)
    val buscar = rememberBuscarEnCarpetas(callbacks, nombreProducto)
    var sobre by remember { mutableStateOf(false) }

    // While a drag hovers (sobre), the border switches to primary to mark the drop target.
    val borde = if (sobre) cs.primary else cs.outlineVariant

    Box(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.35f))
            .drawBehind {
                // The border shows on an empty slot, or on a filled slot only while a drag hovers
                // over it, so a loaded photo is framed only when it is a drop target.
                if (url == null || sobre) {
                    drawRect(color = borde, style = Stroke(width = 1.dp.toPx()))
                }
            }
            .soltarImagen(
                habilitado = !ocupado,
                onSobre = { sobre = it },
                onImagen = { bytes -> callbacks.onReemplazar(destino, bytes) },
            ),
        contentAlignment = Alignment.Center,
    ) {
        if (url != null) {
            AppImagenRemota(
                url = url,
                descripcion = titulo,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
        // With a photo, the actions sit at the bottom edge so the image stays visible; an empty
        // slot centres them with the hint.
        Column(
            modifier = Modifier
                .align(if (url != null) Alignment.BottomCenter else Alignment.Center)
                .padding(Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The hint appears only on an empty slot, and reads as a drop prompt while a drag
            // hovers.
            if (url == null) {
                AppText(
                    if (sobre) "Suelta la imagen aquí" else titulo,
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall,
                )
            }
            // Acciones alineadas arriba.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.Top,
            ) {
                // Selecting needs both an idle slot and origenImagenDisponible; the surface
                // background keeps the button legible over the photo.
                AppOutlinedButton(
                    onClick = { elegir(destino) },
                    modifier = Modifier.background(cs.surface, AppTheme.shapes.small),
                    enabled = !ocupado && origenImagenDisponible,
                ) {
                    // The label reflects whether a photo already exists.
                    if (url != null) {
                        Icon(Icons.Outlined.Refresh, null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Reemplazar")
                    } else {
                        Icon(Icons.Outlined.FileUpload, null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Seleccionar")
                    }
                }
                AppTooltip("Pegar imagen copiada") {
                    // Pasting is gated only by ocupado, not by origenImagenDisponible, so it stays
                    // usable when selecting is disabled.
                    IconButton(onClick = { pegar(destino) }, enabled = !ocupado) {
                        Icon(Icons.Outlined.ContentPaste, null, tint = cs.onSurface)
                    }
                }
                // When folders are unavailable the search action is left out rather than shown
                // disabled.
                if (carpetasImagenesDisponible) {
                    AppTooltip("Buscar en mis carpetas") {
                        IconButton(onClick = { buscar(destino) }, enabled = !ocupado) {
                            Icon(Icons.Outlined.Search, null, tint = cs.onSurface)
                        }
                    }
                }
            }
        }
    }
}
