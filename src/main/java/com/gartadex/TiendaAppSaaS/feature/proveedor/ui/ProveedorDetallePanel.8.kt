package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga

@Composable
private fun ColumnScope.FichaCoordenadas(data: ProveedorDetalleResponse) {
    data.latitud?.let { InfoFila(AppIcons.MyLocation, "Latitud", it.toString()) }
    data.longitud?.let { InfoFila(AppIcons.MyLocation, "Longitud", it.toString()) }
}

@Composable
private fun ColumnScope.FichaCredito(data: ProveedorDetalleResponse, cs: ColorScheme) {
    // Limit and balance rows always show; only the credit days row can be omitted.
    InfoFila(AppIcons.CreditScore, "Límite de crédito", formatCurrencyWithSymbol(data.limiteCredito), mono = true)
    InfoFila(
        AppIcons.AccountBalance,
        "Saldo pendiente",
        formatCurrencyWithSymbol(data.saldoPendiente),
        color = if (data.saldoPendiente.signum() > 0) cs.error else null,
        mono = true,
    )
    data.diasCredito?.let { InfoFila(AppIcons.CalendarToday, "Días de crédito", "$it días") }
}

@Composable
private fun ColumnScope.FichaEtiquetas(etiquetas: String) {
    InfoFila(AppIcons.Label, "Etiquetas", etiquetas)
}

@Composable
private fun ColumnScope.FichaObservacion(observacion: String) {
    InfoFila(AppIcons.Notes, "Observación", observacion)
}

@Composable
private fun ColumnScope.FichaAuditoria(data: ProveedorDetalleResponse, cs: ColorScheme) {
    // Null and blank values are both skipped, so an audit row appears only when it has text to
    // show.
    data.nombreCreadoPor?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.PersonAdd, "Creado por", it) }
    data.fechaCreacion?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.CalendarToday, "Fecha de creación", formatFechaLarga(it)) }
    data.nombreActualizadoPor?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.ManageAccounts, "Actualizado por", it) }
    data.fechaActualizacion?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.Update, "Última actualización", formatFechaLarga(it)) }
    data.nombreEliminadoPor?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.PersonRemove, "Eliminado por", it, color = cs.error) }
    data.fechaEliminacion?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.CalendarToday, "Fecha de eliminación", formatFechaLarga(it), color = cs.error) }
}

// Días, frecuencia y hora de una agenda. `sufijo` completa la etiqueta de cada fila.
@Composable
private fun ColumnScope.AgendaContenido(
    dias: List<Int>?,
    frecuencia: String?,
    hora: String?,
    sufijo: String,
) {
    // An empty list shows no row. The frequency is also passed along for the days text.
    dias?.takeIf { it.isNotEmpty() }?.let {
        InfoFila(AppIcons.DateRange, "Días de $sufijo", textoDias(frecuencia, it))
    }
    frecuencia?.takeIf { it.isNotBlank() }?.let {
        // Only the first character is uppercased, e.g. "semanal" becomes "Semanal"; the rest is
        // left as received.
        InfoFila(AppIcons.Repeat, "Frecuencia de $sufijo", it.replaceFirstChar { c -> c.uppercase() })
    }
    hora?.takeIf { it.isNotBlank() }?.let {
        // Keeps only the first five characters, so "14:30:00" shows as "14:30"; strings shorter
        // than five are shown whole.
        InfoFila(AppIcons.Schedule, "Hora de $sufijo", it.take(5))
    }
}
