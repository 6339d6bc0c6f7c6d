package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.StickyNote2
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse

@Composable
private fun CostoReferenciaDialog(
    p: ProductoDetalleBasicoResponse,
    state: ProductoUiState,
    callbacks: ProductoDetalleCallbacks
) {
    // remember has no key, so the text is seeded from p once. A later change to p does not reset
    // what the user is editing while the dialog stays composed.
    val texto = remember { mutableStateOf(p.precioCosto?.let { sinCeros(it) } ?: "") }
    // Saving is enabled only when cantidadONull parses the text. The same flag turns the field
    // red.
    val valido = cantidadONull(texto.value) != null
    DialogoRapido(
        titulo = "Editar costo de referencia",
        nombre = p.nombre,
        resumen = "Costo actual: ${p.precioCosto?.let { formatCurrencyWithSymbol(it) } ?: "N/D"}",
        accion = "Guardar",
        destructivo = false,
        state = state,
        callbacks = callbacks,
        habilitado = valido,
        onConfirmar = { callbacks.onGuardarCosto(texto.value) }
    ) {
        OutlinedTextField(
            value = texto.value,
            onValueChange = { texto.value = it },
            label = { Text("Costo de referencia") },
            singleLine = true,
            isError = !valido,
            supportingText = { Text("Uso interno · puede ser distinto al costo del dashboard. Dejar vacío para quitarlo.") },
            leadingIcon = { Icon(Icons.Default.AttachMoney, null) },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun ExistenciaDialog(
    p: ProductoDetalleBasicoResponse,
    state: ProductoUiState,
    verCostos: Boolean,
    callbacks: ProductoDetalleCallbacks
) {
    // Each field keeps its own remembered state, seeded once from p. The note always starts empty.
    val existencia = remember { mutableStateOf(p.stockActual?.let { sinCeros(it) } ?: "") }
    // With verCostos off, costo stays "" and its field is never shown, so costoValido holds and
    // onGuardarExistencia gets a blank cost.
    val costo = remember { mutableStateOf(if (verCostos) p.precioCosto?.let { sinCeros(it) } ?: "" else "") }
    val nota = remember { mutableStateOf("") }
    val existenciaValida = cantidadONull(existencia.value) != null
    // A blank cost counts as valid here, unlike existencia, which must always parse. The string
    // goes to the callback unchanged.
    val costoValido = costo.value.isBlank() || cantidadONull(costo.value) != null
    DialogoRapido(
        titulo = "Actualizar existencia",
        nombre = p.nombre,
        resumen = "Existencia actual: ${if (p.controlaStock) sinCeros(p.stockActual ?: Decimal.ZERO) else "—"}",
        accion = "Guardar",
        destructivo = false,
        state = state,
        callbacks = callbacks,
        habilitado = existenciaValida && costoValido,
        onConfirmar = {
            callbacks.onGuardarExistencia(existencia.value, costo.value, nota.value)
        }
    ) {
        OutlinedTextField(
            value = existencia.value,
            onValueChange = { existencia.value = it },
            label = { Text("Nueva existencia") },
            singleLine = true,
            isError = !existenciaValida,
            supportingText = {
                Text(if (existenciaValida) "Debe ser 0 o mayor." else "Escribe un número válido.")
            },
            leadingIcon = { Icon(Icons.Default.Inventory2, null) },
            modifier = Modifier.fillMaxWidth()
        )
        if (verCostos) {
            OutlinedTextField(
                value = costo.value,
                onValueChange = { costo.value = it },
                label = { Text("Costo de referencia") },
                singleLine = true,
                isError = !costoValido,
                supportingText = { Text("Opcional. Duplicado interno; puede diferir del costo del dashboard.") },
                leadingIcon = { Icon(Icons.Default.AttachMoney, null) },
                modifier = Modifier.fillMaxWidth()
            )
        }
        OutlinedTextField(
            value = nota.value,
            onValueChange = { nota.value = it },
            label = { Text("Motivo / nota") },
            minLines = 2,
            maxLines = 4,
            supportingText = { Text("Opcional. Va al historial del ajuste.") },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun NotaInternaDialog(
    p: ProductoDetalleBasicoResponse,
    state: ProductoUiState,
    callbacks: ProductoDetalleCallbacks
) {
    // The note text goes to onGuardarNota untrimmed. Per the hint, an empty note removes it.
    val texto = remember { mutableStateOf(p.notaInterna ?: "") }
    DialogoRapido(
        titulo = "Editar nota interna",
        nombre = p.nombre,
        resumen = "Recordatorio interno del vendedor. No se muestra al cliente ni sale en el ticket.",
        accion = "Guardar",
        destructivo = false,
        state = state,
        callbacks = callbacks,
        onConfirmar = { callbacks.onGuardarNota(texto.value) }
    ) {
        OutlinedTextField(
            value = texto.value,
            onValueChange = { texto.value = it },
            label = { Text("Nota interna") },
            minLines = 2,
            maxLines = 4,
            supportingText = { Text("Vacío para quitar la nota.") },
            leadingIcon = { Icon(Icons.Default.StickyNote2, null) },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
