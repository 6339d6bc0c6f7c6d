package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import kotlin.math.roundToLong
import kotlin.text.substringAfter

/**
 * Valida el contenido (recortado) de un campo decimal del gestor: vacío o solo dígitos
 * con a lo sumo un punto (sin signo), hasta 6 decimales y 12 caracteres.
 * Devuelve el texto recortado, o null si no es válido.
 */
private fun decimalGestor(v: String): String? = v.trim().takeIf {
    // Empty text passes and returns "". With no dot, substringAfter yields "", so integers pass
    // the decimals limit. "1.1234567" fails for having 7 decimals.
    it.all { c -> c.isDigit() || c == '.' } &&
        it.count { c -> c == '.' } <= 1 &&
        it.substringAfter('.', "").length <= 6 &&
        it.length <= 12
}

/** Texto inicial de un campo numérico. Con [dosDecimales] se formatea como centavos sin
 *  separador de miles; si no, un valor entero va sin decimales y uno fraccionario se
 *  redondea a 2 decimales. */
private fun textoNumero(v: Double, dosDecimales: Boolean): String =
    when {
        dosDecimales -> formatoCentavos((v * 100).roundToLong()).replace(",", "")
        // A whole value such as 3.0 shows as "3" instead of "3.0".
        v == v.toLong().toDouble() -> v.toLong().toString()
        else -> ((v * 100).roundToLong() / 100.0).toString()
    }

/**
 * Campo numérico con texto LOCAL (no forzado por el estado en vivo): el cajero teclea
 * libremente — "0." en un campo de pesos no "salta" a "0.00" a mitad de la cifra —.
 * Invalida entradas con negativos o más de un punto.
 */
@Composable
private fun CampoNumero(
    label: String,
    valor: Double,
    dosDecimales: Boolean = false,
    onCambio: (Double) -> Unit,
) {
    // There is no remember key, so this runs only once. Later outside changes arrive through the
    // effect below.
    var texto by remember { mutableStateOf(textoNumero(valor, dosDecimales)) }
    // Si el valor cambia por fuera, reescribe el texto; no lo toca si el texto
    // ya parsea a ese valor (p. ej. mientras se teclea en este mismo campo).
    LaunchedEffect(valor) {
        // The effect is keyed on valor, so it runs only when the reported number changes. Text
        // such as "0." parses to the same value and is kept, while "2.50" shown for an incoming
        // 3.0 is replaced.
        if (texto.toDoubleOrNull() != valor) texto = textoNumero(valor, dosDecimales)
    }
    // An invalid keystroke leaves texto unchanged, so it is simply ignored.
    AppTextField(
        value = texto,
        onValueChange = {
            val ok = (
                it.isEmpty() ||
                    it.all { c -> c.isDigit() || c == '.' } &&
                    it.count { c -> c == '.' } <= 1 &&
                    it.length <= 12
                )
            if (ok) {
                // Text that does not parse, such as "." or "", is kept on screen but never
                // reported.
                texto = it
                // Solo reporta textos que ya parsean a número; "" o "." no se reportan.
                it.toDoubleOrNull()?.let(onCambio)
            }
        },
        modifier = Modifier.fillMaxWidth(),
        label = label,
        textAlign = TextAlign.End,
        fontWeight = FontWeight.Bold,
    )
}

@Preview(name = "Gestor de precio", widthDp = 420, heightDp = 1300)
@Composable
private fun GestorPrecioPreview() {
    TiendaAppSaaSTheme {
        Box(Modifier.padding(16.dp)) {
            Column(modifier = Modifier.width(360.dp)) {
                GestorDePrecio(costoReferencia = 500, onAgregarPrecioFijo = { })
                GestorDePrecio(
                    costoReferencia = 500,
                    onAgregarPrecioFijo = { },
                    priceState = LookupState.Loading,
                )
                GestorDePrecio(
                    costoReferencia = 500,
                    onAgregarPrecioFijo = { },
                    priceState = LookupState.Error("Sin conexión"),
                )
            }
        }
    }
}

/** Texto de un monto en centavos dentro del aviso de fracción. */
@Composable
private fun avisoFraccionCentavos(cents: Long) {
    AppText(VerificacionPrecioFraccion.formatoCents(cents))
}
