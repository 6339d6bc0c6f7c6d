/*
 * Compose UI for the sales list screen. VentasContent takes keyboard focus, intercepts F5 and
 * Escape, and draws the body on a full-screen surface, plus the advanced filter dialog while it is
 * open. The body stacks the header, an optional export banner and a card with the listing, and
 * adds a detail pane on the right while a sale is open. The listing picks one view from state
 * flags: scan result, error, shimmer, empty state or the paged table. The screen reads everything
 * from VentasUiState and sends every user event to VentasActions; its only local mutable state is
 * the pair of menu-open flags in Header.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow;
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango

/**
 * Pantalla de ventas: fija el FocusRequester para que lleguen F5 y Escape, gestiona el
 * Escape para cerrar el detalle abierto y compone el contenido sobre la superficie de la
 * app, más el diálogo de filtro avanzado cuando está abierto.
 */
@Composable
fun VentasContent(
    state: VentasUiState,
    actions: VentasActions,
    puedeExportar: Boolean,
    titulo: String? = "Ventas",
    detalle: (@Composable (Modifier) -> Unit)? = { },
) {
    // Foco de teclado: se pide al entrar para que las teclas (F5, Escape) lleguen aquí.
    val focus = androidx.compose.runtime.remember { androidx.compose.ui.focus.FocusRequester() }
    // LaunchedEffect keyed on Unit runs once each time this composable enters composition. It
    // moves focus to the focusable surface, so key events reach the preview handler before the
    // user clicks anything.
    androidx.compose.runtime.LaunchedEffect(Unit) { focus.requestFocus() }
    // Computed once and shared by the key handler and the body, so the Escape behaviour and the
    // visibility of the detail pane always agree within a single composition.
    val abierta = state.ventaAbiertaId != null
    // F5 refresca. Escape cierra el detalle solo si hay una venta abierta. Ambas actúan en
    // KeyDown, pero consumen también el resto de eventos de su tecla.
    val ventasKeys = androidx.compose.runtime.remember(actions, abierta) {
        { ev: KeyEvent ->
            when (ev.key) {
                // F5 returns true for every event type, not just KeyDown. A press sends KeyDown,
                // which triggers one refresh, and then KeyUp, which is swallowed without a second
                // refresh, so neither event reaches the focused child.
                Key.F5 -> {
                    if (ev.type == KeyEventType.KeyDown) actions.refresh()
                    true
                }
                Key.Escape -> {
                    // With no sale open the branch returns false, so Escape keeps travelling to
                    // the focused child, such as the search field. Because the remember is keyed
                    // on abierta, the handler is rebuilt and never reads a stale value.
                    if (abierta) { if (ev.type == KeyEventType.KeyDown) actions.escapeDetalle() }
                    abierta
                }
                else -> false
            }
        }
    }

    // onPreviewKeyEvent runs on the way down from ancestor to focused node, so this handler sees
    // keys before any descendant, including the search field. focusable() lets the surface hold
    // focus itself when no child has it.
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent(ventasKeys)
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        // abierta is passed down rather than recomputed, so the detail pane shows for exactly the
        // same condition that makes Escape close it.
        VentasContentBody(state, actions, puedeExportar, titulo, abierta, detalle)
    }
    // Diálogo de filtro avanzado: solo se compone cuando está abierto.
    if (state.mostrarFiltroAvanzado) {
        // The dialog is composed after the surface, outside it, so it is not a child of the
        // key-handling modifier chain. All of its input comes from filtroDraft and the product
        // suggestion fields of the state.
        VentaFiltroDialog(
            draft = state.filtroDraft,
            hoy = state.hoy,
            onUpdateDraft = actions.updateDraft,
            onAplicar = actions.aplicarFiltro,
            onLimpiar = actions.limpiarFiltros,
            onDismiss = actions.cerrarFiltro,
            productoDisponible = state.filtroProductoDisponible,
            productoQuery = state.productoFiltroQuery,
            productoSugerencias = state.productoFiltroSugerencias,
            onProductoQueryChange = actions.buscarProductoFiltro,
            onProductoElegido = actions.elegirProductoFiltro,
        )
    }
}

// Header of the ventas screen: the title row with search field,
// filter, export and page-size menus, and refresh.
@Composable
private fun Header(
    state: VentasUiState,
    actions: VentasActions,
    puedeExportar: Boolean,
    titulo: String
) {
    // Colour scheme cached once for the many tints in the toolbar.
    val cs = AppTheme.colorScheme
    // The open/closed flag of the export menu is held locally with remember, not in VentasUiState.
    // It resets to closed whenever Header leaves composition.
    var menuExportar by remember { mutableStateOf(false) }

    // Same local pattern for the page-size menu. It is independent of the export flag, so both
    // menus could in principle be open at once.
    var menuPagina by remember { mutableStateOf(false) }

    // The vertical padding here supplies the top spacing that VentasContentBody leaves out of its
    // own padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) makes the title take all the space the toolbar controls do not use,
            // pushing them right; a long title is cut with an ellipsis on one line.
            AppText(
                text = titulo,
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.headlineMedium,
            )

            // One text field serves two modes. While scanning, it edits escaneoReferencia through
            // editarDesdeEscaneo; otherwise it edits busqueda through updateBusqueda.
            val escaneo = state.escaneoActivo
            // Buscador oculto cuando el grid ya esta filtrado por un cliente concreto.
            if (state.clienteId == null) {
            // Every later choice in this field (value, change handler, trailing action, IME
            // action, onLimpiar) switches on the same escaneo flag, so they stay consistent within
            // one composition.
            AppTextField(
                value = if (escaneo) state.escaneoReferencia else state.busqueda,
                onValueChange = if (escaneo) actions.editarDesdeEscaneo else actions.updateBusqueda,
                modifier = Modifier.width(Dimens.ventasSearchWidth),
                placeholder = "Buscar por cliente, tienda o referencia",
                leadingIcon = {
                    Icon(
                        imageVector = AppIcons.search,
                        contentDescription = null,
                        tint = cs.onSurfaceVariant
                    )
                },
                trailingIcon = if (escaneo || state.busqueda.isNotEmpty() || state.busquedaAplicada.isNotEmpty()) {
                    {
                        // Both modes use the same close icon; only the accessibility description
                        // differs. The trailing icon is still shown when busqueda is empty but
                        // busquedaAplicada is not, so an applied search can be cleared after the
                        // text is erased.
                        val (icono, desc) = if (escaneo) {
                            AppIcons.close to "Cerrar codigo"
                        } else {
                            AppIcons.close to "Limpiar busqueda"
                        }
                        // The icon's click handler matches onLimpiar below: cerrarEscaneo in scan
                        // mode, limpiarBusqueda otherwise.
                        Icon(
                            imageVector = icono,
                            contentDescription = desc,
                            tint = cs.onSurfaceVariant,
                            modifier = Modifier
                                .size(18.dp)
                                .clickable(
                                    onClick = if (escaneo) actions.cerrarEscaneo else actions.limpiarBusqueda
                                )
                        )
                    }
                } else null,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(
                    onSearch = remember(escaneo, actions) {
                        {
                            // The IME Search key commits the scan, passing whether
                            // actions.ventaAEditar is set, or applies the typed search. The
                            // remember is keyed on escaneo so the lambda switches behaviour when
                            // the mode changes.
                            if (escaneo) actions.efectuarEscaneo(actions.ventaAEditar != null)
                            else actions.aplicarBusqueda()
                        }
                    }
                ),
                onLimpiar = if (escaneo) actions.cerrarEscaneo else actions.limpiarBusqueda,
            )
            }

            // Highlighted while hayFiltroManual() is true, so the button shows that a manual
            // filter is in force even when the chip row is the only other sign of it.
            AppToolbarButton(
                onClick = actions.abrirFiltro,
                description = "Filtrar",
                icon = AppIcons.filterList,
                selected = state.hayFiltroManual()
            )

            // The whole export control, menu included, is left out of composition when the caller
            // passes puedeExportar = false.
            if (puedeExportar) {
                Box(contentAlignment = Alignment.TopStart) {
                    // Disabled while an export is running, which stops the menu from being opened
                    // again until isExportando clears.
                    AppToolbarButton(
                        onClick = { menuExportar = true },
                        description = "Exportar",
                        icon = AppIcons.fileDownload,
                        enabled = !state.isExportando
                    )
                    // The option lambdas are remembered per actions instance; only the list and
                    // its AppMenuOption wrappers are rebuilt on each recomposition.
                    AppDropdownMenu(
                        expanded = menuExportar,
                        onDismiss = { menuExportar = false },
                        options = listOf(
                            AppMenuOption("Excel", remember(actions) { { actions.exportar(ExportFormato.EXCEL) } }),
                            AppMenuOption("PDF", remember(actions) { { actions.exportar(ExportFormato.PDF) } })
                        )
                    )
                }
            }

            // TopStart alignment in this Box anchors the dropdown to the button's top-left corner.
            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip(text = "Seleccionar cantidad por página") {
                    Box {
                        TextButton(
                            onClick = { menuPagina = true },
                            contentPadding = PaddingValues(
                                horizontal = Dimens.spaceSmall,
                                vertical = 2.dp
                            ),
                            modifier = Modifier.height(26.dp)
                        ) {
                            // Shows the current pageSize as the button label, for example "25",
                            // followed by an expand arrow.
                            AppText(
                                text = "${state.pageSize}",
                                style = AppTheme.typography.labelSmall
                            )
                            Icon(
                                imageVector = AppIcons.expandMore,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                    }
                }
                // One option per entry in TAMANOS_PAGINA, and the option equal to state.pageSize
                // is marked selected. remember is called inside map, so each lambda is tied to its
                // position in that list and keyed by its size value.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismiss = { menuPagina = false },
                    options = TAMANOS_PAGINA.map { n ->
                        AppMenuOption(
                            label = n.toString(),
                            onClick = remember(actions, n) { { actions.cambiarPageSize(n) } },
                            selected = state.pageSize == n
                        )
                    }
                )
            }

            // Disabled while isLoading, so repeated clicks cannot stack refreshes during a load.
            AppToolbarButton(
                onClick = actions.refresh,
                description = "Recargar",
                icon = AppIcons.refresh,
                enabled = !state.isLoading
            )
        }
    }
}

// ─── Panel unificado de filtros activos ──────────────────────────────────────

/**
 * Fila de chips/pastillas que describe los filtros activos. Desaparece por
 * completo cuando no hay nada filtrado y despliega un chip por cada filtro
 * activo.
 */
@Composable
private fun FiltrosActivos(state: VentasUiState, actions: VentasActions) {
    // Each chip is a pair: first is the key passed back to quitarFiltro, second is the visible
    // label.
    val chips = state.chipsFiltrosActivos()
    // The early return emits nothing at all, so its padding takes no vertical space when no filter
    // is active.
    if (chips.isEmpty()) return
    val cs = AppTheme.colorScheme

    // FlowRow wraps chips onto further lines when they exceed the card width, with 6 dp between
    // chips and a small gap between lines.
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically
    ) {
        // Un chip por cada filtro activo; al quitarlo se limpia ese filtro
        chips.forEach { chip ->
            Chip(
                text = chip.second,
                containerColor = cs.primary.copy(alpha = 0.12f),
                contentColor = cs.primary,
                iconBg = cs.primary.copy(alpha = 0.20f),
                onRemove = { actions.quitarFiltro(chip.first) }
            )
        }
    }
}

// Listado: chooses what to show below the header for scanning results, filters, errors,
// loading, empty states and the paged list.
@Composable
private fun ColumnScope.Listado(state: VentasUiState, actions: VentasActions) {
    // A when with a single branch, used as a guard. Scan mode returns from Listado before the chip
    // row, the error banner and the pagination are composed.
    when {
        // Escaneo activo: ignora la paginación, la búsqueda y los filtros, y muestra la
        // venta escaneada (o un estado).
        state.escaneoActivo -> {
            // The single row found by the scan, or null when nothing matched yet.
            val fila = state.escaneoFila
            when {
                // The tracing state takes priority over any existing row, so a row from an earlier
                // scan is hidden while a new trace runs.
                state.escaneoRastreando -> {
                    LoadingStateView(message = "Rastreando venta...", modifier = Modifier.weight(1f))
                }
                // The found sale is shown as a one-row table with autoExpand = true, which the
                // wrapper passes on as busquedaActiva. Clicking it toggles the detail, as in the
                // normal listing.
                fila != null -> {
                    VentasTabla(
                        filas = listOf(fila),
                        ventaAbiertaId = state.ventaAbiertaId,
                        hayVentaAbierta = state.ventaAbiertaId != null,
                        autoExpand = true,
                        hoy = state.hoy,
                        onLeerClick = remember(actions) { { r: VentaResumenResponse -> actions.toggleDetalle(r.id) } },
                        modifier = Modifier.weight(1f)
                    )
                }
                else -> {
                    // Sin fila: mostrar mensaje en lugar de la tabla vacía.
                    val esReintentable = state.escaneoReintentable
                    // escaneoSinResultado overrides the default message. The Retry button and its
                    // handler are both set only when escaneoReintentable is true, and both are
                    // null otherwise.
                    val mensaje = state.escaneoSinResultado ?: "No encontramos ninguna venta con ese código."
                    EmptyStateView(
                        icon         = AppIcons.SearchOff,
                        title        = "Sin resultados",
                        description  = mensaje,
                        primaryButtonText  = if (esReintentable) "Reintentar" else null,
                        onPrimaryClick = if (esReintentable) actions.reintentarEscaneo else null,
                        modifier     = Modifier.fillMaxSize()
                    )
                }
            }
            // Returning here keeps the normal listing below from being composed alongside the scan
            // view.
            return@Listado
        }
    }

    // The chip row sits above both the error banner and the table, and renders nothing when no
    // filter is active.
    FiltrosActivos(state = state, actions = actions)

    // Error de una recarga sobre datos ya cargados (la lista se conserva): banner
    // con reintento, debajo de la fila de chips y encima de la tabla.
    if (state.cargado && state.error != null) {
        // Only for a failed reload after data has arrived: the old page stays visible below, and
        // the banner's retry shows loading while isLoading is true.
        ErrorSeccionView(
            mensaje = state.error,
            onReintentar = actions.refresh,
            loading = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium)
        )
    }

    // La barra de paginación solo se renderiza cuando hay filas; con lista vacía no se muestra.
    val boton = state.emptyBotonLabel()
    // Branch order matters. The first-load error must come before the plain "!cargado" case, or a
    // failed first load would show the shimmer forever instead of the error.
    when {
        // Primera carga fallida (todavía nunca hubo datos): un único estado de error
        // a pantalla completa, con reintento.
        !state.cargado && state.error != null -> {
            // Full-screen error with retry, shown only while no page has ever loaded. Later errors
            // go to the banner above instead.
            ErrorStateView(
                description  = state.error,
                onRefresh  = actions.refresh,
                modifier = Modifier.fillMaxSize()
            )
        }
        // Primera carga (aún no llegó la primera respuesta): shimmer con la forma de la
        // tabla. Se decide por `cargado` y NO por isLoading + resultado vacío, así que en
        // una navegación que aún no cargó nada no se alcanza a pintar el EmptyStateView.
        // Muestra las columnas que la tabla real pintará.
        !state.cargado -> {
            // One placeholder row per page slot, for example 25 rows when pageSize is 25. The
            // column set follows the same two flags the real table uses: sale open and client
            // filter.
            ShimmerTabla(
                filasMaximas    = state.pageSize,
                columnas = columnasShimmerVenta(state.ventaAbiertaId != null, state.clienteId != null),
                modifier = Modifier.fillMaxSize()
            )
        }
        // Reached only after a load finished with an empty page. Title, description and button
        // label all come from state helpers, and a null label hides the button.
        state.page.content.isEmpty() -> {
            // The click lambda is remembered with state as a key, so it is rebuilt on every state
            // change and reads the current busquedaAplicada.
            EmptyStateView(
                icon          = AppIcons.ShoppingCart,
                title         = state.emptyTitle(),
                description   = state.emptyDescription(),
                primaryButtonText   = boton,
                onPrimaryClick = if (boton == null) null else remember(state, actions) {
                    {
                        // Con búsqueda aplicada se limpia SOLO la búsqueda (el filtro sigue);
                        // si no, se limpian SOLO los filtros.
                        if (state.busquedaAplicada.isNotBlank()) {
                            actions.limpiarBusqueda()
                        } else {
                            actions.limpiarFiltros()
                        }
                    }
                },
                modifier      = Modifier.fillMaxSize()
            )
        }
        else -> {
            // isLoading ⇒ RecargaListaBox sobre la tabla ya cargada (sin shimmer de pantalla completa).
            com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox(
                recargando = state.isLoading,
                modifier  = Modifier.weight(1f)
            ) {
                // Positional arguments, in this order: rows, selected id, compact flag,
                // search-active flag, today's date, click callback, modifier, client-filter flag.
                // Two adjacent Boolean positions would compile silently if swapped, so keep the
                // order aligned with the overload being called.
                VentasTabla(
                    state.page.content,
                    state.ventaAbiertaId,
                    state.ventaAbiertaId != null,
                    state.busquedaAplicada.isNotBlank(),
                    state.hoy,
                    { r: VentaResumenResponse -> actions.toggleDetalle(r.id) },
                    Modifier.fillMaxSize(),
                    state.clienteId != null,
                )
            }

            // Footer shown only alongside a non-empty table: range text on the left, pagination
            // filling the rest through weight(1f).
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppText(
                    text  = state.page.textoRango(etiqueta = "ventas"),
                    style = AppTheme.typography.labelMedium,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1
                )
                // number and totalPages come straight from the page object. cargarPagina receives
                // the page index chosen in AppPagination, and isLoading is passed through while a
                // request is in flight.
                AppPagination(
                    currentPage = state.page.number,
                    totalPages = state.page.totalPages,
                    isLoading = state.isLoading,
                    onPageChange = actions.cargarPagina,
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/** Contenido de RecargaListaBox en el listado: la tabla con las ventas de la página actual. */
@Composable
private fun BoxScope.ListadoTabla(
    state: VentasUiState,
    actions: VentasActions,
) {
    // Remembered per actions instance. A row click opens the sale by id through abrirVenta, unlike
    // the listing's table, which calls toggleDetalle.
    val abrir: (VentaResumenResponse) -> Unit = remember(actions) { { actions.abrirVenta(it.id) } }
    VentasTabla(
        state.page.content,
        state.ventaAbiertaId,
        state.ventaAbiertaId != null,
        state.busquedaAplicada.isNotBlank(),
        state.hoy,
        abrir,
        Modifier.fillMaxSize(),
        state.clienteId != null,
    )
}

/** Cuerpo de la pantalla: cabecera, aviso de exportación, listado y, con una venta abierta, el detalle a la derecha. */
@Composable
private fun VentasContentBody(
    state: VentasUiState,
    actions: VentasActions,
    puedeExportar: Boolean,
    titulo: String?,
    abierta: Boolean,
    detalle: (@Composable (Modifier) -> Unit)?,
) {
    // Padding on the sides and bottom only; Header supplies the top spacing with its own vertical
    // padding.
    Column(Modifier.fillMaxSize().padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge)) {
        // A null title becomes an empty string, so Header always draws its title slot and the
        // toolbar layout does not change.
        Header(state, actions, puedeExportar, titulo ?: "")
        // Listo shows a success banner with the file name, Error shows the failure message, and
        // both dismiss through cerrarAvisoExportacion. With no aviso nothing is drawn and no space
        // is taken.
        when (val aviso = state.exportAviso) {
            is AvisoArchivo.Listo -> AppAvisoBanner(true, aviso.nombre, actions.cerrarAvisoExportacion, titulo = "Archivo listo")
            is AvisoArchivo.Error -> AppAvisoBanner(false, aviso.mensaje, actions.cerrarAvisoExportacion)
            null -> Unit
        }
        // weight(1f) gives this row all the height left below the header and the banner.
        Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            // The listing card takes whatever width the fixed-width detail pane leaves, and the
            // full width when no sale is open.
            AppElevatedCard(Modifier.weight(1f).fillMaxHeight()) {
                Column(Modifier.fillMaxSize()) { Listado(state, actions) }
            }
            // The detalle slot is called only while a sale is open and the caller supplied a
            // non-null slot. The default slot is an empty composable, so with defaults the pane is
            // invoked but draws nothing.
            if (abierta && detalle != null) detalle(Modifier.width(Dimens.ventasDetalleMinWidth).fillMaxHeight())
        }
    }
}

/** Pastilla de un filtro activo con su botón para quitarlo. */
@Composable
private fun Chip(text: String, containerColor: Color, contentColor: Color, iconBg: Color, onRemove: () -> Unit) {
    // RoundedCornerShape(50) rounds the corners by 50 percent, giving a pill. The end padding is
    // only 4 dp so the close button sits near the right edge.
    Row(
        Modifier.clip(RoundedCornerShape(50)).background(containerColor).padding(start = Dimens.spaceMedium, end = 4.dp, top = 2.dp, bottom = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        AppText(text = text, color = contentColor, style = AppTheme.typography.labelMedium, maxLines = 1)
        // clip comes before background and clickable, so both the circular tint and the click area
        // are limited to the circle of the 18 dp icon.
        Icon(
            imageVector = AppIcons.close,
            contentDescription = "Quitar filtro",
            tint = contentColor,
            modifier = Modifier.size(18.dp).clip(RoundedCornerShape(50)).background(iconBg).clickable(onClick = onRemove),
        )
    }
}

/** La tabla con los nombres que usa el listado de escaneo. */
@Composable
private fun VentasTabla(
    filas: List<VentaResumenResponse>,
    ventaAbiertaId: Long?,
    hayVentaAbierta: Boolean,
    autoExpand: Boolean,
    hoy: kotlinx.datetime.LocalDate,
    onLeerClick: (VentaResumenResponse) -> Unit,
    modifier: Modifier = Modifier,
) = VentasTabla(items = filas, selectedId = ventaAbiertaId, compacta = hayVentaAbierta, busquedaActiva = autoExpand, hoy = hoy, onItemClick = onLeerClick, modifier = modifier)
