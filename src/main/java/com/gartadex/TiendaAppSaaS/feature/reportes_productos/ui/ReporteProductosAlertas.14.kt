package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoProducto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider

private fun LazyListScope.ventasBajoCostoDetalleGrupo(
    abiertos: MutableState<Set<String>>,
    prefijo: String,
    lista: List<VentaBajoCostoProducto>,
    titulo: String,
    explicacion: String
) {
    // An empty group renders no header.
    if (lista.isEmpty()) return
    item(key = "h-$prefijo") {
        Text(
            text = titulo,
            style = MaterialTheme.typography.labelLarge
        )
        Text(
            text = explicacion,
            style = MaterialTheme.typography.bodySmall
        )
    }
    items(
        count = lista.size,
        key = { i -> "$prefijo-${lista[i].productoId}" }
    ) { i ->
        val prod = lista[i]
        val key = "$prefijo-${prod.productoId}"
        val isOpen = key in abiertos.value
        // Toggles this row's open state against the current set of open keys
        val toggleAbierto = remember(key) {
            {
                // Reads abiertos.value at click time instead of isOpen, because remember(key)
                // keeps this row's first lambda.
                abiertos.value = if (key in abiertos.value) abiertos.value - key else abiertos.value + key
            }
        }
        BajoCostoFila(prod, isOpen, toggleAbierto)
        AppDivider()
    }
}
