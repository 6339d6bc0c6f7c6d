/*
 * Renders the customer report dashboard: section cards for credit portfolio, debtors, segmentation
 * and top customers, plus two dialogs. All of it reads from one ReporteClientesUiState and sends
 * user actions back through ReporteClientesActions or plain callbacks. Each card goes through
 * SeccionCard. A card whose section has an error field shows the message and a retry button in
 * place of its data. Debtor and ranking pages use zero-based indices through Paginador. The
 * ranking card and its dialog share FilasTop. The location metric is owned by the caller, and the
 * card and dialog both format it through valorUbicacion.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain.SegmentoUbicacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppKeyValueRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton

// Secciones del tablero de clientes (cartera, saldos, segmentación, top) y sus diálogos.

@Composable
private fun SeccionCard(titulo: String, content: @Composable ColumnScope.() -> Unit) {
    // Every section shares this frame: a full-width card holding a padded column, with the title
    // first and the caller's rows below it, spaced evenly.
    AppElevatedCard(Modifier.fillMaxWidth()) {
        Column(
            Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppText(titulo, style = AppTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            // Callers may return@SeccionCard early from this lambda to skip their remaining rows;
            // the title has already been drawn by then.
            content()
        }
    }
}

/**
 * Draws only the message and the retry button; the caller decides whether anything follows.
 */
@Composable
private fun ErrorSeccion(mensaje: String, onRetry: () -> Unit) {
    AppText(mensaje, color = AppTheme.colorScheme.error, style = AppTheme.typography.bodyMedium)
    AppTextActionButton("Reintentar", onRetry)
}

@Composable
internal fun CarteraCard(state: ReporteClientesUiState, onRetry: () -> Unit) {
    SeccionCard("Cartera de crédito") {
        val c = state.cartera
        when {
            // The error check comes first, so an error replaces every data row, including the
            // aging buckets.
            state.errorCartera != null -> ErrorSeccion(state.errorCartera, onRetry)
            else -> {
                AppKeyValueRow("Total por cobrar", c.totalPorCobrar.formatCurrencyWithSymbol())
                AppKeyValueRow("Clientes con deuda", c.clientesConDeuda.toString())
                AppKeyValueRow("Límite otorgado", c.limiteOtorgado.formatCurrencyWithSymbol())
                // Formatted with one decimal through toFixed; a null utilization shows "—"
                // instead.
                AppKeyValueRow("Uso del crédito", c.utilizacionPct?.let { "${it.toFixed(1)} %" } ?: "—")
                // Unlike utilization, a null average debt leaves out the whole row rather than
                // showing a placeholder.
                state.deudaPromedio?.let { AppKeyValueRow("Deuda promedio", it.formatCurrencyWithSymbol()) }
                AppKeyValueRow("Bloqueados", c.bloqueados.toString())
                // One row per aging bucket. For example, rango "31-60" with 4 clientes gives the
                // label "31-60 días (4)".
                c.aging.forEach { b ->
                    AppKeyValueRow("${b.rango} días (${b.clientes})", b.monto.formatCurrencyWithSymbol())
                }
            }
        }
    }
}

@Composable
internal fun ClientesConSaldoCard(state: ReporteClientesUiState, actions: ReporteClientesActions) {
    SeccionCard("Clientes con saldo") {
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            // One chip per EstadoDeudor entry; a chip is selected when it equals the state's
            // current filter.
            EstadoDeudor.entries.forEach { e ->
                AppFilterChip(
                    selected = state.estadoDeudor == e,
                    onClick = { actions.cambiarEstadoDeudor(e) },
                    label = { AppText(e.label) },
                )
            }
        }
        // The chips are drawn before this check, so the filter can still be changed while the list
        // and pager are skipped.
        if (state.errorDeudores != null) {
            ErrorSeccion(state.errorDeudores, actions.reintentarDeudores)
            return@SeccionCard
        }
        // The empty text is hidden while loading, so an unfinished first load doesn't claim there
        // are no debtors.
        if (state.deudores.content.isEmpty() && !state.cargandoDeudores) {
            AppText("Sin clientes con saldo.", color = AppTheme.colorScheme.onSurfaceVariant)
        }
        // A row is clickable only when abrirCliente is non-null; without it the rows are plain
        // text.
        state.deudores.content.forEach { d ->
            Row(
                Modifier.fillMaxWidth()
                    .clickable(enabled = actions.abrirCliente != null) { actions.abrirCliente?.invoke(d.clienteId) }
                    .padding(vertical = Dimens.spaceExtraSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    AppText(d.nombre, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // listOfNotNull drops a null negocio and the blocked part when false. For
                    // example, negocio null, diasVencido 12 and bloqueado true give "Vencido 12
                    // días · Bloqueado".
                    val detalle = listOfNotNull(
                        d.negocio,
                        if (d.diasVencido > 0) "Vencido ${d.diasVencido} días" else "Al día",
                        if (d.bloqueado) "Bloqueado" else null,
                    ).joinToString(" · ")
                    AppText(detalle, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurfaceVariant)
                }
                AppText(d.saldoPendiente.formatCurrencyWithSymbol(), fontWeight = FontWeight.SemiBold)
            }
        }
        // number is the zero-based page index; Paginador shows it one-based.
        Paginador(state.deudores.number, state.deudores.totalPages, actions.paginaDeudores)
    }
}

@Composable
private fun Paginador(pagina: Int, total: Int, onPagina: (Int) -> Unit) {
    // Nothing is drawn for zero or one page.
    if (total <= 1) return
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The buttons are disabled at both ends, so this control only requests pages 0..total-1.
        // For example, pagina 0 of 3 shows "1 / 3" with Anterior disabled.
        AppTextActionButton("Anterior", { onPagina(pagina - 1) }, enabled = pagina > 0)
        AppText("${pagina + 1} / $total", style = AppTheme.typography.bodySmall)
        AppTextActionButton("Siguiente", { onPagina(pagina + 1) }, enabled = pagina + 1 < total)
    }
}

@Composable
internal fun CarteraSinAcceso() {
    SeccionCard("Cartera de crédito") {
        AppText(
            text = "Necesitas el permiso de crédito para ver los saldos por cobrar y el listado de deudores.",
            style = AppTheme.typography.bodyMedium,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * With CLIENTES, the registered count is appended when it is known. For example, clientes 12 and
 * registrados 30 give "12 de 30"; a null registrados gives "12".
 */
private fun valorUbicacion(u: SegmentoUbicacion, metrica: MetricaUbicacion): String = when (metrica) {
    MetricaUbicacion.CLIENTES -> u.clientes.toString() + (u.registrados?.let { " de $it" } ?: "")
    MetricaUbicacion.VENTAS -> u.ventas.formatCurrencyWithSymbol()
}

@Composable
internal fun SegmentacionCard(
    state: ReporteClientesUiState,
    actions: ReporteClientesActions,
    metrica: MetricaUbicacion,
    onMetrica: (MetricaUbicacion) -> Unit,
    abrirTodas: () -> Unit,
) {
    SeccionCard("Segmentación") {
        // An error replaces every segmentation row, including the metric chips.
        if (state.errorSegmentacion != null) {
            ErrorSeccion(state.errorSegmentacion, actions.reintentarSegmentacion)
            return@SeccionCard
        }
        val s = state.segmentacion
        AppKeyValueRow("Nuevos en el período", s.nuevos.toString())
        AppKeyValueRow("Activos", s.activos.toString())
        AppKeyValueRow("Sin actividad (90 días)", s.inactivos.toString())
        AppText("Por tipo", fontWeight = FontWeight.SemiBold)
        // The share is shown with no decimals, next to the sales amount for that type.
        s.porTipo.forEach { t ->
            AppKeyValueRow("${t.tipo} (${t.clientes})", "${t.ventas.formatCurrencyWithSymbol()} · ${t.pct.toFixed(0)} %")
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText("Por ubicación", fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            // The chips only call onMetrica. The selected chip comes from the metrica parameter,
            // so nothing changes until the caller passes the new value.
            MetricaUbicacion.entries.forEach { m ->
                AppFilterChip(selected = metrica == m, onClick = { onMetrica(m) }, label = { AppText(m.label) })
            }
        }
        // Only the first five locations are listed, in list order. The "Ver todas" button appears
        // only when there are more than five, and abrirTodas opens the full list.
        s.porUbicacion.take(5).forEach { u -> AppKeyValueRow(u.nombre, valorUbicacion(u, metrica)) }
        if (s.porUbicacion.size > 5) AppTextActionButton("Ver todas (${s.porUbicacion.size})", abrirTodas)
    }
}

@Composable
private fun FilasTop(state: ReporteClientesUiState, actions: ReporteClientesActions) {
    // Ranks continue across pages. For example, number 2 and size 10 make the first row read
    // "21.".
    val base = state.topClientes.number * state.topClientes.size
    state.topClientes.content.forEachIndexed { i, c ->
        Row(
            Modifier.fillMaxWidth()
                .clickable(enabled = actions.abrirCliente != null) { actions.abrirCliente?.invoke(c.clienteId) }
                .padding(vertical = Dimens.spaceExtraSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The rank is one-based within the whole ranking: the page offset plus the row index
            // plus one.
            AppText("${base + i + 1}.", modifier = Modifier.padding(end = Dimens.spaceSmall))
            Column(Modifier.weight(1f)) {
                AppText(c.nombre, maxLines = 1, overflow = TextOverflow.Ellipsis)
                AppText(
                    "${c.tickets} tickets · promedio ${c.ticketPromedio.formatCurrencyWithSymbol()}",
                    style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurfaceVariant,
                )
            }
            AppText(c.total.formatCurrencyWithSymbol(), fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
internal fun TopClientesCard(state: ReporteClientesUiState, actions: ReporteClientesActions, abrirTodos: () -> Unit) {
    SeccionCard("Top clientes") {
        if (state.errorTop != null) {
            ErrorSeccion(state.errorTop, actions.reintentarTop)
            return@SeccionCard
        }
        // This check doesn't return; FilasTop still runs but draws nothing for an empty page.
        if (state.topClientes.content.isEmpty()) {
            AppText("Sin ventas a clientes en el período.", color = AppTheme.colorScheme.onSurfaceVariant)
        }
        FilasTop(state, actions)
        // The full ranking is offered only when there is more than one page; otherwise every row
        // is already in the card.
        if (state.topClientes.totalPages > 1) AppTextActionButton("Ver ranking completo", abrirTodos)
    }
}

@Composable
internal fun TodasUbicacionesDialog(
    ubicaciones: List<SegmentoUbicacion>,
    metrica: MetricaUbicacion,
    onClose: () -> Unit,
) {
    AppDialog(onDismissRequest = onClose) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText("Todas las ubicaciones", style = AppTheme.typography.titleMedium)
            // The list is capped at 480dp and scrolls, so a long list keeps the title and close
            // button on screen.
            Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState())) {
                ubicaciones.forEach { u -> AppKeyValueRow(u.nombre, valorUbicacion(u, metrica)) }
            }
            AppTextActionButton("Cerrar", onClose)
        }
    }
}

@Composable
internal fun RankingCompletoDialog(
    state: ReporteClientesUiState,
    actions: ReporteClientesActions,
    onClose: () -> Unit,
) {
    AppDialog(onDismissRequest = onClose) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText("Ranking de clientes", style = AppTheme.typography.titleMedium)
            Column(Modifier.heightIn(max = 480.dp).verticalScroll(rememberScrollState())) {
                // These are the same rows as the card. paginaTop changes state.topClientes, which
                // the card and this dialog both read.
                FilasTop(state, actions)
            }
            Paginador(state.topClientes.number, state.topClientes.totalPages, actions.paginaTop)
            AppTextActionButton("Cerrar", onClose)
        }
    }
}
