package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppVerticalDivider

/**
 * Product search dialog. The left panel lists matching combos and products, and the right panel
 * shows the detail of the selected one. Every add action closes the dialog through onDismiss.
 */
@Composable
fun BuscadorProductoDialog(
    state: FacturacionUiState,
    onBusqueda: (String) -> Unit,
    onAgregarProducto: (ProductoUiModel, PresentacionUiModel, Double) -> Unit,
    onAgregarCombo: (ComboUiModel, Double) -> Unit,
    onAgregarSurtido: (ComboUiModel, Map<Long, List<Long>>) -> Unit,
    onDismiss: () -> Unit,
) {
    val foco = remember { FocusRequester() }
    val lista = rememberLazyListState()
    val comboSel = remember { mutableStateOf<ComboUiModel?>(null) }
    val productoSel = remember { mutableStateOf<ProductoUiModel?>(null) }
    val presentacion = remember { mutableStateOf<PresentacionUiModel?>(null) }
    val cantidad = remember { mutableStateOf(1.0) }
    val surtidoArmando = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // requestFocus throws if the requester is not yet attached to the text field. runCatching
        // swallows that, so the dialog still opens.
        runCatching { foco.requestFocus() }
    }
    // This re-runs each time the loading flag changes. Focus returns to the search field once
    // loading ends.
    LaunchedEffect(state.cargandoBuscador) {
        if (!state.cargandoBuscador) {
            runCatching { foco.requestFocus() }
        }
    }
    // A new result list clears the combo selection and jumps back to the top. The product
    // selection is kept, so its detail stays visible even if it is not in the new results.
    LaunchedEffect(state.resultadosBusqueda) {
        comboSel.value = null
        lista.scrollToItem(0)
    }
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography
    val productos = state.resultadosBusqueda
    val combos = state.resultadosCombos
    val agregarProducto: () -> Unit = {
        val prod = productoSel.value
                if (prod != null) {
                    // With no presentation chosen, the product's first presentation is used. If
                    // the product has none, a one-unit fallback is built with id 0, factor 1.0 and
                    // suggested price 0.0.
                    val pres = presentacion.value ?: prod.presentaciones.firstOrNull()
                            ?: PresentacionUiModel(
                                idPresentacion = 0L,
                                nombre = "Unidad",
                                abreviatura = "und",
                                factor = 1.0,
                                precioSugerido = 0.0,
                            )
                    // The item is added before the dialog is dismissed, so the add callback still
                    // runs with this selection.
                    onAgregarProducto(prod, pres, cantidad.value)
                    onDismiss()
                } else Unit
    }

    AppDialog(
        visible = true,
        onDismiss = onDismiss,
        system = true,
        modifier = Modifier.fillMaxSize(0.95f),
        title = null,
        scrollable = false,
        content = {
            Row(
                modifier = Modifier.fillMaxWidth().height(540.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // ── PANEL IZQUIERDO: lista ────────────────────────────────────
                Column(Modifier.weight(0.42f).fillMaxHeight()) {
                    // Header
                    Row(
                        Modifier.fillMaxWidth().padding(start = 16.dp, top = 14.dp, end = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppText(
                            "Buscar producto",
                            style = ty.titleMedium,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.weight(1f),
                        )
                        // For example, 2 combos and 1 product give "3 resultados". Nothing is
                        // shown when the total is zero.
                        val total = productos.size + combos.size
                        if (total > 0) AppText(
                            if (total == 1) "1 resultado" else "$total resultados",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                        )
                    }

                    // Campo de búsqueda
                    AppTextField(
                        value = state.busquedaBuscador,
                        onValueChange = onBusqueda,
                        placeholder = "Nombre o código",
                        leadingIcon = {
                            AppIcon(
                                AppIcons.search, null, Modifier.size(20.dp), cs.onSurfaceVariant,
                            )
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 12.dp,
                                top = 8.dp,
                                end = 12.dp,
                                bottom = 8.dp)
                            .focusRequester(foco),
                    )

                    // Lista unificada
                    val combo2 = combos
                    val total2 = productos.size + combo2.size
                    Box(Modifier.weight(1f).fillMaxWidth()) {
                        // The empty message is skipped while loading. An empty list is shown
                        // instead of "no results".
                        if (total2 == 0 && !state.cargandoBuscador) {
                            Column(
                                Modifier.align(Alignment.Center).padding(16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                AppIcon(AppIcons.inventory2,
                                    null,
                                    Modifier.size(52.dp),
                                    cs.onSurfaceVariant.copy(0.25f))
                                // A blank query means the whole catalogue is empty. Otherwise the
                                // query is echoed back.
                                AppText(if (state.busquedaBuscador.isBlank()) "No hay productos en el catálogo" else "Sin resultados para \"${state.busquedaBuscador}\"",
                                    style = ty.bodySmall,
                                    color = cs.onSurfaceVariant,
                                    textAlign = TextAlign.Center)
                            }
                        } else {
                            LazyColumn(
                                Modifier.fillMaxSize(),
                                state = lista,
                                contentPadding = PaddingValues(vertical = 6.dp),
                            ) {
                                // Combos primero
                                if (combo2.isNotEmpty()) {
                                    item {
                                        AppText("Combos y armables",
                                            style = MaterialTheme.typography.labelSmall,
                                            color = MaterialTheme.colorScheme.tertiary,
                                            fontWeight = FontWeight.SemiBold,
                                            modifier = Modifier.padding(horizontal = 12.dp,
                                                vertical = 3.dp))
                                    }
                                    // Keys are prefixed because a combo and a product may share an
                                    // id, and LazyColumn rejects duplicate keys.
                                    items(combo2, key = { "combo-${it.id}" }) { c ->
                                        BuscadorComboRow(combo = c,
                                            seleccionado = comboSel.value?.id == c.id) {
                                            // Selecting a combo clears the product selection, and
                                            // the reverse happens below, so at most one is
                                            // selected.
                                            comboSel.value = c
                                            productoSel.value = null
                                        }
                                    }
                                    // The separator appears only when both combos and products are
                                    // listed.
                                    if (productos.isNotEmpty()) item(key = "sep") {
                                        Box(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                                            HorizontalDivider(
                                                Modifier.align(Alignment.Center),
                                                color = MaterialTheme.colorScheme.outlineVariant.copy(0.45f))
                                        }
                                    }
                                }
                                // Productos
                                items(productos, key = { "prod-${it.id}" }) { p ->
                                    BuscadorProductoRow(producto = p,
                                        seleccionado = productoSel.value?.id == p.id) {
                                        productoSel.value = p
                                        comboSel.value = null
                                    }
                                }
                            }
                        }
                    }
                }

                AppVerticalDivider()

                // ── PANEL DERECHO: detalle ────────────────────────────────────
                Box(Modifier.weight(0.58f).fillMaxHeight()) {
                    // The state values are read into locals so the when branches can smart-cast
                    // them to non-null.
                    val c = comboSel.value
                    val p = productoSel.value
                    // A surtido is also a combo, so it must be checked before the plain combo
                    // branch.
                    when {
                        c != null && c.esSurtido -> DetalleSurtido(combo = c) {
                            // A surtido is not added directly. This only opens the assembly dialog
                            // below.
                            surtidoArmando.value = true
                        }
                        c != null -> DetalleCombo(combo = c) {
                            // A plain combo is always added with quantity 1.0.
                            onAgregarCombo(c, 1.0); onDismiss()
                        }
                        p != null -> DetalleProducto(
                            producto = p,
                            presentacion = presentacion.value,
                            cantidad = cantidad.value,
                            onPresentacion = { presentacion.value = it },
                            onCantidad = { cantidad.value = it },
                            onAgregar = agregarProducto,
                        )
                        else -> Column(
                            Modifier.align(Alignment.Center),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(14.dp),
                        ) {
                            AppIcon(AppIcons.inventory2,
                                null,
                                Modifier.size(72.dp),
                                cs.onSurfaceVariant.copy(0.18f))
                            AppText("Selecciona un producto o combo",
                                style = ty.bodyMedium,
                                color = cs.onSurfaceVariant.copy(0.5f))
                        }
                    }
                    // The close button is declared after the detail content, so the Box draws it
                    // on top.
                    Box(Modifier.align(Alignment.TopEnd).padding(8.dp)) {
                        AppTooltip(tooltip = "Cerrar (Esc)") {
                            AppIconButton(onClick = onDismiss,
                                modifier = Modifier.size(30.dp)) {
                                AppIcon(AppIcons.close,
                                    null,
                                    Modifier.size(14.dp),
                                    cs.onSurfaceVariant)
                            }
                        }
                    }
                }
            }
        },
    )

    // Dialog para armar el combo surtido seleccionado
    if (surtidoArmando.value && comboSel.value?.esSurtido == true) {
        // The condition just above guarantees comboSel is non-null in this composition.
        val c = comboSel.value!!
        // Dismissing the assembly dialog only clears its flag and leaves the search dialog open.
        // Confirming adds the surtido and closes both.
        ComboSurtidoArmerDialog(combo = c,
            onConfirmar = { sel ->
                onAgregarSurtido(c, sel); onDismiss()
            },
            onDismiss = { surtidoArmando.value = false })
    }
}
