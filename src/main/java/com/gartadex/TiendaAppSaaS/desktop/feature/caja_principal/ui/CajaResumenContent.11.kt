package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse

import java.math.BigDecimal

// Splits the movements into sales, transfers and other groups, builds the table columns and calls Tabla.
@Composable
private fun TablaMovimientos(
    movimientos : List<MovimientoFuenteResponse>,
    state       : CajaResumenUiState,
    acciones    : CajaResumenAcciones,
    seleccionId : Long?
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Kept in one remembered lambda so both filters below share the same transfer rule: cash-out,
    // cash-in, or a TRANSFERENCIA movement type.
    val esTransferencia = remember {
        { m: MovimientoFuenteResponse ->
            m.origenTipo == "SALIDA_CAJA" || m.origenTipo == "INGRESO_CAJA" ||
                    m.tipoMovimiento == "TRANSFERENCIA"
        }
    }

    val ventas        = movimientos.filter { it.origenTipo == "VENTA" }
    // Holds whatever is neither a sale nor a transfer.
    val otros         = movimientos.filter { it.origenTipo != "VENTA" && !esTransferencia(it) }
    val transferencias = movimientos.filter { esTransferencia(it) }

    // Sales start collapsed, and the state survives recomposition.
    var ventasExpandido by remember { mutableStateOf(false) }

    // Each amount is built from its text form so the sum keeps the printed decimal digits, e.g. a
    // value printed as 0.1 adds exactly 0.1. No sales gives ZERO.
    val totalVentas = ventas.fold(BigDecimal.ZERO) { sum, m ->
        sum.add(BigDecimal(m.monto.toString()))
    }

    val grupos = listOf(
        Grupo(prefijo = "m", elementos = otros),
        Grupo(
            prefijo     = "v",
            elementos   = ventas,
            expandible  = ventasExpandido,
            headerExtra = if (ventas.isEmpty()) null else { {
                Row(
                    modifier              = Modifier.clickable { ventasExpandido = !ventasExpandido },
                    verticalAlignment     = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Box(Modifier.background(cs.appBlue500.copy(alpha = 0.12f), CircleShape)
                        .padding(horizontal = 9.dp, vertical = 3.dp)) {
                        Text("${ventas.size}", style = ty.labelSmall,
                            color = cs.appBlue500, fontWeight = FontWeight.Bold)
                    }
                    Text("SUBTOTAL: ${fmtMonto(totalVentas)}",
                        style = ty.labelSmall, color = cs.appBlue500, fontWeight = FontWeight.Bold)
                }
            } }
        ),
        Grupo(
            prefijo     = "t",
            elementos   = transferencias,
            headerExtra = if (transferencias.isEmpty()) null else { {
                Text("TRANSFERENCIAS", style = ty.labelSmall, color = cs.onSurfaceVariant)
            } }
        )
    )

    val columnas: List<Columna<MovimientoFuenteResponse>> = listOf(
        Columna("FECHA", 0.7f, comparator = compareBy { it.fechaMovimiento ?: it.creadoEn ?: "" }) { m ->
            Text(m.fechaMovimiento ?: m.creadoEn ?: "", style = AppTheme.typography.bodySmall)
        },
        Columna("HORA",  0.8f) { m ->
            Text((m.fechaMovimiento ?: m.creadoEn ?: "").substringAfter('T', ""),
                style = AppTheme.typography.bodySmall)
        },
        Columna("DOCUMENTO", 1.3f, comparator = compareBy { it.numeroMovimiento ?: "" }) { m ->
            Text(m.numeroMovimiento ?: "", style = AppTheme.typography.bodySmall)
        },
        Columna("TIPO",   1.2f, comparator = compareBy { it.tipoMovimiento }) { m ->
            Text("${m.tipoMovimiento}", style = AppTheme.typography.bodySmall)
        },
        Columna("CONCEPTO", 1.7f, comparator = compareBy { (it.descripcion ?: "").lowercase() }) { m ->
            Text(m.descripcion ?: "", style = AppTheme.typography.bodySmall)
        },
        Columna("ORIGEN",  1.1f, comparator = compareBy { it.origenTipo ?: "" }) { m ->
            Text(m.origenTipo ?: "", style = AppTheme.typography.bodySmall)
        },
        Columna("MONTO Q", 1.0f, alignEnd = true, comparator = compareBy { BigDecimal(it.monto.toString()) }) { m ->
            Text(fmtMonto(BigDecimal(m.monto.toString())), style = AppTheme.typography.bodySmall)
        }
    )

    Tabla(
        grupos          = grupos,
        columnas        = columnas,
        itemKey         = { it.id },
        isLoading       = state.isLoadingMovimientos,
        error           = state.errorMovimientos,
        emptyMsg        = "Sin movimientos en este turno",
        onReintentar    = { acciones.onReintentar(TabResumen.MOVIMIENTOS) },
        onClick         = remember(acciones) {{ sel: MovimientoFuenteResponse ->
            acciones.onSeleccionarMovimiento(sel)
        }},
        isSeleccionado  = { it.id == seleccionId },
        0,
    )
}
