package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.platform.Font
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.imagen.AlineacionTexto
import com.gartadex.TiendaAppSaaS.core.imagen.CapaTexto
import com.gartadex.TiendaAppSaaS.core.imagen.EstiloTexto
import com.gartadex.TiendaAppSaaS.core.imagen.FuenteTexto
import com.gartadex.TiendaAppSaaS.core.imagen.TextoLienzo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import kotlin.math.roundToInt

// Text-layer panel: font choice chips, text style, color, and the scale, angle and alignment controls.
@Composable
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
    val cs = MaterialTheme.colorScheme
    // Without an active layer the panel renders nothing at all, not even the labels.
    if (activo == null) return

    // Fuente
    AppText(
        text = "Fuente",
        color = cs.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        FuenteTexto.entries.forEach { fuente ->
            val familia = remember(fuente) {
                val bytes = TextoLienzo.bytesFuente(fuente)
                // If TextoLienzo.bytesFuente returns null, the chip falls back to the default
                // family and still shows its label. Keying on fuente loads each font's bytes once,
                // not on every recomposition.
                if (bytes != null) FontFamily(Font("texto-${fuente.name}", { bytes }))
                else FontFamily.Default
            }
            val seleccionada = activo.fuente == fuente
            // Keyed on onCambio and fuente so each chip keeps the same click lambda across
            // recompositions.
            val alElegir = remember(onCambio, fuente) {
                { onCambio(false) { capa -> capa.copy(fuente = fuente) } }
            }
            AppFilterChip(
                selected = seleccionada,
                onClick = alElegir,
                enabled = habilitado,
                label = {
                    AppText(text = fuente.etiqueta, fontFamily = familia)
                },
            )
        }
    }

    // Estilo
    val etiquetaEstilo = remember { { estilo: EstiloTexto -> estilo.etiqueta } }
    val alElegirEstilo = remember(onCambio) {
        { estilo: EstiloTexto -> onCambio(false) { capa -> capa.copy(estilo = estilo) } }
    }
    SelectorOpciones(
        opciones = EstiloTexto.entries,
        seleccionada = activo.estilo,
        etiqueta = etiquetaEstilo,
        onElegir = alElegirEstilo,
        habilitado = habilitado,
    )

    // Color
    AppText(text = "Color", color = cs.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    val alElegirColor = remember(onCambio) {
        { color: Int -> onCambio(false) { capa -> capa.copy(color = color) } }
    }
    SelectorColor(
        seleccionado = activo.color,
        onElegir = alElegirColor,
        habilitado = habilitado,
    )

    // Tamaño
    FilaDeslizador("Tamaño") {
        val alCambiarEscala = remember(onCambio) {
            { v: Float ->
                onCambio(true) { capa ->
                    capa.copy(transform = TextoLienzo.acotar(capa.transform.copy(escala = v)))
                }
            }
        }
        AppSlider(
            value = activo.transform.escala,
            onValueChange = alCambiarEscala,
            valueRange = 0.03f..0.4f,
            enabled = habilitado,
            modifier = Modifier.weight(1f),
        )
        // Scale is shown as a rounded percentage, so 0.03 shows 3, 0.4 shows 40 and 0.125 shows
        // 13. The fixed 40dp width keeps the slider from shifting as the digit count changes.
        AppText(
            text = ((activo.transform.escala) * 100).roundToInt().toString(),
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.labelMedium,
            modifier = Modifier.width(40.dp),
            textAlign = TextAlign.End,
        )
    }

    // Ángulo (+ botón para restablecer)
    FilaDeslizador("Ángulo") {
        val alCambiarAngulo = remember(onCambio) {
            { v: Float ->
                onCambio(true) { capa ->
                    capa.copy(transform = TextoLienzo.acotar(capa.transform.copy(angulo = v)))
                }
            }
        }
        AppSlider(
            value = activo.transform.angulo,
            onValueChange = alCambiarAngulo,
            valueRange = -180f..180f,
            enabled = habilitado,
            modifier = Modifier.weight(1f),
        )
        val alResetearAngulo = remember(onCambio) {
            { onCambio(false) { capa -> capa.copy(transform = capa.transform.copy(angulo = 0f)) } }
        }
        AppTextButton(
            onClick = alResetearAngulo,
            enabled = habilitado && activo.transform.angulo != 0f,
        ) {
            AppText(text = "${activo.transform.angulo.roundToInt()}°")
        }
    }

    // Alineación
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AlineacionTexto.entries.forEach { alineacion ->
            val seleccionada = activo.alineacion == alineacion
            val alElegir = remember(onCambio, alineacion) {
                { onCambio(false) { capa -> capa.copy(alineacion = alineacion) } }
            }
            // This when is exhaustive over AlineacionTexto, so a new alignment entry will not
            // compile until it is given an icon here.
            val icono = when (alineacion) {
                AlineacionTexto.IZQUIERDA -> AppIcons.AlignLeft
                AlineacionTexto.CENTRO -> AppIcons.AlignCenter
                AlineacionTexto.DERECHA -> AppIcons.AlignRight
            }
            IconButton(onClick = alElegir, enabled = habilitado) {
                AppIcon(
                    icono,
                    null,
                    tint = if (seleccionada) cs.primary else cs.onSurfaceVariant,
                )
            }
        }
    }
}
