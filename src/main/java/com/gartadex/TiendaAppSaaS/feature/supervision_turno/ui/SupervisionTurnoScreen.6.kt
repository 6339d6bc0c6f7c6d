package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.CompraSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DireccionSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FiltroSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.GastoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.MovimientoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.TabSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.getCobrosVentas
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDataTable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.TableCol

@Composable
private fun Actividad(state: SupervisionTurnoUiState, s: SupervisionTurnoResponse, viewModel: SupervisionTurnoViewModel) {
    val cs = AppTheme.colorScheme
    val t = AppTheme.typography
    Column(Modifier.fillMaxSize()) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
                AppIcon(AppIcons.formatListBulleted, null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.primary)
                AppText("Actividad del turno", style = t.titleSmall, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge), verticalAlignment = Alignment.Top) {
                // Equal weights split the row into three equal columns.
                Total("Entradas", s.totalEntradas, Modifier.weight(1f))
                Total("Salidas", s.totalSalidas, Modifier.weight(1f))
                Total("Flujo neto", s.flujoNeto, Modifier.weight(1f))
            }
            AppText("Movimientos de todas las fuentes del turno", style = t.labelSmall, color = cs.onSurfaceVariant)
            // Tabs follow the declaration order of `TabSupervision.entries`.
            AppTabRow(TabSupervision.entries, state.tab, { it.titulo }, viewModel::seleccionarTab)
            when (state.tab) {
                // The movements tab summarises only sales collections.
                TabSupervision.MOVIMIENTOS -> Campo("Cobros por ventas", getCobrosVentas(s).formatCurrencyWithSymbol())
                TabSupervision.GASTOS -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Campo("Pagado desde este turno", s.gastosPagadoDesdeCaja.formatCurrencyWithSymbol())
                    // These two fields are counts, so they use plain `toString` instead of
                    // currency formatting.
                    Campo("Gastos en dinero", s.gastosDineroCantidad.toString())
                    Campo("Consumos internos", s.consumosInternosCantidad.toString())
                    Campo("Costo de inventario", s.consumosInternosCosto.formatCurrencyWithSymbol())
                }
                TabSupervision.COMPRAS -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Campo("Pagado desde este turno", s.comprasPagadoDesdeCaja.formatCurrencyWithSymbol())
                    Campo("Compras vinculadas", s.comprasCantidad.toString())
                    Campo("Total de documentos", s.comprasTotalDocumentos.formatCurrencyWithSymbol())
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
                if (state.tab != TabSupervision.COMPRAS) {
                    // Movements filter by direction and expenses filter by money versus internal
                    // consumption. Purchases get no chips at all, only the search field.
                    val filtros = if (state.tab == TabSupervision.MOVIMIENTOS) listOf(FiltroSupervision.TODOS, FiltroSupervision.ENTRADAS, FiltroSupervision.SALIDAS)
                    else listOf(FiltroSupervision.TODOS, FiltroSupervision.DINERO, FiltroSupervision.CONSUMO)
                    filtros.forEach { f -> AppFilterChip(state.consulta.filtro == f, { viewModel.filtrar(f) }, { Text(f.titulo) }) }
                }
                // The weighted spacer pushes the fixed-width search field to the end of the row.
                Spacer(Modifier.weight(1f))
                // The label reuses the tab title in lower case, so renaming a tab also changes the
                // search label.
                AppTextField(state.consulta.busqueda, viewModel::buscar, label = "Buscar en ${state.tab.titulo.lowercase()}", leadingIcon = { AppIcon(AppIcons.search, null) }, modifier = Modifier.width(260.dp))
            }
        }
        AppDivider()
        // One list state is shared by all three tabs, which is why the effect below must scroll
        // back to the top when the tab changes.
        val lista = rememberLazyListState()
        val filas = state.filasVisibles
        // Reset scroll position to top whenever the user switches tabs or changes page/filter
        LaunchedEffect(state.tab, state.pagina, state.consulta.filtro, state.consulta.busqueda) { lista.scrollToItem(0) }
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = lista) {
            when (state.tab) {
                TabSupervision.MOVIMIENTOS -> {
                    // The whole table is one lazy item, so every row in `filas` is composed at
                    // once. Only the table as a unit scrolls lazily.
                    item(contentType = "movimientos_head") {
                        // `filas` holds mixed row types. `filterIsInstance` keeps only this tab's
                        // type, so rows of any other type are dropped and the empty label can
                        // appear. The key joins tab and page, e.g. "movimientos-2", so each tab
                        // and page pair gets a distinct key.
                        AppDataTable(filas.filterIsInstance<MovimientoSupervision>(), { "movimientos-${state.pagina}" }, emptyLabel = "Sin movimientos para este filtro.", columns = listOf(TableCol("Fuente", 2f, border = true), TableCol("Descripción", 3f, border = true), TableCol("Usuario", 2f, border = true), TableCol("Tipo", 1f, align = Alignment.CenterHorizontally, border = true), TableCol("Fecha", 2f, border = true), TableCol("Total", 2f, align = Alignment.End, border = true))) { m ->
                            AppText(m.origen, style = t.labelSmall, color = cs.onSurfaceVariant, modifier = Modifier.padding(horizontal = Dimens.spaceSmall), maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // `basicMarquee` scrolls a long one-line description instead of
                            // cutting it with an ellipsis.
                            Text(m.descripcion, Modifier.padding(horizontal = Dimens.spaceSmall).basicMarquee(), color = cs.onSurface, maxLines = 1)
                            AppText(m.usuario, style = t.labelSmall, color = cs.onSurfaceVariant, modifier = Modifier.padding(horizontal = Dimens.spaceSmall), maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // Modifier order matters here. `clip` comes before `background` so the
                            // fill is a pill, and the inner padding and `wrapContentWidth` come
                            // after it so the pill hugs the label.
                            Box(Modifier.padding(horizontal = Dimens.spaceSmall).clip(CircleShape).background(cs.surfaceContainerHigh).padding(horizontal = Dimens.spaceSmall, vertical = 2.dp).wrapContentWidth()) {
                                AppText(m.tipo.titulo, style = t.labelSmall, fontWeight = FontWeight.SemiBold, color = cs.onSurfaceVariant, maxLines = 1)
                            }
                            AppText(fecha(m.fecha), style = t.labelSmall, color = cs.onSurfaceVariant, modifier = Modifier.padding(horizontal = Dimens.spaceSmall).basicMarquee(), maxLines = 1)
                            // The entry green is hard-coded rather than taken from the theme. This
                            // `when` covers every `DireccionSupervision` value, so adding a value
                            // fails to compile until it gets a colour here.
                            val color = when (m.direccion) { DireccionSupervision.ENTRADA -> Color(0xFF1E8E3E); DireccionSupervision.SALIDA -> cs.error; DireccionSupervision.INFORMATIVO -> cs.onSurface }
                            AppText(m.total.formatCurrencyWithSymbol(), style = t.bodyMedium, fontWeight = FontWeight.Bold, color = color, modifier = Modifier.padding(horizontal = Dimens.spaceSmall), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
                TabSupervision.GASTOS -> {
                    item(contentType = "gastos_head") {
                        AppDataTable(filas.filterIsInstance<GastoSupervision>(), { "gastos-${state.pagina}" }, emptyLabel = "Sin gastos o consumos internos.", columns = listOf(TableCol("Usuario", 2f), TableCol("Comprobante", 2f), TableCol("Caja", 2f), TableCol("Tipo", 2f, align = Alignment.CenterHorizontally), TableCol("Fecha y hora", 3f), TableCol("Total", 2f, align = Alignment.End))) { g ->
                            AppText(g.usuario, style = t.labelSmall, color = cs.onSurfaceVariant, modifier = Modifier.padding(horizontal = Dimens.spaceSmall), maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // A blank receipt number falls back to a short id. For example, id
                            // "a1b2c3d4e5" gives "GASTO-C3D4E5". An id shorter than six characters
                            // is used whole.
                            Text(g.comprobante.ifBlank { "GASTO-" + g.id.takeLast(6).uppercase() }, Modifier.padding(horizontal = Dimens.spaceSmall).basicMarquee(), color = cs.onSurface, maxLines = 1)
                            AppText(cajaGasto(g), style = t.labelSmall, color = cs.onSurfaceVariant, modifier = Modifier.padding(horizontal = Dimens.spaceSmall), maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Text(g.tipo.titulo, Modifier.padding(horizontal = Dimens.spaceSmall).fillMaxWidth(), color = cs.onSurfaceVariant, textAlign = TextAlign.Center, maxLines = 1)
                            Text(fecha(g.fechaRegistro), Modifier.padding(horizontal = Dimens.spaceSmall).basicMarquee(), color = cs.onSurfaceVariant, maxLines = 1)
                            Text(g.montoTotal.formatCurrencyWithSymbol(), Modifier.padding(horizontal = Dimens.spaceSmall).fillMaxWidth(), color = cs.error, textAlign = TextAlign.End, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
                TabSupervision.COMPRAS -> {
                    item(contentType = "compras_head") {
                        AppDataTable(filas.filterIsInstance<CompraSupervision>(), { "compras-${state.pagina}" }, emptyLabel = "Sin compras vinculadas al turno.", columns = listOf(TableCol("Usuario", 2f, border = true), TableCol("Proveedor", 2f, border = true), TableCol("Estado", 2f, align = Alignment.CenterHorizontally, border = true), TableCol("Método", 2f, align = Alignment.CenterHorizontally, border = true), TableCol("Fecha pedida", 3f, border = true), TableCol("Monto", 2f, align = Alignment.End, border = true))) { r ->
                            AppText(r.usuario, style = t.labelSmall, color = cs.onSurfaceVariant, modifier = Modifier.padding(horizontal = Dimens.spaceSmall), maxLines = 1, overflow = TextOverflow.Ellipsis)
                            AppText(r.proveedor, style = t.labelSmall, color = cs.onSurfaceVariant, modifier = Modifier.padding(horizontal = Dimens.spaceSmall), maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // The outer box fills the cell so the inner pill can size to its text
                            // and sit at the start.
                            Box(Modifier.padding(horizontal = Dimens.spaceSmall).fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
                                Box(Modifier.clip(CircleShape).background(cs.surfaceContainerHigh).padding(horizontal = Dimens.spaceSmall, vertical = 2.dp).wrapContentWidth(), contentAlignment = Alignment.Center) {
                                    AppText(estadoOrden(r), style = t.labelSmall, fontWeight = FontWeight.SemiBold, color = cs.onSurfaceVariant, maxLines = 1)
                                }
                            }
                            AppText(r.metodo, style = t.labelSmall, color = cs.onSurfaceVariant, modifier = Modifier.padding(horizontal = Dimens.spaceSmall).basicMarquee(), maxLines = 1)
                            AppText(fecha(r.fecha), style = t.labelSmall, color = cs.onSurfaceVariant, modifier = Modifier.padding(horizontal = Dimens.spaceSmall).basicMarquee(), maxLines = 1)
                            AppText(r.monto.formatCurrencyWithSymbol(), style = t.bodyMedium, fontWeight = FontWeight.Bold, color = cs.onSurface, modifier = Modifier.padding(horizontal = Dimens.spaceSmall), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
        }
        // Footer bar: record count, last update and pagination controls (only with more than one page)
        AppDivider()
        Row(Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The count uses `state.filas`, not `filasVisibles`, so it reports the full list
                // rather than the rows on this page. On the movements tab the label notes these
                // records are outside the sales group, which appears only as the total in the
                // summary above.
                AppText("${state.filas.size} registros${if (state.tab == TabSupervision.MOVIMIENTOS) " fuera del grupo de ventas" else ""}", style = t.labelMedium, color = cs.onSurfaceVariant)
                AppText("Actualizado ${fecha(s.fechaConsulta)}", style = t.labelSmall, color = cs.onSurfaceVariant)
            }
            if (state.totalPaginas > 1) AppPagination(state.pagina, state.totalPaginas, false, viewModel::pagina, Modifier)
        }
    }
}
