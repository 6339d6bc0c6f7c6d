package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.imagen.RecorteFoto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * Tab "Tamaño": qué tan grande se GUARDA la foto final (lado mayor capeado).
 */
@Composable
private fun PanelTamano(
    anchoOriginal: Int,
    altoOriginal: Int,
    estado: EstadoEdicion,
    proporcion: Float,
    habilitado: Boolean,
    onLado: (Int) -> Unit,
) {
    val e = estado.encuadre
    // A 90 or 270 degree turn swaps width and height before the crop fractions apply.
    val girada = estado.giro % 180 != 0
    val ow = if (girada) altoOriginal else anchoOriginal
    val oh = if (girada) anchoOriginal else altoOriginal
    val r = e.recorteFoto ?: RecorteFoto.COMPLETA
    // A null crop means the whole photo. The floor of 1 keeps tiny crops from giving zero sizes to
    // escala.
    val recortadoW = (ow * r.ancho).roundToInt().coerceAtLeast(1)
    val recortadoH = (oh * r.alto).roundToInt().coerceAtLeast(1)
    val marcoW = 1f
    // The frame is normalized to width 1, so proporcion 4/3 gives height 0.75.
    val marcoH = 1f / proporcion
    val s = e.escala(recortadoW, recortadoH, marcoW, marcoH)
    // Encuadre = cuánto de la foto ORIGINAL cabe en el marco. El tope evita AUMENTAR
    // (escala máx 1): capar por lado sin ampliar.
    val tope = min(1f / s, max(recortadoW, recortadoH) / max(1f, marcoH))
    // margenPct is taken off both sides, so 10 leaves 0.8 of the frame usable.
    val marco = 1f - 2f * e.margenPct / 100f
    val ladoActual = (tope / marco * max(1f, marcoH)).roundToInt()

    // A ladoSalida that matches no option is shown as ORIGINAL.
    val actual = EscalaSalida.entries.firstOrNull { it.maxLado == e.ladoSalida } ?: EscalaSalida.ORIGINAL

    ListaOpciones<EscalaSalida>(
        opciones = EscalaSalida.entries,
        seleccionado = actual,
        habilitado = habilitado,
        etiqueta = { eS -> if (eS == EscalaSalida.ORIGINAL) "Original" else "Máx ${eS.maxLado} px" },
        detalle = { eS ->
            val lado = if (eS == EscalaSalida.ORIGINAL) false else ladoActual > eS.maxLado
            if (lado) "Se reduce a ${eS.maxLado} px · el detalle ya cabe en la nitidez del lienzo"
            else "Calidad final de esta imagen (menos recortada)"
        },
        onSeleccionar = { onLado(it.maxLado) },
    )
    AppText(
        "Tamaño máximo del lado mayor al guardar. Menor tamaño = archivo más liviano. Cada pantalla tiene además su propio tope.",
        style = AppTheme.typography.labelSmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}
