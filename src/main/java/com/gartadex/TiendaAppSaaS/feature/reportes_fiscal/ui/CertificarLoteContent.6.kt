package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoLote
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LotesConsolidacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPrimaryButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton

@Composable
private fun LoteCard(
    numero: Int,
    ventas: List<CandidatoConsolidacion>,
    total: Decimal,
    abierto: Boolean,
    estado: EstadoLote?,
    certificando: Boolean,
    onToggle: () -> Unit,
    onExcluir: (Long) -> Unit,
    onVer: (Long) -> Unit,
    onCertificar: () -> Unit,
    onReintentar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // El cajero solo edita (puede excluir/ver) mientras el lote es editable: nunca corrido
    // o con error. En proceso / ya autorizado el lote queda inmutable del lado del cliente.
    val editable = !certificando && (estado == null || estado is EstadoLote.Error)
    // Desde and hasta come from the first and last items in list order, not a min/max, so the
    // range reads right only if ventas arrive sorted by fechaVenta. With an empty list, or a null
    // date at either end, no range line is shown.
    val desde = ventas.firstOrNull()?.fechaVenta?.let { horaFiscal(it) }
    val hasta = ventas.lastOrNull()?.fechaVenta?.let { horaFiscal(it) }
    // Fill ratio for BarraTope. For example, a total of 150 against a tope of 200 gives 0.75; 250
    // against 200 is clamped to 1.
    val uso = fraccion(total, LotesConsolidacion.TOPE_CONSUMIDOR_FINAL)

    AppElevatedCard(
        modifier = Modifier.fillMaxWidth(),
    ) {
            // A local copy of the theme's warning accent is used for the authorized heading.
            val warningAccent = cs.warningAccent
            // --- Cabecera siempre visible: índice + chip de estado si corrió.
            Column(
                modifier = Modifier.clickable(onClick = onToggle),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Lote #$numero",
                        style = ty.titleMedium,
                        color = cs.onSurface,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    // The chip appears only once the lote has an estado; a lote that was never run
                    // shows just its number.
                    estado?.let { EstadoChip(it) }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "${ventas.size} ventas",
                        style = ty.bodyLarge,
                        color = cs.onSurfaceVariant,
                    )
                    // The first "$" is literal text and the second starts the template, so this
                    // renders "$" followed by the formatted total.
                    Text(
                        text = "$${fmt(total.toString())}",
                        style = ty.titleMedium,
                        color = cs.primary,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Rango temporal: qué cubre el lote (fechas/horas de las ventas que agrupó).
                if (desde != null && hasta != null) {
                    // This compares the formatted strings, so two sales that format to the same
                    // horaFiscal text collapse into a single "Ventas el" line.
                    Text(
                        text = if (desde == hasta) "Ventas el $desde" else "Del $desde al $hasta",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }

                // --- Bloque de estado/acción.
                when {
                    // En proceso / certificando.
                    certificando || estado is EstadoLote.EnProceso -> {
                        HorizontalDivider(color = cs.outlineVariant)
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            CircularProgressIndicator(
                                color = cs.primary,
                                strokeWidth = 2.dp,
                                modifier = Modifier.size(16.dp),
                            )
                            Text(
                                text = "Certificando con el SRI…",
                                style = ty.bodySmall,
                                color = cs.onSurfaceVariant,
                            )
                        }
                    }

                    // Autorizado: clave (informativo, sin acción).
                    estado is EstadoLote.Autorizado -> {
                        HorizontalDivider(color = cs.outlineVariant)
                        Text(
                            text = "Autorizado por el SRI",
                            style = ty.bodyMedium,
                            color = warningAccent,
                            fontWeight = FontWeight.Bold,
                        )
                        // The access key line is shown only when one is present; an authorized
                        // lote without a key shows only the heading.
                        estado.claveAcceso?.let {
                            Text(
                                text = it,
                                style = ty.bodySmall,
                                color = cs.onSurfaceVariant,
                            )
                        }
                    }

                    // Sin estado, o error reintentable.
                    else -> {
                        // This is null both when estado is null and for any non-Error state.
                        val errorMsg = (estado as? EstadoLote.Error)?.mensaje
                        // Indicador de que el lote está expandido (los detalles cuelgan abajo).
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = if (abierto) "Ocultar detalle" else "Ver detalle",
                                style = ty.bodySmall,
                                color = cs.primary,
                                fontWeight = FontWeight.Bold,
                            )
                            Icon(
                                imageVector = if (abierto) {
                                    Icons.Default.KeyboardArrowUp
                                } else {
                                    Icons.Default.KeyboardArrowDown
                                },
                                contentDescription = null,
                                tint = cs.primary,
                                modifier = Modifier.size(20.dp),
                            )
                        }
                        // % del tope de consumidor final que ocupa el lote.
                        BarraTope(
                            fraccion = uso,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Motivo de un envío que falló (el lote queda reintentable).
                        if (errorMsg != null && !errorMsg.startsWith("¿Sin conexión?")) {
                            // Errors whose text starts with "¿Sin conexión?" are not shown under
                            // the card, but the lote stays in Error and still offers REINTENTAR.
                            Text(
                                text = errorMsg,
                                style = ty.labelSmall,
                                color = cs.warningAccent,
                            )
                        }
                    }
                }
            }

            // --- Acciones.
            AnimatedVisibility(visible = abierto && editable) {
                // Actions appear only when the card is open and editable. The header stays
                // clickable in every state, but while certifying or authorized, toggling abierto
                // reveals nothing.
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    HorizontalDivider(color = cs.outlineVariant)

                    // Ventas del lote. Cada fila abre el detalle; "Quitar" la excluye.
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        ventas.forEach { venta ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(AppTheme.shapes.medium)
                                    .clickable { onVer(venta.ventaId) }
                                    .padding(horizontal = 8.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    // A null masked id and the literal "9999999999" are both shown
                                    // as "Consumidor Final".
                                    Text(
                                        text = if (venta.cedulaMasked == "9999999999") "Consumidor Final"
                                                else venta.cedulaMasked ?: "Consumidor Final",
                                        style = ty.bodyMedium,
                                        color = cs.onSurface,
                                    )
                                    // A sale without a date gets an empty label, which keeps the
                                    // row's two-line layout.
                                    Text(
                                        text = venta.fechaVenta?.let { horaFiscal(it) } ?: "",
                                        style = ty.labelMedium,
                                        color = cs.onSurfaceVariant,
                                    )
                                }
                                Text(
                                    text = "$${fmt(venta.total.toString())}",
                                    style = ty.bodyMedium,
                                    color = cs.onSurface,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                // Quitar: excluye la venta del lote.
                                TextButton(onClick = { onExcluir(venta.ventaId) }) {
                                    // This passes only the ventaId; removing the sale from ventas
                                    // depends on the caller's handler.
                                    Text("Quitar", color = cs.warningAccent)
                                }
                            }
                        }
                    }

                    // Certificar / reintentar (lote con error).
                    if (estado is EstadoLote.Error) {
                        // Inside this block estado can only be null or Error, because editable
                        // excludes the rest. Error offers a retry, and null offers the first
                        // certification.
                        AppTextActionButton(
                            text = "REINTENTAR",
                            onClick = onReintentar,
                        )
                    } else {
                        AppPrimaryButton(
                            text = "CERTIFICAR",
                            onClick = onCertificar,
                        )
                    }
                }
            }
    }
}

/** Fracción de [valor] sobre [tope], acotada a 0..1; 0 si alguno no es numérico o el tope no es positivo. */
private fun fraccion(valor: Decimal, tope: Decimal): Float {
    // Both values go through their text form. A value that does not parse as a Double yields 0,
    // which shows an empty bar instead of failing.
    val v = valor.toString().toDoubleOrNull() ?: return 0f
    // A zero or negative tope returns 0 before the division, so the result is never infinite or
    // negative from the divisor.
    val t = tope.toString().toDoubleOrNull()?.takeIf { it > 0 } ?: return 0f
    // The result is clamped so a lote over the tope fills the bar exactly once. For example, 250 /
    // 200 = 1.25 becomes 1.0.
    return (v / t).toFloat().coerceIn(0f, 1f)
}

/**
 * Barra de progreso del % que el lote ocupa del tope de consumidor final.
 * Se llena (primary) hasta [fraccion]; desde el 85 % se pinta con el color de advertencia.
 */
@Composable
private fun BarraTope(fraccion: Float, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme
    // The Animatable is remembered, so it starts at 0 only on first composition and the bar grows
    // in from empty. Later changes animate from wherever the bar currently is.
    val anim = remember { Animatable(0f) }
    // Keyed on fraccion, a new value cancels the running animation and restarts it toward the new
    // target.
    LaunchedEffect(fraccion) {
        anim.animateTo(fraccion, tween(durationMillis = 500, easing = FastOutSlowInEasing))
    }
    // The color follows the target fraccion, not the animated value, so the bar switches to
    // warning at once while it is still growing. The threshold is inclusive: exactly 0.85 is
    // warning.
    val enSpike = fraccion >= 0.85f
    val colorBarra = if (enSpike) cs.warningAccent else cs.primary
    Box(
        modifier = modifier
            .height(6.dp)
            .clip(AppTheme.shapes.small)
            .background(cs.surfaceVariant),
    ) {
        // The width fraction stays within 0..1 because fraccion() clamps its result before it
        // reaches this bar.
        Box(
            modifier = Modifier
                .fillMaxWidth(anim.value)
                .fillMaxHeight()
                .clip(AppTheme.shapes.small)
                .background(colorBarra),
        )
    }
}

// ── Estados vacío / cargando / error ──

@Composable
private fun EstadoVacio(mensaje: String) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = mensaje, style = AppTheme.typography.bodyLarge, color = cs.onSurfaceVariant)
    }
}

@Composable
private fun EstadoCargando() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 48.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = AppTheme.colorScheme.primary)
    }
}

/**
 * Full-screen error with a retry; the message is centered because it may wrap.
 */
@Composable
private fun EstadoError(msg: String, onRetry: () -> Unit) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(
            imageVector = Icons.Default.ErrorOutline,
            contentDescription = "Error",
            tint = cs.warningAccent,
            modifier = Modifier.size(48.dp),
        )
        Text(text = msg, style = AppTheme.typography.bodyLarge, color = cs.warningAccent, textAlign = TextAlign.Center)
        AppTextActionButton(text = "Reintentar", onClick = onRetry)
    }
}
