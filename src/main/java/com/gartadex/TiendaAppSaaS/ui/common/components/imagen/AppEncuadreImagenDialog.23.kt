package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.theme.AppTheme
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.getAppDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
private fun OpcionColor(
    seleccionado: Boolean,
    habilitado: Boolean,
    ayuda: String,
    onClick: () -> Unit,
    contenido: @Composable BoxScope.() -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // One interaction source is shared by appHover and clickable so both see the same hover and
    // press state. The clickable sets indication to null, which leaves appHover as the only visual
    // feedback.
    val interaccion = remember { MutableInteractionSource() }
    // A selected option gets a 2 dp primary ring, and its content is inset 4 dp so a gap shows
    // between the ring and the content. An unselected option gets a 1 dp divider-colored ring and
    // no inset.
    val circulo: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .border(
                    if (seleccionado) 2.dp else 1.dp,
                    if (seleccionado) cs.primary else getAppDividerColor(),
                    CircleShape,
                )
                .appHover(habilitado, interaccion, CircleShape)
                .clickable(
                    interactionSource = interaccion,
                    indication = null,
                    enabled = habilitado,
                    role = Role.RadioButton,
                    onClick = onClick,
                )
                .padding(if (seleccionado) 4.dp else 0.dp),
            contentAlignment = Alignment.TopStart,
        ) { contenido() }
    }
    AppTooltip(ayuda) { circulo() }
}

@Composable
private fun BarraEncuadre(
    img: ImageBitmap,
    estado: EstadoEdicion,
    proporcion: Float,
    habilitado: Boolean,
    cuentagotas: Boolean,
    onEncuadre: (Encuadre, Boolean) -> Unit,
    onFondo: (Color) -> Unit,
    onCuentagotas: (Boolean) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // While picking a color with the eyedropper only the cancel action is shown.
    if (cuentagotas) {
        AppCard(simpleColor = true, color = cs.surfaceContainer, modifier = Modifier.fillMaxWidth()) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().padding(AppTheme.spacing.md),
            ) {
                AppTextButton(onClick = { onCuentagotas(false) }) {
                    AppText("Cancelar", color = cs.inversePrimary)
                }
            }
        }
        // The early return keeps the zoom buttons out of the bar while the eyedropper is active.
        return
    }
    val e = estado.encuadre
    // The 0.1% margin treats a zoom within 0.1% of the minimum as already at it. For a minimum of
    // 1, the button turns off below 1.001.
    val minimo = MIN_ESCALA_FORMA
    AppCard(simpleColor = true, color = cs.surfaceContainer, modifier = Modifier.fillMaxWidth()) {
        // The row scrolls horizontally so the buttons stay reachable when the card is narrow.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(AppTheme.spacing.md),
        ) {
            AppTooltip("Alejar") {
                AppIconButton(
                    onClick = { onEncuadre(e.conZoom(e.zoom / 1.2f, img.width, img.height, proporcion), false) },
                    enabled = habilitado && e.zoom > minimo * 1.001f,
                ) { AppIcon(AppIcons.remove, "Alejar", tint = cs.onSurfaceVariant) }
            }
            Spacer(Modifier.width(AppTheme.spacing.xs))
            // Each step multiplies zoom by 1.2, so going from 1 to the 8x limit takes about 12
            // presses (1.2^12 ≈ 8.9).
            AppTooltip("Acercar") {
                AppIconButton(
                    onClick = { onEncuadre(e.conZoom(e.zoom * 1.2f, img.width, img.height, proporcion), false) },
                    enabled = habilitado && e.zoom < 8f,
                ) { AppIcon(AppIcons.add, "Acercar", tint = cs.onSurfaceVariant) }
            }
        }
    }
}
