/*
 * Renders an editing panel for one label element and reports each edit as a whole modified copy
 * through onChange. The panel holds no state of its own, so the caller must store that copy and
 * pass it back as elemento before the chips and slider show the change. A header row shows the
 * element's type name and a visibility chip. For every type except BARCODE, controls for font
 * family, text scale, bold and alignment follow. Private helpers map the font enum to a Compose
 * FontFamily, map the type enum to a Spanish display name, and build icon-plus-text chip labels.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.AlineacionTexto
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.ElementoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.FuenteEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.TipoElementoEtiqueta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Panel de ajustes del elemento seleccionado.
 * Permite ajustar tipografía (familia, tamaño, alineación, negrita) y alternar
 * visibilidad. Los elementos no-texto (código de barras) muestran solo el toggle.
 */
@Composable
fun PanelElementoSeleccionado(
    elemento: ElementoEtiqueta,
    onChange: (ElementoEtiqueta) -> Unit,
    modifier: Modifier = Modifier
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // esTexto is false only for BARCODE, so every other type, DIGITOS included, gets the
    // typography controls.
    val esTexto = elemento.tipo != TipoElementoEtiqueta.BARCODE

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerLow)
            .padding(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The type name takes the remaining width through weight(1f), which pushes the visibility
        // chip to the end of the row.
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(
                text = nombreTipo(elemento.tipo),
                modifier = Modifier.weight(1f),
                style = ty.titleSmall,
                color = cs.onSurface
            )
            // Tapping sends a copy with visible negated. The icon and the text both follow the
            // current flag: with visible = true the chip shows the visibility icon and "Visible",
            // and with false it shows visibilityOff and "Oculto".
            AppFilterChip(
                selected = elemento.visible,
                onClick = { onChange(elemento.copy(visible = !elemento.visible)) },
                label = {
                    // Row para alinear horizontalmente icono + texto.
                    androidx.compose.foundation.layout.Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
                    ) {
                        AppIcon(
                            if (elemento.visible) AppIcons.visibility else AppIcons.visibilityOff,
                            null,
                            Modifier.size(14.dp)
                        )
                        AppText(if (elemento.visible) "Visible" else "Oculto")
                    }
                }
            )
        }

        if (esTexto) {
            // Familia tipográfica
            AppText(
                text = "Tipografía",
                style = ty.labelMedium,
                color = cs.onSurfaceVariant
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
            ) {
                // The chips shown are exactly the fonts iterated from FuenteEtiqueta.SISTEMA. If
                // the element's current fuente is not among them, no chip appears selected.
                FuenteEtiqueta.SISTEMA.forEach { f ->
                    AppFilterChip(
                        selected = elemento.fuente == f,
                        onClick = { onChange(elemento.copy(fuente = f)) },
                        label = {
                            // Renderiza el label del chip con su propia fuente
                            // para que el usuario vea la diferencia.
                            AppText(
                                text = f.label,
                                style = ty.labelMedium.copy(
                                    fontFamily = familia(f)
                                )
                            )
                        }
                    )
                }
            }

            // Tamaño
            AppText(
                text = "Tamaño del texto",
                style = ty.labelMedium,
                color = cs.onSurfaceVariant
            )
            // Each value reported while dragging produces its own copy through onChange, so the
            // caller receives a run of updates rather than one at release. The new scale is
            // bounded to 0.30 through 1.00.
            AppSlider(
                value = elemento.escalaTexto,
                onValueChange = { v -> onChange(elemento.copy(escalaTexto = v)) },
                valueRange = 0.30f..1.00f
            )

            // Negrita + alineación
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
            ) {
                // Toggles negrita by copying with the negated flag. The "N" label is always drawn
                // bold, whatever the current state.
                AppFilterChip(
                    selected = elemento.negrita,
                    onClick = { onChange(elemento.copy(negrita = !elemento.negrita)) },
                    label = {
                        AppText("N", style = AppTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold))
                    }
                )
                // One chip is created per AlineacionTexto entry, in declaration order. Choosing
                // one replaces alineacion, so at most one is selected at a time. The when below
                // has no else branch, so a new entry needs its own label added here.
                AlineacionTexto.entries.forEach { al ->
                    AppFilterChip(
                        selected = elemento.alineacion == al,
                        onClick = { onChange(elemento.copy(alineacion = al)) },
                        label = {
                            when (al) {
                                AlineacionTexto.IZQUIERDA -> ChipConIcono(AppIcons.formatAlignLeft, "Izquierda")
                                AlineacionTexto.CENTRO    -> ChipConIcono(AppIcons.formatAlignCenter, "Centro")
                                AlineacionTexto.DERECHA   -> ChipConIcono(AppIcons.formatAlignRight, "Derecha")
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Lays out a 16dp icon beside the text with spaceSmall between them. The icon has a null content
 * description, so the text alone carries the meaning for accessibility services.
 */
@Composable
private fun ChipConIcono(icono: ImageVector, texto: String) {
    androidx.compose.foundation.layout.Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
    ) {
        AppIcon(icono, null, Modifier.size(16.dp))
        AppText(texto)
    }
}

/**
 * Only SERIF and MONO get their own Compose family. Any other font falls back to SansSerif, so
 * fonts outside those two look the same in their chip labels.
 */
private fun familia(f: FuenteEtiqueta): FontFamily = when (f) {
    FuenteEtiqueta.SERIF      -> FontFamily.Serif
    FuenteEtiqueta.MONO       -> FontFamily.Monospace
    else                      -> FontFamily.SansSerif
}

/**
 * The when covers all eight types with no else, so adding a TipoElementoEtiqueta value requires a
 * display name here.
 */
private fun nombreTipo(t: TipoElementoEtiqueta): String = when (t) {
    TipoElementoEtiqueta.NOMBRE         -> "Nombre"
    TipoElementoEtiqueta.PRECIO         -> "Precio"
    TipoElementoEtiqueta.BARCODE        -> "Código de barras"
    TipoElementoEtiqueta.DIGITOS        -> "Dígitos"
    TipoElementoEtiqueta.TEXTO_LIBRE    -> "Texto libre"
    TipoElementoEtiqueta.UNIDAD_NOMBRE  -> "Unidad de medida"
    TipoElementoEtiqueta.UNIDAD_ABREV   -> "Unidad (abreviatura)"
    TipoElementoEtiqueta.PRESENTACION   -> "Presentación"
}

// =============================================================================
// PREVIEWS
// =============================================================================

@Preview
@Composable
private fun PanelElementoSeleccionadoPreview() {
    TiendaAppSaaSTheme {
        // Uses a NOMBRE element so the text controls appear. Because onChange discards every copy,
        // chips and slider stay fixed in an interactive preview.
        PanelElementoSeleccionado(
            elemento = ElementoEtiqueta(tipo = TipoElementoEtiqueta.NOMBRE, x = 0.05f, y = 0.05f, ancho = 0.9f, alto = 0.3f),
            onChange = {}
        )
    }
}
