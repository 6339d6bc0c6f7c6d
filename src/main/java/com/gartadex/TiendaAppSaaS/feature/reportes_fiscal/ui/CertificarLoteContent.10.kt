package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteEmitido
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Sección colapsable con los lotes ya certificados. */
@Composable
private fun CertificadosCard(
    lotes: List<LoteEmitido>,
    abierta: Boolean,
    onToggle: () -> Unit,
) {
    // With no certified lotes the card is not drawn at all, not even its header.
    if (lotes.isEmpty()) return
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    // The badge counts ventas across all lotes, not lotes. Example: lotes with 4, 2 and 1 ventas
    // show "3 lotes certificados" and a badge of 7.
    val totalVentas = lotes.sumOf { lote -> lote.lote.ventaIds.size }
    AppElevatedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Spacing.lg)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(role = Role.Button, onClick = onToggle),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = AppIcons.Regularizar,
                    contentDescription = null,
                    tint = colors.success,
                )
                Spacer(Modifier.size(Spacing.sm))
                Text(
                    text = "${lotes.size} lotes certificados",
                    style = typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.textPrimary,
                    modifier = Modifier.weight(1f),
                )
                AppBadge(totalVentas.toString(), tone = AppBadgeTone.Success)
                Spacer(Modifier.size(Spacing.xs))
                Icon(
                    imageVector = if (abierta) AppIcons.IconoColapsar else AppIcons.Expandir,
                    contentDescription = null,
                    tint = colors.textSecondary,
                )
            }
            AnimatedVisibility(visible = abierta) {
                LazyColumn(
                    contentPadding = PaddingValues(top = Spacing.sm),
                    verticalArrangement = Arrangement.spacedBy(Spacing.sm),
                ) {
                    // lote.id is the item key, so it must be unique within lotes.
                    items(lotes, key = { it.lote.id }) { emitido ->
                        Text(
                            text = "${emitido.lote.ventaIds.size} ventas certificadas",
                            style = typography.bodySmall,
                            color = colors.textSecondary,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ConfirmarCertificacionDialog(
    lotes: List<LoteConsolidacion>,
    total: Decimal,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    // One document per lote, so the document count equals lotes.size.
    val totalDocumentos = lotes.size
    val totalVentas = lotes.sumOf { lote -> lote.ventaIds.size }
    AppDialog(
        onDismissRequest = onCancelar,
        maxWidth = 440.dp,
    ) {
        Column(Modifier.fillMaxWidth().padding(Spacing.lg)) {
            AppText("Certificar lotes del turno", style = AppTextStyle.TitleLarge)
            Spacer(Modifier.size(Spacing.sm))
            AppText(
                text = "Se emitirán $totalDocumentos documentos para $totalVentas ventas. El total consolidado es $total.",
                style = AppTextStyle.BodyMedium,
                color = colors.textSecondary,
            )
            AppText(
                text = "Luego podrás reintentar o revisar cada acción desde Pendientes.",
                style = AppTextStyle.BodySmall,
                color = colors.textTertiary,
            )
            Spacer(Modifier.size(Spacing.lg))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                AppTextButton(text = "Cancelar", onClick = onCancelar)
                Spacer(Modifier.size(Spacing.sm))
                AppTextButton(text = "Certificar", onClick = onConfirmar)
            }
        }
    }
}

/**
 * Ventas with no candidate in porId add zero, and an empty lote totals ZERO. Example: ids [1, 2,
 * 3] with totals 10 and 5 for 1 and 2, and 3 absent, give 15.
 */
private fun totalDe(lote: LoteConsolidacion, porId: Map<Long, CandidatoConsolidacion>): Decimal =
    lote.ventaIds.fold(Decimal.ZERO) { acumulado, id -> acumulado.mas(porId[id]?.total ?: Decimal.ZERO) }

private fun LazyListScope.lotesItems(
    lotes: List<LoteConsolidacion>,
    porId: Map<Long, CandidatoConsolidacion>,
    abiertos: Set<Int>,
    onToggle: (Int) -> Unit,
    estadosLote: Map<String, EstadoLote>,
    certificando: Boolean,
    actions: CertificarLoteActions,
    onVerVenta: (Long) -> Unit,
) {
    // Índice global del primer lote de cada turno, para que abiertos siga indexando la lista completa
    var inicio = 0
    // groupBy keeps each turno's first-appearance order and collects all its lotes together. So
    // idx matches the position in lotes only when each turno's lotes are already adjacent.
    // Otherwise it counts positions in the grouped order.
    lotes.groupBy { it.turnoId }.forEach { (turno, lotesTurno) ->
        val base = inicio
        // The "turno-" prefix keeps header keys apart from lote keys, which have the form
        // "turno-fecha-cajero-n".
        item(key = "turno-$turno") {
            EncabezadoTurno(turno, lotesTurno.first().cajeroNombre, lotesTurno.size)
        }
        // Turno, fecha and cajero can repeat across lotes, so the global index is appended to keep
        // every LazyColumn key unique. Duplicate keys make the lazy list throw.
        itemsIndexed(lotesTurno, key = { i, lote -> "${lote.turnoId}-${lote.fecha}-${lote.cajeroId}-${base + i}" }) { i, lote ->
            val idx = base + i
            AppExpandableSection(
                title = "Lote ${idx + 1} · ${lote.cajeroNombre}",
                subtitle = lote.totalizador.tituloFiscal,
                trailing = lote.totalizador.rangoDocumentos,
                totalAmount = totalDe(lote, porId),
                ventas = lote.ventaIds.size,
                expanded = idx in abiertos,
                onToggle = { onToggle(idx) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                LoteBody(
                    lote = lote,
                    porId = porId,
                    estadosPorVenta = estadosLote,
                    actions = actions,
                    certificandoLote = certificando,
                    onVerVenta = onVerVenta,
                )
            }
        }
        // Advance only after the whole turno has been emitted, so the next turno's base starts
        // right after it. Example: turnos with 2 and 3 lotes get bases 0 and 2, giving idx 0..4.
        inicio += lotesTurno.size
    }
}

@Composable
private fun LoteBody(
    lote: LoteConsolidacion,
    porId: Map<Long, CandidatoConsolidacion>,
    estadosPorVenta: Map<String, EstadoLote>,
    actions: CertificarLoteActions,
    certificandoLote: Boolean,
    onVerVenta: (Long) -> Unit,
) {
    val colors = AppTheme.colorScheme
    Column(Modifier.fillMaxWidth().padding(Spacing.md), verticalArrangement = Arrangement.spacedBy(0.dp)) {
        lote.ventaIds.forEachIndexed { idx, id ->
            val candidato = porId[id] ?: return@forEachIndexed
            // Per-venta states are looked up by the lote's reintentoKey, not by the raw venta id.
            val estado = estadosPorVenta[lote.reintentoKey(id)]
            VentaLoteRow(
                importe = candidato.total.formateado(),
                clienteLabel = candidato.clienteId?.let { "Cliente #$it" } ?: candidato.clienteNombre,
                onVerVenta = { onVerVenta(id) },
                onReintentar = { actions.reintentarVenta(id) },
                enProceso = estado is EstadoLote.Enviando || estado is EstadoLote.EnCola,
                conError = estado is EstadoLote.ConError,
                modifier = Modifier.fillMaxWidth(),
            )
            // Draws dividers only between rows, never after the last venta.
            if (idx < lote.ventaIds.lastIndex) {
                HorizontalDivider(color = colors.divider)
            }
        }
        Spacer(Modifier.height(Spacing.md))
        // Disabled while certificandoLote is true, so one lote cannot be retried again while it is
        // being certified.
        AppButton(
            text = if (certificandoLote) "Certificando…" else "Reintentar lote",
            variant = AppButtonVariant.Tonal,
            size = AppButtonSize.Small,
            enabled = !certificandoLote,
            onClick = { actions.reintentarLote(lote) },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Lotes emitidos cuya certificación sigue en proceso. */
@Composable
private fun EnProcesoCard(
    lotes: List<LoteEmitido>,
    estadosLote: Map<String, EstadoLote>,
    certificando: Boolean,
    onReintentar: (LoteConsolidacion) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        Text(
            text = "En proceso",
            style = AppTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = AppTheme.colorScheme.textPrimary,
        )
        lotes.forEach { emitido ->
            val estado = estadosLote[emitido.loteId]
            AppCard(
                modifier = Modifier.fillMaxWidth(),
                containerColor = AppTheme.colorScheme.surface,
                borderColor = AppTheme.colorScheme.border,
            ) {
                CardHeader(
                    title = emitido.cajeroNombre,
                    subtitle = "${emitido.lote.ventaIds.size} ventas",
                    leadingMark = Canal.Fiscal.mark(),
                    trailing = {
                        AppBadge("En cola", tone = AppBadgeTone.Info)
                    },
                )
                AppText(
                    "Certificación en proceso. Las acciones quedan pausadas para evitar reintentos duplicados.",
                    style = AppTextStyle.Caption,
                    color = AppTheme.colorScheme.textSecondary,
                )
                // Retry appears only after an error; otherwise the card only reports the pause.
                // The badge shows "En cola" whatever the state is.
                if (estado is EstadoLote.ConError) {
                    AppText(estado.motivo, style = AppTextStyle.Caption, color = AppTheme.colorScheme.error)
                    AppButton(
                        text = "Reintentar",
                        onClick = { onReintentar(emitido.lote) },
                        enabled = !certificando,
                        variant = AppButtonVariant.Tonal,
                        size = AppButtonSize.Small,
                        fullWidth = true,
                    )
                }
            }
        }
    }
}
