package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.LineaPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.MonedaPantalla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Reescala un estilo tipográfico al factor actual (el tamaño viene del token, aquí se adapta). */
private fun TextStyle.tam(e: Escala, base: Int): TextStyle =
    copy(fontSize = e.sp(base), lineHeight = TextUnit.Unspecified)

/** Formatea un monto en centavos con el símbolo y los decimales propios de la moneda. */
fun formatoMonto(centavos: Long, moneda: MonedaPantalla): String {
    // With 2 decimals the pattern is "#,##0.00". With 0 decimals it is "#,##0", so no trailing
    // decimal point is printed.
    val patron = if (moneda.decimales > 0) "#,##0." + "0".repeat(moneda.decimales) else "#,##0"
    // US symbols fix the grouping comma and the decimal point, whatever the machine's locale is.
    val formato = DecimalFormat(patron, DecimalFormatSymbols(Locale.US))
    // The cents become the unscaled value at the currency's scale, so 123450 with 2 decimals is
    // 1234.50. No rounding happens. The absolute value lets the sign go before the symbol.
    val valor = BigDecimal.valueOf(centavos, moneda.decimales).abs()
    // For example, -123450 with symbol "$" and 2 decimals gives "-$1,234.50". Zero has no sign.
    val signo = if (centavos < 0) "-" else ""
    return signo + moneda.simbolo + formato.format(valor)
}

/** Cantidad y unidad de la línea, omitiendo las que falten. */
private fun textoCantidad(linea: LineaPantalla): String =
    listOfNotNull(linea.cantidad, linea.unidad).joinToString(" ")

/** Nombre legible del método de pago; los desconocidos se muestran capitalizados. */
private fun textoMetodo(metodo: String): String = when (metodo) {
    "TARJETA" -> "Tarjeta"
    "ABONADO" -> "Abono"
    "EFECTIVO" -> "Efectivo"
    "TRANSFERENCIA" -> "Transferencia"
    "CONTADO" -> "Efectivo"
    "CREDITO" -> "Cr\u00e9dito"
    else -> metodo.lowercase(Locale.ROOT).replaceFirstChar { it.uppercase(Locale.ROOT) }
}

/**
 * Pantalla que ve el cliente; ocupa todo el espacio disponible sobre el fondo del tema.
 */
@Composable
fun VistaCliente(
    estado: EstadoPantalla,
    urlDeImagen: (String) -> String,
    modifier: Modifier = Modifier,
    desplazamiento: DesplazamientoCliente? = null,
    vistaPrevia: Boolean = false,
) {
    val cs = AppTheme.colorScheme

    BoxWithConstraints(modifier.fillMaxSize().background(cs.background)) {
    }
}

@Composable
private fun Modifier.fondoMarca(): Modifier {
    val cs = AppTheme.colorScheme
    // The brand tint is at 55% alpha at the top and fades to the plain background at the bottom.
    val colores = listOf(cs.primaryContainer.copy(alpha = 0.55f), cs.background)
    return this.background(Brush.verticalGradient(colores))
}

/** Cartelera: solo nombre + mensaje de la tienda (sin barra lateral, sin carrusel). */
@Composable
private fun Reposo(estado: EstadoPantalla, e: Escala) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(
        modifier = Modifier.fillMaxSize().fondoMarca().padding(e.d(80)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A blank store name shows no title. The centered column then holds only the message, if
        // there is one.
        if (estado.tienda.nombre.isNotBlank()) {
            AppText(
                text = estado.tienda.nombre,
                style = ty.displayLarge.tam(e, 84),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
        }
        (estado.tienda.mensajeReposo?.takeIf { it.isNotBlank() })?.let { mensaje ->
            Spacer(Modifier.height(e.d(20)))
            // The spacer is inside the same let as the message, so a lone name gets no extra gap.
            AppText(
                text = mensaje,
                style = ty.headlineMedium.tam(e, 40),
                color = cs.onSurfaceVariant, textAlign = TextAlign.Center, maxLines = 2,
            )
        }
    }
}
