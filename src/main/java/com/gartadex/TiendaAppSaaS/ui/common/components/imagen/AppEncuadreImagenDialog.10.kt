package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPopover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import kotlin.math.roundToInt

/**
 * Barra de controles del editor. Acción única por botón: cada botón hace una sola cosa y queda
 * a la vista.
 *  - zoom −/+ con el % exacto entre ambos
 *  - foto entera · cubrir el marco · centrar sin cambiar el tamaño
 *  - menú de relleno en un popover
 * Con el cuentagotas armado, la barra se reduce al aviso para tomar el color.
 */
@Composable
private fun BarraEncuadre(
    img: ImageBitmap, estado: EstadoEdicion, proporcion: Float,
    habilitado: Boolean, cuentagotas: Boolean,
    onEncuadre: (Encuadre, Boolean) -> Unit, onFondo: (Int) -> Unit,
    onCuentagotas: (Boolean) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val e = estado.encuadre
    val rellenoAbierto = remember { mutableStateOf(false) }

    if (cuentagotas) {
        // La barra muta a una pastilla en colores inversos mientras el cuentagotas está armado.
        Row(
            Modifier
                .clip(AppTheme.shapes.medium)
                .background(cs.inverseSurface)
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(AppIcons.colorize, null, tint = cs.inverseOnSurface)
            AppText(
                "Haz clic en la foto para tomar el color del relleno.",
                color = cs.inverseOnSurface,
                style = AppTheme.typography.bodyMedium,
            )
            AppTextButton(
                { onCuentagotas(false) },
                content = { AppText("Listo") }
            )
        }
        // Returning here keeps the normal controls hidden while the eyedropper is armed.
        return
    }

    Row(
        Modifier
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceContainerLow)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Zoom más bajo con el que la foto entera cabe en el marco.
        val minimo = e.zoomMinimo(img.width, img.height, proporcion)

        AppTooltip("Alejar (−)") {
            AppTextButton(
                {
                    // Each step divides by 1.25 but never goes below minimo: 1.0 becomes 0.8, or
                    // stays at 0.9 if minimo is 0.9. enmarcar then re-frames the new zoom against
                    // the image and proportion.
                    onEncuadre(
                        e.copy(zoom = (e.zoom / 1.25f).coerceAtLeast(minimo)).enmarcar(img.width, img.height, proporcion),
                        false
                    )
                },
                enabled = habilitado && e.zoom > minimo,
                content = { AppIcon(AppIcons.remove, "Alejar", tint = cs.onSurface) }
            )
        }

        // Rounded percentage, so 1.5625 shows as "156 %". The minimum width keeps the bar from
        // shifting as the digit count changes.
        AppText(
            "${(e.zoom * 100).roundToInt()} %",
            Modifier.widthIn(min = 48.dp),
            color = cs.onSurface,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.labelLarge,
        )

        AppTooltip("Acercar (+)") {
            AppTextButton(
                {
                    // Each step multiplies by 1.25 with no cap here: 1.0, 1.25, 1.5625.
                    onEncuadre(
                        e.copy(zoom = e.zoom * 1.25f).enmarcar(img.width, img.height, proporcion),
                        false
                    )
                },
                enabled = habilitado,
                content = { AppIcon(AppIcons.add, "Acercar", tint = cs.onSurface) }
            )
        }

        Spacer(Modifier.width(Dimens.spaceSmall))

        AppTooltip("Foto entera, centrada") {
            AppTextButton(
                { onEncuadre(e.encajar(img.width, img.height, proporcion), true) },
                enabled = habilitado,
                content = { AppText("Ajustar") }
            )
        }

        AppTooltip("La foto cubre todo el marco") {
            AppTextButton(
                { onEncuadre(e.copy(zoom = 1f).aCentro().enmarcar(img.width, img.height, proporcion), true) },
                enabled = habilitado,
                content = { AppText("Rellenar") }
            )
        }

        AppTooltip("Centrar sin cambiar el tamaño") {
            AppTextButton(
                { onEncuadre(e.aCentro().enmarcar(img.width, img.height, proporcion), false) },
                enabled = habilitado,
                content = { AppIcon(AppIcons.center_focus_strong, "Centrar") }
            )
        }

        Spacer(Modifier.width(Dimens.spaceSmall))

        // Opciones de Relleno e Intensidad
        Box(contentAlignment = Alignment.TopStart) {
            AppTextButton({ rellenoAbierto.value = true }, enabled = habilitado, content = { 
                val colorPreview = remember(estado.relleno, estado.intensidadRelleno) {
                    // Only the low 24 bits of relleno are read as RGB, so any alpha byte is
                    // ignored.
                    val rRel = ((estado.relleno ushr 16) and 0xFF) / 255f
                    val gRel = ((estado.relleno ushr 8) and 0xFF) / 255f
                    val bRel = (estado.relleno and 0xFF) / 255f
                    val t = estado.intensidadRelleno
                    // Blends from a fixed light base toward the fill colour by intensidadRelleno:
                    // t = 0 gives the base (0.78, 0.82, 0.95), t = 1 the fill itself, and t = 0.5
                    // with pure red gives about (0.89, 0.41, 0.475).
                    val r = (1f - t) * 0.78f + t * rRel
                    val g = (1f - t) * 0.82f + t * gRel
                    val b = (1f - t) * 0.95f + t * bRel
                    androidx.compose.ui.graphics.Color(r, g, b)
                }
                AppIcon(
                    AppIcons.shape_line,
                    null,
                    modifier = Modifier.size(20.dp),
                    tint = colorPreview
                )
            })
            // The popover closes on dismiss or through the callback handed to RellenoMenu.
            if (rellenoAbierto.value) {
                AppPopover(
                    { rellenoAbierto.value = false },
                    width = 300.dp,
                    height = 320.dp,
                ) {
                    RellenoMenu(
                        estado,
                        habilitado,
                        onFondo,
                        onCuentagotas,
                        { rellenoAbierto.value = false })
                }
            }
        }
    }
}
