/*
 * Composables that draw fiscal consolidation lots and their sales. lotesItems turns a list of lots
 * into lazy-list items: one header per turno, then an expandable section per lot whose body,
 * LoteBody, lists the lot's sales with per-sale and per-lot retry buttons. Expansion is driven by
 * the caller's `abiertos` set of global lot indexes, and send states come from a map keyed by
 * `reintentoKey`. LoteCardContent is a separate card layout with the lot number, its sales range,
 * its total, a usage bar against the consumer-final cap, and a state-dependent action button. The
 * two Recompose functions only forward their arguments.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.AutoMode
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoCertificacionCf
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoLote
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteEmitido
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LotesConsolidacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBreadcrumb
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBreadcrumbEntry
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPrimaryButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import java.util.Locale
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.plus

// Versión anterior de piezas de CertificarLoteContent.kt (turnos/totalizador, Venta, VentaCertificada,
// AppExpandableSection…): nadie las llama y no encajan con el dominio actual; quedan fuera del build.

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
    // groupBy keeps turnos in order of first appearance and gathers each turno's lots even when
    // they are not adjacent, so the indexes follow this grouped order. For example, with 2 lots in
    // turno A and 3 in turno B, A gets 0 and 1 and B gets 2, 3 and 4.
    lotes.groupBy { it.turnoId }.forEach { (turno, lotesTurno) ->
        val base = inicio
        // One header per turno, showing the first lot's cashier name and how many lots the turno
        // has.
        item(key = "turno-$turno") {
            EncabezadoTurno(turno, lotesTurno.first().cajeroNombre, lotesTurno.size)
        }
        // The key ends with the global index, so two lots with the same turno, date and cashier
        // still get distinct keys; the lazy list rejects duplicate keys. For turno 7, cashier 3
        // and base 2, the first lot's key is "7-<fecha>-3-2".
        itemsIndexed(lotesTurno, key = { i, lote -> "${lote.turnoId}-${lote.fecha}-${lote.cajeroId}-${base + i}" }) { i, lote ->
            val idx = base + i
            // Lots are numbered from one and keep counting across turnos, so the title matches
            // `idx + 1` and the entry that `onToggle` adds to or removes from `abiertos`. The
            // sales count is the number of ids in the lot.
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
                // The lot state map is passed under the name `estadosPorVenta`. The shared
                // `certificando` flag becomes `certificandoLote` and blocks that lot's retry
                // button.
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
        inicio += lotesTurno.size
    }
}

/**
 * Lists one lot's sales, each with view and retry actions, and ends with a button that retries the
 * whole lot.
 */
@Composable
private fun LoteBody(
    lote: LoteConsolidacion,
    porId: Map<Long, CandidatoConsolidacion>,
    estadosPorVenta: Map<String, EstadoLote>,
    actions: CertificarLoteActions,
    certificandoLote: Boolean,
    onVerVenta: (Long) -> Unit,
) {
    // The colour scheme is read once here and is used only for the dividers between rows.
    val colors = AppTheme.colorScheme
    // Zero spacing keeps the rows touching, so the dividers are the only thing separating them.
    Column(Modifier.fillMaxWidth().padding(Spacing.md), verticalArrangement = Arrangement.spacedBy(0.dp)) {
        // An id with no candidate in `porId` is skipped (`return@forEachIndexed` acts like
        // continue), so it draws neither a row nor a divider.
        lote.ventaIds.forEachIndexed { idx, id ->
            val candidato = porId[id] ?: return@forEachIndexed
            // States are looked up by the lot's `reintentoKey` for this sale, not by the raw id. A
            // missing entry means no state, so the row is neither busy nor in error.
            val estado = estadosPorVenta[lote.reintentoKey(id)]
            // A row counts as in progress while its state is Enviando or EnCola, and shows an
            // error only for ConError. The client label uses "Cliente #<id>" when an id exists and
            // falls back to the name otherwise.
            VentaLoteRow(
                importe = candidato.total.formateado(),
                clienteLabel = candidato.clienteId?.let { "Cliente #$it" } ?: candidato.clienteNombre,
                onVerVenta = { onVerVenta(id) },
                onReintentar = { actions.reintentarVenta(id) },
                enProceso = estado is EstadoLote.Enviando || estado is EstadoLote.EnCola,
                conError = estado is EstadoLote.ConError,
                modifier = Modifier.fillMaxWidth(),
            )
            // The divider depends on the sale's position in `ventaIds`, so none is drawn after the
            // entry in the last position.
            if (idx < lote.ventaIds.lastIndex) {
                HorizontalDivider(color = colors.divider)
            }
        }
        // This space separates the sales list from the lot-wide button.
        Spacer(Modifier.height(Spacing.md))
        // While the lot is certifying, the button shows "Certificando…" and is disabled, which
        // prevents a second `reintentarLote` for the same lot.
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


/**
 * A card body for one lot. A tappable header toggles the sales list, a second row shows cap usage,
 * and an action row holds the state line and button. The sales list animates in and out with
 * `abierto`.
 */
@Composable
private fun ColumnScope.LoteCardContent(
    cs: ColorScheme,
    ty: Typography,
    numero: Int,
    ventas: List<Venta>,
    primera: String?,
    ultima: String?,
    total: Decimal,
    usoTope: Float,
    estado: EstadoLote?,
    abierto: Boolean,
    certificando: Boolean,
    onToggle: () -> Unit,
    onCertificar: () -> Unit,
    onReintentar: () -> Unit,
    onExcluir: (Venta) -> Unit,
    onVer: (Venta) -> Unit,
    editable: Boolean,
) {
    // The outer Column stacks the tappable header, the action row and the animated sales list in
    // that order.
    Column {
        // Fila plegable: área táctil mínima (44dp) toda la fila, incluida la flecha.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .plegable(onToggle)
                    .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Below, `rango` names the first and last sale only when both exist and differ. With 3
            // sales from "001" to "004" it reads "3 ventas de 001 a 004", and with equal or null
            // ends just "3 ventas".
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // Número y conteo del lote a la izquierda; el importe y la
                // flecha de plegado a la derecha.
                val rango =
                    if (primera != null && ultima != null && primera != ultima) {
                        "${ventas.size} ventas de $primera a $ultima"
                    } else {
                        "${ventas.size} ventas"
                    }
                // A tile in the primary container colour shows the lot number.
                TileFiscal(cs.primaryContainer) {
                    AppText(
                        text = "$numero",
                        color = cs.onPrimaryContainer,
                        style = ty.labelLarge,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // The weighted column takes the leftover width, which pushes the total and the
                // arrow to the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        text = "Lote $numero",
                        color = cs.onSurface,
                        style = ty.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                    AppText(
                        text = rango,
                        color = cs.onSurfaceVariant,
                        style = ty.bodySmall,
                    )
                }
                // `TNUM_FISCAL` is merged into `titleSmall`; any values it sets replace the base
                // style's, while the rest keep the base style's values.
                AppText(
                    text = total.formatCurrencyWithSymbol(),
                    color = cs.onSurface,
                    style = ty.titleSmall.merge(TNUM_FISCAL),
                    fontWeight = FontWeight.SemiBold,
                )
                // The icon and its description only reflect `abierto`. The tap itself is handled
                // by the header's `plegable` modifier, not by the icon.
                AppIcon(
                    icon = if (abierto) AppIcons.expandLess else AppIcons.expandMore,
                    contentDescription = if (abierto) "Ocultar ventas" else "Ver ventas",
                    tint = cs.onSurfaceVariant,
                )
            }
            // The second header row pairs the cap usage bar with a label giving the cap amount.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // With weight 1, the bar fills whatever width the cap label leaves.
                BarraTope(usoTope, Modifier.weight(1f))
                // The label shows the fixed `LotesConsolidacion.TOPE_CONSUMIDOR_FINAL`, formatted
                // with the currency symbol, not a value taken from this lot.
                AppText(
                    text =
                        "de " +
                            LotesConsolidacion.TOPE_CONSUMIDOR_FINAL
                                .formatCurrencyWithSymbol(),
                    color = cs.onSurfaceVariant,
                    style = ty.labelSmall,
                )
            }
        }
        // The action row has less padding at the end than at the start, which lines the button up
        // closer to the card's right edge.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.spaceLarge,
                        end = Dimens.spaceMedium,
                        bottom = Dimens.spaceMedium,
                    ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted Box keeps its space even when there is no state line, so the button
            // stays at the right.
            Box(modifier = Modifier.weight(1f)) {
                val cualquierEstado = estado
                if (cualquierEstado != null) {
                    // The state line is drawn only when the lot has a state.
                    EstadoLoteLinea(cualquierEstado)
                }
            }
            // Sólo sin estado, con error o pendiente de confirmar hay botón de acción.
            when (estado) {
                // A lot with no state, or with Error, gets a button that calls `onCertificar`. The
                // button is disabled while anything is certifying.
                null, is EstadoLote.Error ->
                    AppTonalButton(
                        onClick = onCertificar,
                        enabled = !certificando,
                    ) {
                        // The label depends on the state: "Certificar lote" for a first attempt,
                        // "Reintentar" after an Error. Both call the same callback.
                        when (estado) {
                            null ->
                                AppText("Certificar lote", fontWeight = FontWeight.Bold)

                            else ->
                                AppText("Reintentar", fontWeight = FontWeight.Bold)
                        }
                    }

                // PendienteConfirmar also shows "Reintentar", but calls `onReintentar` rather than
                // `onCertificar`. Every other state falls through to the empty branch and gets no
                // button.
                EstadoLote.PendienteConfirmar ->
                    AppTonalButton(
                        onClick = onReintentar,
                        enabled = !certificando,
                    ) {
                        AppText("Reintentar", fontWeight = FontWeight.Bold)
                    }

                else -> {}
            }
        }

        // Inside a Column, AnimatedVisibility uses the ColumnScope defaults (fade plus vertical
        // expand and shrink). It passes its own scope on as `scope` so LoteCardVentas can animate
        // inside it.
        AnimatedVisibility(visible = abierto) {
            LoteCardVentas(
                ventas = ventas,
                onExcluir = onExcluir,
                onVer = onVer,
                editable = editable,
                scope = this,
            )
        }
    }
}

// Re-runs LoteCard with the same arguments when its scope is recomposed.
@Composable
private fun LoteCardRecompose(
    numero: Int,
    ventas: List<VentaCertificada>,
    total: Decimal,
    abierto: Boolean,
    estado: EstadoLote,
    certificando: Boolean,
    onToggle: () -> Unit,
    onExcluir: (Long) -> Unit,
    onVer: (VentaCertificada) -> Unit,
    onCertificar: () -> Unit,
    onReintentar: () -> Unit,
) {
    // All eleven arguments are passed to LoteCard by name without change. No state is kept or
    // remembered here.
    LoteCard(
        numero = numero,
        ventas = ventas,
        total = total,
        abierto = abierto,
        estado = estado,
        certificando = certificando,
        onToggle = onToggle,
        onExcluir = onExcluir,
        onVer = onVer,
        onCertificar = onCertificar,
        onReintentar = onReintentar,
    )
}


// Re-runs FueraDeLoteCard with the same arguments when its scope is recomposed.
@Composable
private fun FueraDeLoteCardRecompose(ventas: List<VentaCertificada>, habilitado: Boolean, onReincluir: (Long) -> Unit, onReorganizar: () -> Unit, onVer: (VentaCertificada) -> Unit) {
    // The five arguments go to FueraDeLoteCard as they are, with nothing added or remembered.
    FueraDeLoteCard(ventas=ventas, habilitado=habilitado, onReincluir=onReincluir, onReorganizar=onReorganizar, onVer=onVer)
}

