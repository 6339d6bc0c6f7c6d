package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.CampoPrecio
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.HistorialPrecioEvento
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.getAppDividerColor

@Composable
private fun EvolucionPrecio(cambios: List<HistorialPrecioEvento>) {
    val cs = AppTheme.colorScheme
    val serie = cambios
        .filter { it.campo == CampoPrecio.PRECIO_VENTA && it.valorNuevo != null }
        .sortedBy { it.fechaIso ?: "" }
        .mapNotNull { ev ->
            ev.valorNuevo?.toString()?.toDoubleOrNull()?.let { d ->
                (ev.fechaIso?.let { f -> fechaSoloDia(f).take(5) } ?: "") to d
            }
        }

    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .border(1.dp, getAppDividerColor(), AppTheme.shapes.large)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        AppText(
            "Evolución del precio de venta",
            style = AppTheme.typography.labelLarge,
            color = cs.primary
        )

        // Fewer than two parsed points skip the chart, which also keeps an empty series away from
        // min() and max().
        if (serie.size < 2) {
            AppText(
                "Se necesitan al menos dos cambios de precio de venta para dibujar la evolución.",
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant
            )
        } else {
            GraficaEscalonada(serie, color = cs.primary, centro = cs.surface)
        }
    }
}

@Composable
private fun GraficaEscalonada(
    serie: List<Pair<String, Double>>,
    color: Color,
    centro: Color
) {
    val cs = AppTheme.colorScheme
    val grid = getAppDividerColor()
    val etiqueta = cs.onSurfaceVariant
    val medidor = rememberTextMeasurer()

    val valores = serie.map { it.second }
    // min() and max() throw on an empty list, so this relies on the caller passing at least two
    // points.
    val crudoMin = valores.min()
    val crudoMax = valores.max()
    // Banda ajustada al rango de los propios datos para que las variaciones se vean;
    // si todos los precios son iguales se abre un margen.
    val rango = crudoMax - crudoMin
    // Without this margin yMax - yMin would be zero for a flat series and py would divide by zero.
    // Prices 10 and 20 give pad 3 and a band of 7..23; a flat 50 gives pad 7.5 (42.5..57.5); a
    // flat 0 gives -1..1.
    val pad = if (rango == 0.0) (if (crudoMax == 0.0) 1.0 else crudoMax * 0.15) else rango * 0.3
    val yMin = crudoMin - pad
    val yMax = crudoMax + pad

    val estiloEtiqueta = AppTheme.typography.labelSmall.copy(color = etiqueta)
    val estiloValor = AppTheme.typography.labelSmall.copy(color = color, fontWeight = FontWeight.Bold)

    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
    ) {
        val padIzq = 16f
        val padDer = 16f
        val padSup = 28f
        val padInf = 28f
        val w = size.width - padIzq - padDer
        val h = size.height - padSup - padInf

        fun px(i: Int): Float =
            padIzq + if (serie.size == 1) w / 2f else w * i / (serie.size - 1)
        fun py(v: Double): Float =
            (padSup + h * (1.0 - ((v - yMin) / (yMax - yMin)))).toFloat()

        // Guías horizontales.
        for (j in 0..2) {
            val y = padSup + h * j / 2f
            drawLine(grid, Offset(padIzq, y), Offset(padIzq + w, y), 1f)
        }

        // Contorno escalonado: cada precio se mantiene hasta el siguiente cambio.
        val ruta = Path().apply {
            moveTo(px(0), py(serie[0].second))
            for (i in 1 until serie.size) {
                // Drawing the horizontal leg before the vertical one gives the step shape.
                lineTo(px(i), py(serie[i - 1].second)) // horizontal con el precio anterior
                lineTo(px(i), py(serie[i].second))     // salto vertical al nuevo precio
            }
        }
        drawPath(ruta, color, style = Stroke(2.5f, join = StrokeJoin.Round))

        // Puntos en cada cambio.
        serie.indices.forEach { i ->
            val centroX = px(i)
            val centroY = py(serie[i].second)
            drawCircle(color, 5f, Offset(centroX, centroY))
            // The smaller dot in the surface color makes each marker look hollow.
            drawCircle(centro, 2f, Offset(centroX, centroY))
        }

        // Precio junto al punto y fecha bajo el eje. El precio se coloca sobre el
        // punto, salvo que toque el borde superior, donde se desplaza por debajo para
        // no salirse de la tarjeta.
        serie.indices.forEach { i ->
            val precio = "S/ ${"%,.2f".format(serie[i].second)}"
            val resultado = medidor.measure(precio, estiloValor)
            val textoX = (px(i) - resultado.size.width / 2f)
                .coerceIn(0f, (size.width - resultado.size.width).toFloat())
            val sobre = py(serie[i].second) - resultado.size.height - 6f
            val textoY = if (sobre < 0f) py(serie[i].second) + 6f else sobre
            drawText(resultado, topLeft = Offset(textoX, textoY))
        }
        serie.forEachIndexed { i, (etiq, _) ->
            val resultado = medidor.measure(etiq, estiloEtiqueta)
            drawText(resultado, topLeft = Offset(px(i) - resultado.size.width / 2f, size.height - padInf + 4f))
        }
    }
}
