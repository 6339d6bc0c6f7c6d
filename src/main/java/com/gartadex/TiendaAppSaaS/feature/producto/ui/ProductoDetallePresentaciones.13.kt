package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxEntre
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// ── Costo por presentación (aproximado = costo ÷ unidades contenidas) ──

@Composable
private fun SubdivisionesCosto(
    nombre: String,
    costo: Decimal?,
    subdivisiones: List<SubdivisionItem>,
    acento: Color,
) {
    val cs = AppTheme.colorScheme

    // The node list is rebuilt only when nombre, costo or subdivisiones change. Node 0 is the
    // presentation itself and carries the full costo, not a divided one.
    val nodos = remember(nombre, costo, subdivisiones) {
        buildList {
            add(
                Triple(
                    nombre,
                    if (subdivisiones.isNotEmpty()) "Contiene ${subdivisiones[0].cantidad} ${subdivisiones[0].nombre}"
                    else "Nivel más pequeño",
                    costo,
                )
            )
            // Divisor acumulado: unidades de este nivel contenidas en la presentación.
            var divisor = 1L
            // The divisor is the running product of every level's cantidad. A cantidad below 1
            // counts as 1, so the product never becomes zero. Example: costo 12 with levels [caja
            // × 4, unidad × 6] gives divisors 4 and 24, so costs are 3 and 0.5.
            subdivisiones.forEachIndexed { i, s ->
                divisor *= s.cantidad.coerceAtLeast(1)
                // Each level's detail names the next level down, and the last level is marked as
                // the smallest.
                val contiene = subdivisiones.getOrNull(i + 1)
                val detalle = if (contiene != null) "Contiene ${contiene.cantidad} ${contiene.nombre}"
                else "Nivel más pequeño"
                add(
                    Triple(
                        s.nombre,
                        detalle,
                        if (s.cantidad > 0 && costo != null) {
                            aproxEntre(costo, Decimal(divisor.toString()), 4)
                        } else null,
                    )
                )
            }
        }
    }

    Column {
        nodos.forEachIndexed { i, (titulo, detalle, c) ->
            val esUltimo = i == nodos.lastIndex
            // IntrinsicSize.Min fixes the row height to its content, so the fillMaxHeight icon
            // column and its weighted connector stretch to the full height of the text column.
            Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min), verticalAlignment = Alignment.Top) {
                Column(modifier = Modifier.fillMaxHeight(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(if (i == 0) acento.copy(alpha = 0.16f) else cs.onSurface.copy(alpha = 0.06f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        AppIcon(
                            imageVector = if (i == 0) AppIcons.inventory2 else AppIcons.category,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = if (i == 0) acento else cs.onSurfaceVariant,
                        )
                    }
                    // The connector is drawn only between nodes, never below the last one.
                    if (!esUltimo) {
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .width(2.dp)
                                .padding(vertical = 2.dp)
                                .background(AppDividerColor),
                        )
                    }
                }
                Spacer(Modifier.width(10.dp))
                // The bottom padding spaces the nodes apart and also lengthens the connector so it
                // reaches the next circle.
                Column(modifier = Modifier.weight(1f).padding(bottom = if (esUltimo) 0.dp else 14.dp)) {
                    AppText(
                        titulo,
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = AppTheme.typography.bodyMedium,
                    )
                    AppText(
                        detalle,
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.labelSmall,
                    )
                    // The cost line is omitted when there is no costo or the level's cantidad is
                    // not positive.
                    if (c != null) {
                        AppText(
                            "Costo ${formatCurrencyWithSymbol(c)}",
                            color = if (i == 0) acento else cs.onSurface,
                            fontWeight = FontWeight.SemiBold,
                            style = AppTheme.typography.labelSmall.merge(TNUM),
                        )
                    }
                }
            }
        }
    }
}

// ── Bitácora de precios ──

@Composable
private fun BitacoraPrecios(
    state: ProductoUiState,
    onReintentar: () -> Unit,
) {
    // Solo se muestra la bitácora de la presentación seleccionada.
    val bitacora = if (state.bitacoraPresentacionId == state.presentacionId)
        state.bitacora else null
    // When the loaded log belongs to another presentation, an empty list is shown, but the error
    // and loading flags are still passed through.
    BitacoraPreciosView(
        eventos = bitacora ?: emptyList(),
        error = state.bitacoraError,
        cargando = state.isBitacoraLoading,
        onReintentar = onReintentar,
    )
}
