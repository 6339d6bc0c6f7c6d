package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EmpresaCambio
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.PendientesLocales
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard

@Composable
private fun FilaEmpresa(
    empresa: EmpresaCambio, pendientes: PendientesLocales?, marcada: Boolean, elegida: Boolean,
    atenuada: Boolean, enabled: Boolean, onMarcar: () -> Unit, onEntrar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val habilitada = empresa.seleccionable && enabled
    // A marked row that is not selectable, or is shown while disabled, is never drawn as selected.
    val seleccionada = marcada && habilitada
    val fila = Modifier.fillMaxWidth().alpha(if (atenuada) 0.45f else 1f)
    // Enter sobre la fila dispara el ingreso si está habilitada; la tecla Enter se consume siempre.
    val onKey = remember(habilitada, onEntrar) {
        { event: KeyEvent ->
            val esEnter = event.key == Key.Enter || event.key == Key.NumPadEnter
            if (esEnter) {
                // Fires only on KeyUp, so one press enters once. KeyDown is still consumed, so
                // Enter never reaches the card's own handling, even when the row is disabled.
                if (habilitada && event.type == KeyEventType.KeyUp) onEntrar()
                true
            } else false
        }
    }
    // The preview handler runs before the card handles keys, which is why Enter must be
    // intercepted here.
    AppSelectableCard(seleccionada, onMarcar, fila.onPreviewKeyEvent(onKey), habilitada) {
        FilaEmpresaContenido(empresa, cs, elegida, pendientes)
    }
}

// Texto "N ventas y M cotizaciones sin subir"; sin pendientes devuelve null.
fun textoPendientes(p: PendientesLocales?): String? {
    if (p == null || p.total == 0) return null
    // For example, 2 sales and 1 quote give "2 ventas y 1 cotización sin subir". A zero count is
    // left out, along with its " y ".
    val ventas = when (p.ventas) { 0 -> null; 1 -> "1 venta"; else -> "${p.ventas} ventas" }
    val cotizaciones = when (p.cotizaciones) {
        0 -> null; 1 -> "1 cotización"; else -> "${p.cotizaciones} cotizaciones"
    }
    return listOfNotNull(ventas, cotizaciones).joinToString(" y ") + " sin subir"
}
