package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import java.math.BigDecimal
import java.util.Locale

// ════════════════════════════════════════════════════════════════════════════
//  TABLA · Cotizaciones por despachar
// ════════════════════════════════════════════════════════════════════════════

@Composable
private fun TablaCotizaciones(
    cotizaciones: List<CotizacionResumenResponse>,
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    seleccionId: Long?,
) {
    val cs = AppTheme.colorScheme
    val despachandoId = state.cotizacionDespachandoId

    // The whole list goes in one group with key "q", so the table shows a single ungrouped block
    // and sorts within it.
    val grupos = listOf(Grupo("q", cotizaciones))

    val columnas = listOf(
        Columna<CotizacionResumenResponse>(
            etiqueta = "FECHA",
            peso = 0.7f,
            comparador = compareBy { it.fechaCreacion ?: it.fechaEmision },
        ) { c ->
            Column {
                // The date falls back to fechaEmision when fechaCreacion is null, the same
                // fallback the column sorts by.
                Text(formatearFechaNum(c.fechaCreacion ?: c.fechaEmision), style = TxBody10, color = AppTheme.colorScheme.onSurface)
                Text(formatearDescripcion(c.fechaCreacion ?: c.fechaEmision), style = TxCaption, color = AppTheme.colorScheme.onSurfaceVariant)
            }
        },
        Columna<CotizacionResumenResponse>(
            etiqueta = "HORA",
            peso = 0.8f,
        ) { c ->
            Text(
                formatearHora(c.horaExacta, c.fechaCreacion, c.horaCreacion),
                style = TxBody11, color = AppTheme.colorScheme.onSurface
            )
        },
        Columna<CotizacionResumenResponse>(
            etiqueta = "DOCUMENTO",
            peso = 1.3f,
            comparador = compareBy { it.numeroInterno },
        ) { c ->
            val folio = when {
                // Without a positive internal number the folio falls back to the record id, marked
                // with '#'. For example, numeroInterno 0 and id 57 give "COT-#57". Sorting still
                // uses numeroInterno, so all of these rows sort together.
                c.numeroInterno > 0 -> "COT-${c.numeroInterno}"
                else                -> "COT-#${c.id}"
            }
            Column {
                Text(folio, style = TxBody10.copy(fontWeight = FontWeight.SemiBold), color = cs.onSurface)
                Text("COTIZACIÓN", style = TxCaption, color = cs.onSurfaceVariant)
            }
        },
        Columna<CotizacionResumenResponse>(
            etiqueta = "CLIENTE",
            peso = 1.4f,
            comparador = compareBy { c -> (c.nombreCliente ?: c.nombreReferencia ?: "").lowercase(Locale.ROOT) },
        ) { c ->
            val nombre = c.nombreCliente ?: c.nombreReferencia
            // A non-null but blank nombreCliente is not replaced by nombreReferencia, so that row
            // shows "Anónimo".
            if (nombre.isNullOrBlank()) {
                Text("Anónimo", style = TxBody10, color = cs.onSurfaceVariant)
            } else {
                Column {
                    Text(nombre, style = TxBody10, color = cs.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    if (!c.nit.isNullOrBlank()) {
                        Text(c.nit, style = TxCaption, color = cs.onSurfaceVariant)
                    }
                }
            }
        },
        Columna<CotizacionResumenResponse>(
            etiqueta = "CRE\u00d3",
            peso = 1.1f,
            comparador = compareBy { (it.creadoPorNombre ?: "").lowercase(Locale.ROOT) },
        ) { c ->
            Column {
                // The creator name falls back to an em dash, while the sort key uses an empty
                // string, so nameless rows sort first when ascending.
                Text(c.creadoPorNombre ?: "—", style = TxBody10, color = AppTheme.colorScheme.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (!c.creadoPorRol.isNullOrBlank()) {
                    // The role is shown lower-cased with underscores as spaces. For example,
                    // "CAJERO_PRINCIPAL" becomes "cajero principal".
                    Text(
                        c.creadoPorRol.lowercase().replace('_', ' '),
                        style = TxCaption, color = AppTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
        Columna<CotizacionResumenResponse>(
            etiqueta = "VENCE",
            peso = 1.0f,
            comparador = compareBy { it.fechaVencimiento ?: "9999-99-99" },
        ) { c ->
            val venc = c.fechaVencimiento
            // A blank due date shows a dash. A null due date sorts by the "9999-99-99" value,
            // which places it after any yyyy-MM-dd date when ascending.
            if (venc.isNullOrBlank()) {
                Text("—", style = TxBody11, color = cs.onSurfaceVariant)
            } else {
                Column {
                    Text(formatearFechaNum(venc), style = TxBody10, color = cs.secondary)
                    Text(formatearDescripcion(venc), style = TxCaption, color = cs.onSurfaceVariant)
                }
            }
        },
        Columna<CotizacionResumenResponse>(
            etiqueta = "MONTO Q",
            peso = 1.0f,
            alineadoDerecha = true,
            comparador = compareBy { c -> BigDecimal(c.total.toString()) },
        ) { c -> Text(formatQuetzales(c.total), style = TxBody10.copy(fontWeight = FontWeight.Bold), color = AppTheme.colorScheme.onSurface) },
        Columna<CotizacionResumenResponse>(
            etiqueta = "",
            peso = 1.0f,
            alineadoDerecha = true,
        ) { c ->
            val cargando = despachandoId == c.id
            // Only this row's button is disabled while it is dispatching. Buttons on other rows
            // stay enabled, unlike the row click.
            Row(horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                Button(
                    onClick = { acciones.onDespacharCotizacion(c) },
                    enabled = !cargando,
                    colors  = ButtonDefaults.buttonColors(
                        containerColor = AppTheme.colorScheme.primary,
                        contentColor   = AppTheme.colorScheme.onPrimary,
                        disabledContainerColor = AppTheme.colorScheme.primary.copy(alpha = 0.5f),
                    ),
                    shape   = RoundedCornerShape(6.dp),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                    modifier = Modifier.height(28.dp),
                ) {
                    // The spinner and "PROCESANDO" replace the label while cotizacionDespachandoId
                    // equals this row's id.
                    if (cargando) {
                        CircularProgressIndicator(
                            strokeWidth = 2.dp,
                            color = AppTheme.colorScheme.onPrimary,
                            modifier = Modifier.size(14.dp),
                        )
                        Spacer(Modifier.width(4.dp))
                        Text("PROCESANDO", style = TxLabel.copy(fontSize = 9.sp, letterSpacing = 1.sp))
                    } else {
                        Text("VENDER", style = TxLabel.copy(fontSize = 9.sp, letterSpacing = 1.sp))
                    }
                }
            }
        },
    )

    // Arguments are positional. Clicking a row starts a dispatch only while no quote is being
    // dispatched (despachandoId is null). The VENDER button is disabled only on the row whose id
    // matches. The click lambda is keyed on despachandoId and acciones so it never tests a stale
    // id.
    Tabla(
        grupos,
        columnas,
        remember { { c: CotizacionResumenResponse -> c.id } },
        state.isLoadingCotizaciones,
        state.errorCotizaciones,
        "Sin cotizaciones por despachar",
        remember(acciones) { { acciones.onReintentar(TabResumen.COTIZACIONES) } },
        remember(despachandoId, acciones) {
            { c: CotizacionResumenResponse -> if (despachandoId == null) acciones.onDespacharCotizacion(c) }
        },
        remember(seleccionId) { { c: CotizacionResumenResponse -> seleccionId == c.id } },
        0,
    )
}
