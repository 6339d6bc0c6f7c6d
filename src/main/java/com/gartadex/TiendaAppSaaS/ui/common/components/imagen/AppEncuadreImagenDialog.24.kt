package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor

/**
 * Toolbar for the framing editor. Every framing action here passes false as the Boolean of
 * onEncuadre, and each computes the new frame from the image's pixel size and the target
 * proportion.
 */
@Composable
private fun BarraEncuadre(
    estado: EstadoEdicion,
    img: ImageBitmap,
    proporcion: Float,
    onEncuadre: (Encuadre, Boolean) -> Unit,
    onFondo: (Int?) -> Unit,
    onCuentagotas: (Boolean) -> Unit,
    deshacer: Boolean,
    rehacer: Boolean,
    onDeshacer: () -> Unit,
    onRehacer: () -> Unit
) {
    val e = estado.encuadre
    // Only the framing actions (Ajustar, Llenar, Recentrar) depend on this, so for SVG images the
    // fill selector and undo/redo stay usable.
    val habilitado = !estado.esSvg
    val barraDesplazada = rememberScrollState()   // las barras pueden desbordar
    val rellenoAbierto = remember { mutableStateOf(false) }   // selector de relleno (abre por clic, no al mantener)
    CompositionLocalProvider(
        LocalTextStyle provides MaterialTheme.typography.labelMedium   // acciones de la barra algo menores (↶↷, Ajustar…)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(barraDesplazada).padding(vertical = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly     // reparte (deslizables; sin "zoom −/+")
        ) {
            AppTextButton(onClick = onDeshacer, enabled = deshacer) { AppText("↶") }   // deshacer (icono)
            AppTextButton(onClick = onRehacer, enabled = rehacer) { AppText("↷") }     // rehacer (icono)
            AppTextButton(
                onClick = { onEncuadre(e.ajustada(img.width, img.height, proporcion), false) },
                enabled = habilitado
            ) { AppText("Ajustar") }
            AppTextButton(
                onClick = { onEncuadre(e.llenando(img.width, img.height, proporcion), false) },
                enabled = habilitado
            ) { AppText("Llenar") }
            // Recentrar / acotar el desplazamiento a los bordes (útil si el encuadre se puso fuera de vista a mano).
            AppTextButton(
                onClick = {
                    onEncuadre(e.copy(desplX = 0f, desplY = 0f).acotado(img.width, img.height, proporcion), false)
                },
                enabled = habilitado && (e.desplX != 0f || e.desplY != 0f)
            ) { AppText("Recentrar") }
            // Relleno: selector con la paleta + cuentagotas; el cuentagotas abre "Editar color" para leer el color de la imagen.
            Box {
                // Toggles, so a second tap on the button closes the menu again.
                AppTextButton(onClick = { rellenoAbierto.value = !rellenoAbierto.value }) {
                    Box(
                        Modifier.size(18.dp)
                            .clip(CircleShape)
                            .border(1.dp, appDividerColor, CircleShape)
                    ) {
                        val fondo = estado.fondo
                        // A null fill means transparent, shown as a checkerboard instead of a
                        // solid swatch.
                        if (fondo == null) {
                            Damero(Modifier.matchParentSize())
                        } else {
                            // The fill is a packed ARGB Int, so the alpha byte is kept in the
                            // swatch.
                            Box(Modifier.matchParentSize().background(Color(fondo)))
                        }
                    }
                    Spacer(Modifier.width(Dimens.spaceMedium))
                    AppText("Relleno")
                }
                AppDropdownMenu(expanded = rellenoAbierto.value, onDismissRequest = { rellenoAbierto.value = false }) {
                    ContenidoSelectorRelleno(
                        fondo = estado.fondo,
                        onFondo = { onFondo(it); rellenoAbierto.value = false },
                        onCuentagotas = { rellenoAbierto.value = false; onCuentagotas(true) }
                    )
                }
            }
        }
    }
}

// ── Selector de color de relleno (para encuadrar con fondo) ───────────────────

private class ColoresRecientes {
    /**
     * A state list, so adding or reordering colors recomposes the selector; null is a valid entry.
     */
    val colores = mutableStateListOf<Int?>()        // null = transparente
}
