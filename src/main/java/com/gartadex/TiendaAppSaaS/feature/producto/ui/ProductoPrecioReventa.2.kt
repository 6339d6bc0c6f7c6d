package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSlider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// =====================================================================
//  Precio de venta como proveedor
// =====================================================================

@Composable
fun PrecioReventaContenido(
    nombre: String,
    miCosto: Double,
    precioActual: Double?,
    subdivisionesInformativas: String?,
    config: ConfiguracionVentas,
    mostrarCapaTuya: Boolean = true,
    claveReinicio: Any? = nombre,
) {
    val cs = AppTheme.colorScheme
    // The subdivisions are parsed again only when the source string changes.
    val subdivisiones = remember(subdivisionesInformativas) { parseSubdivisiones(subdivisionesInformativas) }
    // Margenes sugeridos: desde el minimo en pasos de 5 hasta 50, mas el margen por defecto.
    val opciones = remember(config) {
        (((config.margenMinimo..50 step 5).toList() + config.margenDefault)
            .filter { it in 1..95 }
            .distinct()
            .sorted())
    }
    // Margin state restarts from the configured default whenever claveReinicio (the name, by
    // default) or that default changes, so a new product never inherits the previous one's margin.
    var margenBase by remember(claveReinicio, config.margenDefault) {
        mutableStateOf(config.margenDefault.toDouble())
    }
    var ajuste by remember(claveReinicio, config.margenDefault) { mutableStateOf(0.0) }
    // The sum is clamped to 0..95. For example, base 90 with a +10 adjustment shows 95, not 100.
    val margen = (margenBase + ajuste).coerceIn(0.0, 95.0)

    // The chain is rebuilt on every margin change because margen is one of the keys.
    val cadena = remember(nombre, miCosto, precioActual, subdivisiones, margen, config.redondeo) {
        construirCadena(nombre, miCosto, precioActual, subdivisiones, margen, config.redondeo.paso)
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        if (mostrarCapaTuya) CapaTuya(nombre = nombre, cadena = cadena)

        // --- Precio que tu cliente podria obtener (margen sobre TU precio de venta) ---
        AppText(
            text = if (subdivisiones.isNotEmpty()) "A cuánto podría revender tu cliente" else "Tu cliente la revende",
            style = AppTheme.typography.titleSmall, color = cs.onSurface, fontWeight = FontWeight.Bold,
        )
        AppText(
            text = "Elige el margen con que vendería tu cliente; su costo es tu precio de venta.",
            style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant,
        )
        // Picking a chip clears the fine adjustment, so the shown margin equals the chosen chip.
        ChipsMargen(opciones, margenBase) {
            margenBase = it
            ajuste = 0.0
        }

        // --- Ajuste fino (slider) entre -10% y +10% ---
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                // The ±0.0001 band treats tiny float leftovers from the slider as "centro". Only
                // positive values get a "+", since the negative text already carries its sign.
                val deltaTxt = when {
                    ajuste > 0.0001 -> "+${pct(ajuste.toDouble())}"
                    ajuste < -0.0001 -> pct(ajuste.toDouble())
                    else -> "centro"
                }
                AppText("Ajuste fino ($deltaTxt)", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
                AppText("${pct(margen)} margen", style = AppTheme.typography.titleSmall,
                    color = cs.primary, fontWeight = FontWeight.Bold)
            }
            // The value is clamped so it always stays inside the slider's -10..10 range.
            AppSlider(
                value = ajuste.toFloat().coerceIn(-10f, 10f),
                onValueChange = { ajuste = it.toDouble() },
                valueRange = -10f..10f,
            )
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                AppText("−10%", style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
                AppText("0", style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
                AppText("+10%", style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
            }
        }

        ReventaNiveles(
            nombre = nombre,
            niveles = cadena.niveles,
        )
        // The best-level note appears only when there are subdivisions.
        if (subdivisiones.isNotEmpty()) {
            MejorNivelNota(
                titulo = nombre,
                niveles = cadena.niveles,
            )
        }
    }
}
