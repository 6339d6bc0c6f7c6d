package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.List
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAccionesPortapapeles
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Borde punteado redondeado, desplazado medio trazo para que no se recorte.
private fun DrawScope.drawNotaInternaBorde(borde: Color) {
    // The stroke is centred on the path, so insetting by half its width keeps it inside the
    // bounds. At 3 px per dp, grosor is 3 px, the rect spans 1.5 to width - 1.5, and the stroke
    // reaches exactly 0 and width.
    val grosor = 1.dp.toPx()
    val cornerRadius = 12.dp.toPx()
    drawRoundRect(
        color = borde,
        topLeft = Offset(grosor / 2, grosor / 2),
        size = Size(size.width - grosor, size.height - grosor),
        cornerRadius = CornerRadius(cornerRadius),
        style = Stroke(
            width = grosor,
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()), 0f),
        ),
    )
}

@Composable
private fun ColumnScope.costoReferenciaDialogContent(
    state: ProductoUiState,
    valido: Boolean,
    texto: MutableState<String>,
) {
    AppTextField(
        value = texto.value,
        onValueChange = { v -> decimalHasta(v, 6)?.let { texto.value = it } },
        label = "Nuevo precio costo",
        modifier = Modifier.fillMaxWidth().autoFoco(),
        leadingIcon = { Icon(Icons.Outlined.ShoppingCart, contentDescription = null) },
        enabled = !state.guardandoDialogo,
        isError = texto.value.isNotBlank() && !valido,
        supportingText = if (texto.value.isNotBlank() && !valido) "Ingresa un valor numérico válido" else null,
        textAlign = TextAlign.End,
    )
    // Pasted values go through the same filter as typed ones.
    AppAccionesPortapapeles(
        valor = texto.value,
        onValorChange = { v -> decimalHasta(v, 6)?.let { texto.value = it } },
        enabled = !state.guardandoDialogo,
    )
}

@Composable
private fun ColumnScope.existenciaDialogContent(
    state: ProductoUiState,
    existenciaValida: Boolean,
    verCostos: Boolean,
    costoValido: Boolean,
    existencia: MutableState<String>,
    costo: MutableState<String>,
    nota: MutableState<String>,
) {
    AppTextField(
        value = existencia.value,
        onValueChange = { v -> decimalHasta(v, 4)?.let { existencia.value = it } },
        label = "Contá lo que tenés y escribí el total",
        modifier = Modifier.fillMaxWidth().autoFoco(),
        leadingIcon = { Icon(Icons.Outlined.List, contentDescription = null) },
        enabled = !state.guardandoDialogo,
        isError = existencia.value.isNotBlank() && !existenciaValida,
        supportingText = if (existencia.value.isNotBlank() && !existenciaValida) {
            "Escribí un número mayor o igual a cero"
        } else {
            "No es una suma ni una resta: es lo que hay ahora"
        },
        textAlign = TextAlign.End,
    )
    // While hidden, costo keeps whatever value it already holds.
    if (verCostos) {
        AppTextField(
            value = costo.value,
            onValueChange = { v -> decimalHasta(v, 6)?.let { costo.value = it } },
            label = "Costo (opcional)",
            modifier = Modifier.fillMaxWidth(),
            leadingIcon = { Icon(Icons.Outlined.ShoppingCart, contentDescription = null) },
            enabled = !state.guardandoDialogo,
            isError = !costoValido,
            supportingText = if (!costoValido) "Ingresa un valor numérico válido" else null,
            textAlign = TextAlign.End,
        )
    }
    AppTextField(
        value = nota.value,
        onValueChange = { nota.value = it.take(255) },
        label = "Nota (opcional)",
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = { Icon(Icons.Outlined.Edit, contentDescription = null) },
        enabled = !state.guardandoDialogo,
    )
}

private fun notaInternaDialogOnValueChange(texto: MutableState<String>, valor: String) {
    // Keeps at most 500 UTF-16 chars.
    texto.value = valor.take(500)
}
