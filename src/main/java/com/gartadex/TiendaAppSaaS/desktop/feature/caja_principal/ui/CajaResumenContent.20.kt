package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.nombreVisible
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Cells and row callbacks of the quotation and expense tables.

// Client column: visible name, plus the reference when both client and reference are set.
private fun columnaCliente(cs: ColorScheme): @Composable RowScope.(CotizacionResumenResponse) -> Unit = { it ->
    Column {
        Celda(it.nombreVisible())
        val referencia = it.nombreReferencia
        // The reference line appears only when a client name is also set.
        if (!it.nombreCliente.isNullOrBlank() && !referencia.isNullOrBlank()) {
            AppText(
                referencia,
                color = cs.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.labelSmall,
            )
        }
    }
}

// Due-date column: date (or placeholder), plus a "Vencida" label for overdue quotations.
private fun columnaVencimiento(cs: ColorScheme): @Composable RowScope.(CotizacionResumenResponse) -> Unit = { it ->
    Column {
        // A null due date shows the placeholder text instead of a date.
        Celda(
            texto = it.fechaVencimiento?.let { f -> isoFecha(f) } ?: "Sin vencimiento",
            color = if (it.vencida) cs.error else cs.onSurfaceVariant,
        )
        if (it.vencida) {
            AppText(
                "Vencida",
                color = cs.error,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                style = AppTheme.typography.labelSmall,
            )
        }
    }
}

// Action column: a spinner on the row being dispatched, otherwise the dispatch button
// (disabled while any dispatch is in progress).
private fun columnaAccion(
    despachandoId: Long?,
    acciones: CajaResumenAcciones,
): @Composable RowScope.(CotizacionResumenResponse) -> Unit = { it ->
    if (despachandoId == null || it.id != despachandoId) {
        // remember keyed on the handler and row keeps one click lambda per row across
        // recompositions, so the button isn't handed a new callback every pass. A new row or
        // handler still gets a fresh lambda with the right id.
        AppButton(
            onClick = remember(acciones, it) { { acciones.onDespacharCotizacion(it.id) } },
            enabled = despachandoId == null,
        ) {
            AppText("Despachar")
        }
    } else {
        AppCircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = Dimens.ProgressStroke,
        )
    }
}

/**
 * Rows are keyed by id so per-row state follows a quotation when the list reorders. Ids must be
 * unique within the list.
 */
private val claveCotizacion: (CotizacionResumenResponse) -> Any = { it -> it.id }

// Rows can't be opened while a dispatch is in progress.
private fun alPulsarCotizacion(
    despachandoId: Long?,
    acciones: CajaResumenAcciones,
): (CotizacionResumenResponse) -> Unit = { it ->
    if (despachandoId == null) {
        // Clicks during a dispatch are dropped, not queued for later.
        acciones.onVerCotizacion(it.id)
    }
}

/**
 * A null selection matches no row, so nothing is highlighted.
 */
private fun cotizacionSeleccionada(seleccionId: Long?): (CotizacionResumenResponse) -> Boolean = { it ->
    seleccionId != null && it.id == seleccionId
}

private val claveGasto: (GastoResumenResponse) -> Any = { it -> it.id }
