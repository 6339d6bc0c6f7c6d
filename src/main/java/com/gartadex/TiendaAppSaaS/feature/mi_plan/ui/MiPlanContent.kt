/*
 * Renders the subscription plan summary and a filterable, paged invoice list in one LazyColumn,
 * driven by two ViewModels whose state flows are collected here. On first composition each
 * ViewModel is asked to load. Every chip, retry, load-more or row click calls straight back into a
 * ViewModel method, and the state it emits recomposes the list. Setting detalleId through
 * abrirDetalle opens a dialog that shows a spinner, the loaded invoice or the detail error until
 * cerrarDetalle clears it.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.EstadoFactura
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.MiFactura
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.MiPlan
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/** Bytes en la unidad más grande que deje al menos 1 (B, KB, MB, GB, TB). */
internal fun formatBytes(bytes: Long): String {
    val unidades = listOf("B", "KB", "MB", "GB", "TB")
    var valor = bytes.toDouble()
    var i = 0
    // Divides while the value is at least 1024 and a larger unit remains. For example, 1536
    // becomes 1.5 with i = 1. Anything past TB stays in TB, so 2048 TB gives 2048.0 TB. Negative
    // input never enters the loop.
    while (valor >= 1024 && i < unidades.lastIndex) { valor /= 1024; i++ }
    // Below 1024 the exact integer is printed, so 1023 gives "1023 B". Otherwise one decimal is
    // used via String.format, which follows the default locale, so 1536 may read "1.5 KB" or "1,5
    // KB".
    return if (i == 0) "$bytes B" else "${"%.1f".format(valor)} ${unidades[i]}"
}

/** Mi perfil › Mi plan: plan, uso de recursos y facturas de la suscripción. */
@Composable
fun MiPlanContent(
    vm: MiPlanViewModel,
    facturas: MiFacturasViewModel,
    modifier: Modifier = Modifier,
) {
    val state by vm.uiState.collectAsState()
    val fState by facturas.uiState.collectAsState()
    // Each effect is keyed on its ViewModel instance, so it runs once per instance rather than on
    // every recomposition; passing a different instance restarts it.
    LaunchedEffect(vm) { vm.cargarSiEsNecesario() }
    LaunchedEffect(facturas) { facturas.iniciarListadoInline() }

    LazyColumn(
        modifier = modifier.fillMaxSize().padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        item {
            // The when covers each MiPlanUiState case, so only one of spinner, permission text,
            // error with retry or summary is shown.
            when (val s = state) {
                MiPlanUiState.Loading -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    AppCircularProgressIndicator()
                }
                MiPlanUiState.PermisoDenegado -> AppText("No tienes permiso para ver el plan.")
                is MiPlanUiState.Error -> Column {
                    AppText(s.mensaje, color = AppTheme.colorScheme.error)
                    // Retry calls cargar directly, not cargarSiEsNecesario.
                    AppButton(onClick = vm::cargar, text = "Reintentar")
                }
                is MiPlanUiState.Success -> PlanResumen(s.data)
            }
        }
        item {
            AppText("Facturas", style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Chips are "Todas" (filter null) followed by every EstadoFactura entry, capitalised
            // from its name. For example, an entry named ABC_DEF would be labelled "Abc_def".
            // Because a chip is selected when fState.filtro equals its value, a null filter
            // highlights "Todas".
            val chips = listOf<Pair<EstadoFactura?, String>>(null to "Todas") + EstadoFactura.entries.map { it to it.name.lowercase().replaceFirstChar { c -> c.uppercase() } }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                items(chips) { (filtro, etiqueta) ->
                    AppFilterChip(
                        selected = fState.filtro == filtro,
                        onClick = { facturas.cambiarFiltro(filtro) },
                        label = { AppText(etiqueta, maxLines = 1) },
                    )
                }
            }
        }
        // The list error and its retry sit above the rows, whether or not rows are present.
        fState.mensaje?.let { msg ->
            item {
                AppText(msg, color = AppTheme.colorScheme.error)
                AppTextButton(onClick = facturas::reintentarListado, text = "Reintentar")
            }
        }
        // Gated on listadoCargado so the empty message does not flash before the first page
        // arrives.
        if (fState.listadoCargado && fState.listado.isEmpty()) {
            item { AppText("No hay facturas.", color = AppTheme.colorScheme.onSurfaceVariant) }
        }
        // Rows are keyed by invoice id; the ids in listado must be unique, because LazyColumn
        // rejects duplicate keys.
        items(fState.listado, key = { it.id }) { f ->
            FacturaFila(factura = f, onClick = { facturas.abrirDetalle(f.id) })
            AppDivider()
        }
        // The footer shows a spinner while a page loads, otherwise "Cargar más" until
        // ultimaPagina; on the last page with no load running it is empty.
        item {
            if (fState.cargandoListado) AppCircularProgressIndicator()
            else if (!fState.ultimaPagina) AppTextButton(onClick = facturas::cargarMas, text = "Cargar más")
        }
    }

    // The dialog opens as soon as an id is selected, before the detail exists. Dismissing it goes
    // through cerrarDetalle.
    if (fState.detalleId != null) {
        AppDialog(onDismissRequest = facturas::cerrarDetalle) {
            val d = fState.detalle
            Column(Modifier.padding(Dimens.spaceLarge)) {
            // Until the detail arrives, the title falls back to "Factura".
            AppText(d?.numero ?: "Factura", style = AppTheme.typography.titleMedium)
            // Loading is checked first, so the spinner wins over any detail present. With no load
            // and no detail, the error text or an empty string is shown.
            when {
                fState.cargandoDetalle -> AppCircularProgressIndicator()
                d != null -> Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppText(d.concepto, fontWeight = FontWeight.Bold)
                    AppText("Estado: ${d.estado.name}")
                    d.fechaVencimiento?.let { AppText("Vence: $it") }
                    d.lineas.forEach { l -> AppText("${l.descripcion}  ${l.subtotal.formatCurrencyWithSymbol()}") }
                    AppText("Total: ${d.total.formatCurrencyWithSymbol()}", fontWeight = FontWeight.Bold)
                }
                else -> AppText(fState.mensajeDetalle ?: "", color = AppTheme.colorScheme.error)
            }
            }
        }
    }
}

@Composable
private fun PlanResumen(plan: MiPlan) {
    AppCard(modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText(plan.plan.nombre, style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // The subscription line is omitted when suscripcion is null, and the end-of-cycle part
            // is omitted when its date is null.
            plan.suscripcion?.let { s ->
                AppText("Suscripción: ${s.estado.name}" + (s.fechaFinCicloActual?.let { " · fin de ciclo $it" } ?: ""))
            }
            // The four resource rows share one layout; each RecursoTile carries its own formato
            // for the used and limit values.
            listOf(
                RecursoTile(AppIcons.group, "Usuarios", plan.usuarios, true),
                RecursoTile(AppIcons.pointOfSale, "Cajas", plan.cajas, true),
                RecursoTile(AppIcons.warehouse, "Bodegas", plan.bodegas, true),
                RecursoTile(AppIcons.inventory, "Almacenamiento", plan.almacenamiento, false),
            ).forEach { t ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    AppIcon(t.icon, null, Modifier.size(20.dp))
                    Column(Modifier.weight(1f)) {
                        // Unlimited takes precedence. Otherwise the limit is shown through the
                        // tile's formato, or as "—" when limite is null.
                        val limite = if (t.uso.ilimitado) "ilimitado" else t.uso.limite?.let(t::formato) ?: "—"
                        AppText("${t.label}: ${t.formato(t.uso.usado)} de $limite")
                        // The progress bar is drawn only when a fraction is available.
                        t.uso.fraccion?.let { AppLinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth()) }
                    }
                }
            }
            // The cycle total appears only when both cobro and its total are non-null.
            plan.cobro?.let { c -> c.total?.let { AppText("Total del ciclo: ${it.formatCurrencyWithSymbol()}", fontWeight = FontWeight.Bold) } }
        }
    }
}

/** Fila de una factura: número, concepto, vencimiento, estado y total. */
@Composable
internal fun FacturaFila(factura: MiFactura, onClick: () -> Unit) {
    // The whole row is clickable. The left column takes weight 1f, so the amount and status stay
    // right-aligned.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            AppText(factura.numero, fontWeight = FontWeight.SemiBold)
            AppText(factura.concepto, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurfaceVariant)
            factura.fechaVencimiento?.let { AppText("Vence $it", style = AppTheme.typography.labelSmall) }
        }
        Column(horizontalAlignment = Alignment.End) {
            AppText(factura.total.formatCurrencyWithSymbol(), fontWeight = FontWeight.Bold)
            AppText(factura.estado.name, style = AppTheme.typography.labelSmall)
        }
    }
}
