package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.imagen.AlineacionTexto
import com.gartadex.TiendaAppSaaS.core.imagen.CapaTexto
import com.gartadex.TiendaAppSaaS.core.imagen.EstiloTexto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Panel para los textos sobre la foto: agregar, corregir, duplicar, ordenar y eliminar el texto activo,
 * y cambiar su estilo, color, tamaño, giro y alineación.
 */
@Composable
@Suppress("ktlint:standard:function-naming")
private fun PanelTexto(
    textos: List<CapaTexto>,
    activo: CapaTexto?,
    habilitado: Boolean,
    onAgregar: () -> Unit,
    onCorregir: () -> Unit,
    onDuplicar: () -> Unit,
    onAlFrente: () -> Unit,
    onAlFondo: () -> Unit,
    onEliminar: () -> Unit,
    onCambio: (Boolean, (CapaTexto) -> CapaTexto) -> Unit,
) {
    val cs = AppTheme.colorScheme
    AppTonalButton(
        onClick = onAgregar,
        modifier = Modifier.fillMaxWidth(),
        enabled = habilitado,
    ) {
        AppIcon(AppIcons.textFields, contentDescription = null)
        AppText("Agregar texto")
    }
    // Without an active layer, only the add button and a hint are shown, and the function returns
    // early. Everything below relies on `activo` being non-null.
    if (activo == null) {
        AppText(
            text =
                if (textos.isEmpty()) {
                    "Agrega un texto para ponerlo encima de la foto, como el precio o una oferta."
                } else {
                    "Haz clic en un texto de la foto para moverlo o cambiar su estilo."
                },
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.labelSmall,
        )
        return
    }

    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        listOf(
            Triple(AppIcons.edit, "Corregir texto", onCorregir),
            Triple(AppIcons.contentCopy, "Duplicar", onDuplicar),
            Triple(AppIcons.flipToFront, "Traer al frente", onAlFrente),
            Triple(AppIcons.flipToBack, "Enviar al fondo", onAlFondo),
            Triple(AppIcons.deleteOutline, "Eliminar texto (Supr)", onEliminar),
        ).forEach { (icono, ayuda, accion) ->
            AppTooltip(ayuda) {
                // A tappable Box is used instead of a button so the icon stays 32 dp. Its
                // semantics merge the children and carry the tooltip text as the accessible name.
                Box(
                    modifier =
                        Modifier
                            .size(32.dp)
                            .clip(com.gartadex.TiendaAppSaaS.core.designsystem.shapes.AppShapes.medium)
                            .background(cs.surface.copy(alpha = 0.85f))
                            .semantics(mergeDescendants = true) {
                                contentDescription = ayuda
                                if (!habilitado) disabled()
                            }.pointerInput(habilitado) {
                                // The check is repeated here so that a tap landing during the same
                                // frame as a disable does nothing.
                                detectTapGestures(onTap = { if (habilitado) accion() })
                            },
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon has no description of its own because the surrounding Box already
                    // exposes `ayuda`.
                    AppIcon(icono, contentDescription = null, tint = cs.onSurface, modifier = Modifier.size(18.dp))
                }
            }
        }
    }

    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // Casilla con etiqueta que activa o desactiva una opción del texto activo.
        @Composable
        fun cajita(
            etiqueta: String,
            marcado: Boolean,
            onMarcar: (CapaTexto, Boolean) -> CapaTexto,
        ) {
            // The state is put into the description so screen readers announce both the label and
            // whether it is on.
            val desc = "$etiqueta: ${if (marcado) "activado" else "desactivado"}"
            Row(
                modifier =
                    Modifier
                        .semantics {
                            role = Role.Checkbox
                            contentDescription = desc
                            stateDescription = if (marcado) "activado" else "desactivado"
                            if (!habilitado) disabled()
                        }.pointerInput(habilitado) {
                            detectTapGestures(
                                onTap =
                                    if (habilitado) {
                                        { onCambio(false) { c -> onMarcar(c, !marcado) } }
                                    } else {
                                        // A null `onTap` means a disabled row does not react to
                                        // taps at all.
                                        null
                                    },
                            )
                        }.graphicsLayer { clip = true },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // `onCheckedChange = null` leaves tap handling to the row, so the whole label area
                // toggles the option and the box does not toggle it a second time.
                Checkbox(checked = marcado, onCheckedChange = null, enabled = habilitado, modifier = Modifier.size(32.dp))
                AppText(etiqueta, color = AppTheme.colorScheme.onSurface, style = AppTheme.typography.labelMedium)
            }
        }
        cajita("Negrita", activo.negrita) { c, v -> c.copy(negrita = v) }
        cajita("Cursiva", activo.cursiva) { c, v -> c.copy(cursiva = v) }
        cajita("Subrayado", activo.subrayado) { c, v -> c.copy(subrayado = v) }
    }
    ListaOpciones(
        opciones = EstiloTexto.entries,
        seleccionado = activo.estilo,
        habilitado = habilitado,
        etiqueta = { it.etiqueta },
        onElegir = { estilo -> onCambio(false) { it.copy(estilo = estilo) } },
    )
    // The label wording depends on the style: with `ETIQUETA` it reads "Color de la etiqueta",
    // otherwise "Color del texto".
    SelectorColorTexto(
        color = activo.color,
        etiqueta = if (activo.estilo == EstiloTexto.ETIQUETA) "Color de la etiqueta" else "Color del texto",
        habilitado = habilitado,
        onElegir = { c -> onCambio(false) { it.copy(color = c) } },
    )
    // Both sliders call `onCambio(true)` on every drag step, while discrete choices pass `false`.
    FilaDeslizador(etiqueta = "Tamaño") {
        Slider(
            value = activo.tamanoSp,
            onValueChange = { v ->
                onCambio(true) {
                    // `tamanoEditado` marks the size as set by hand. `coerceIn` keeps the value
                    // inside the same bounds as `valueRange`, even if the slider reports a value
                    // past them.
                    it.copy(tamanoEditado = true, tamanoSp = v.coerceIn(AppEncuadreImagen.TAMANO_MIN_SP, AppEncuadreImagen.TAMANO_MAX_SP))
                }
            },
            valueRange = AppEncuadreImagen.TAMANO_MIN_SP..AppEncuadreImagen.TAMANO_MAX_SP,
            enabled = habilitado,
            modifier = Modifier.width(180.dp),
            colors =
                SliderDefaults.colors(
                    thumbColor = cs.primary,
                    activeTrackColor = cs.primary,
                    inactiveTrackColor = cs.surfaceContainerHighest,
                ),
        )
    }
    FilaDeslizador(etiqueta = "Giro") {
        Slider(
            value = activo.grados,
            onValueChange = { v -> onCambio(true) { it.copy(grados = v) } },
            valueRange = -180f..180f,
            enabled = habilitado,
            modifier = Modifier.width(180.dp),
        )
    }
    // The alignment buttons are only offered when the text has more than one line.
    if (activo.texto.contains('\n')) {
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
            AppText("Alineación", modifier = Modifier.width(76.dp), color = cs.onSurface, style = AppTheme.typography.labelMedium)
            listOf(
                AlineacionTexto.IZQUIERDA to AppIcons.formatAlignLeft,
                AlineacionTexto.CENTRO to AppIcons.formatAlignCenter,
                AlineacionTexto.DERECHA to AppIcons.formatAlignRight,
            ).forEach { (alineacion, icono) ->
                AppIconButton(
                    onClick = { onCambio(false) { it.copy(alineacion = alineacion) } },
                    enabled = habilitado,
                ) {
                    AppIcon(
                        icono,
                        contentDescription = "Alinear ${alineacion.etiqueta}",
                        tint = if (activo.alineacion == alineacion) cs.primary else cs.onSurfaceVariant,
                    )
                }
            }
        }
    }
    AppText(
        text =
            "Arrastra para mover. La rueda del mouse o el pellizco del trackpad cambian el tamaño. " +
                "Haz clic de nuevo en el texto para corregirlo.",
        color = cs.onSurfaceVariant,
        style = AppTheme.typography.labelSmall,
    )
}
