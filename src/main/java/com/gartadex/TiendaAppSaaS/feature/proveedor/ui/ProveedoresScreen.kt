/*
 * Builds the supplier screen. ProveedoresScreen binds a ProveedorViewModel, while
 * ProveedoresContent, the header and the listing only read ProveedorUiState and fire callbacks, so
 * they can be drawn without a ViewModel. The side panel is picked by state.panelMode and each
 * dialog by a nullable state field, so opening or closing one means changing that field in the
 * ViewModel. Permissions bundled in PermisosProveedores decide which toolbar buttons, table
 * actions and empty-state buttons appear. Two effects keyed on the ViewModel load data when needed
 * and save files the ViewModel exports.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango

/**
 * Pantalla de proveedores: listado con búsqueda, filtro y exportación, y a la derecha el panel
 * del proveedor abierto (ficha, formulario, contactos, compras o el detalle de una compra).
 * [compraDetalle] pinta el detalle de una compra del proveedor (id, volver, modifier) y
 * [formulario] el de alta/edición (estado, acciones, usaFel, modifier); con null no se ofrece
 * crear ni editar.
 */
@Composable
fun ProveedoresScreen(
    viewModel: ProveedorViewModel,
    guardarArchivo: suspend (ArchivoProveedores) -> Boolean,
    compraDetalle: @Composable (Long, () -> Unit, Modifier) -> Unit = { _, _, _ -> },
    formulario: (@Composable (ProveedorUiState, ProveedorFormCallbacks, Boolean, Modifier) -> Unit)? =
        { s, callbacks, usaFel, modifier -> ProveedorFormPanel(s, callbacks, usaFel, modifier) },
) {
    // Delegated with by, so each new uiState value recomposes the screen and lambdas below that
    // mention state read its current value when they run.
    val state by viewModel.uiState.collectAsState()
    // Keyed on viewModel, so the bundle keeps one identity across recompositions; arguments are
    // positional and must follow ProveedoresActions' parameter order. The escape action first asks
    // viewModel.atras() and closes the panel only when that returns false.
    val actions = remember(viewModel) {
        ProveedoresActions(
            viewModel::updateBusqueda,
            viewModel::buscar,
            viewModel::limpiarBusqueda,
            viewModel::abrirFiltroAvanzado,
            viewModel::cerrarFiltroAvanzado,
            viewModel::updateFiltroDraft,
            viewModel::aplicarFiltroAvanzado,
            viewModel::limpiarFiltroAvanzado,
            viewModel::quitarFiltro,
            viewModel::cargarPagina,
            viewModel::cambiarPageSize,
            viewModel::refresh,
            viewModel::seleccionar,
            viewModel::abrirEditar,
            viewModel::abrirCrear,
            viewModel::refreshPanel,
            { if (!viewModel.atras()) viewModel.cerrarPanel() },
            viewModel::exportar,
            viewModel::cerrarAvisoExportacion,
        )
    }
    // With no formulario slot, create and edit are switched off whatever the ViewModel allows,
    // because the CREAR and EDITAR branch below would draw nothing.
    val conFormulario = formulario != null
    // Read below as permisos.crear, editar and exportar; the detail panel reuses permisos.editar,
    // while its delete flags come straight from the ViewModel.
    val permisos = PermisosProveedores(
        viewModel.puedeCrear && conFormulario,
        viewModel.puedeEditar && conFormulario,
        viewModel.puedeExportar,
    )

    // The trailing lambda is the panel slot; ProveedoresContent calls it only when panelMode is
    // not NONE and passes the width and height to apply.
    ProveedoresContent(state, actions, permisos) { modifier ->
        when (state.panelMode) {
            // onEditar reads selectedId when clicked and does nothing when no supplier is
            // selected.
            ProveedorPanelMode.DETALLE -> ProveedorDetalleContent(
                state = state,
                callbacks = ProveedorDetalleCallbacks(
                    onCerrar = viewModel::cerrarPanel,
                    onRecargar = viewModel::refreshPanel,
                    onEditar = { state.selectedId?.let(viewModel::abrirEditar) },
                    onEliminar = viewModel::abrirEliminar,
                    onEliminarFisico = viewModel::abrirEliminarFisico,
                    onGestionarContactos = viewModel::abrirContactos,
                    onVerCompras = viewModel::abrirCompras,
                ),
                permisos = PermisosDetalleProveedor(
                    permisos.editar,
                    viewModel.puedeEliminar,
                    viewModel.puedeEliminarFisico,
                    viewModel.usaFel,
                ),
                modifier = modifier,
                mensajeWhatsApp = viewModel::mensajeWhatsApp,
            )
            // Draws nothing when formulario is null. onUpdate turns a plain transform into the
            // receiver lambda updateForm takes, and onCancelar reuses escapePanel, so cancelling
            // steps back before closing.
            ProveedorPanelMode.CREAR, ProveedorPanelMode.EDITAR -> formulario?.invoke(
                state,
                ProveedorFormCallbacks(
                    onUpdate = { transform -> viewModel.updateForm { transform(this) } },
                    onGuardar = viewModel::guardar,
                    onCancelar = actions.escapePanel,
                    onReintentar = viewModel::reintentarEdicion,
                    onSubirImagen = viewModel::subirImagenProveedor,
                    onAvisoImagen = viewModel::avisoImagen,
                ),
                viewModel.usaFel,
                modifier,
            )
            // Contact editing is gated by viewModel.puedeEditar alone, not by permisos.editar, so
            // it does not depend on the formulario slot.
            ProveedorPanelMode.CONTACTOS -> ProveedorContactosPanel(
                state = state,
                callbacks = ContactosCallbacks(
                    onVolver = viewModel::volverADetalle,
                    onNuevo = viewModel::abrirNuevoContacto,
                    onEditar = viewModel::abrirEditarContacto,
                    onEliminar = viewModel::pedirEliminarContacto,
                ),
                puedeEditar = viewModel.puedeEditar,
                mensajeWhatsApp = viewModel::mensajeWhatsApp,
                modifier = modifier,
            )
            // onRecargar reloads the compras page number current at click time.
            ProveedorPanelMode.COMPRAS -> ProveedorComprasPanel(
                state = state,
                callbacks = ComprasProveedorCallbacks(
                    onVolver = viewModel::volverADetalle,
                    onVerCompra = viewModel::abrirCompraDetalle,
                    onPagina = viewModel::cargarComprasPagina,
                    onRecargar = { viewModel.cargarComprasPagina(state.comprasPage.number) },
                ),
                modifier = modifier,
            )
            // Drawn only while selectedCompraId is set; going back returns to the purchase list
            // through volverACompras.
            ProveedorPanelMode.COMPRA_DETALLE ->
                state.selectedCompraId?.let { compraDetalle(it, viewModel::volverACompras, modifier) }
            // ProveedoresContent does not call the panel slot for NONE, so this branch draws
            // nothing in practice.
            ProveedorPanelMode.NONE -> Unit
        }
    }

    // Each dialog is shown while its state field is set and disappears when the ViewModel clears
    // it; the filter dialog edits filtroDraft and applies it through actions.aplicarFiltro.
    if (state.filtroAbierto) {
        ProveedorFiltroDialog(
            draft = state.filtroDraft,
            onUpdateDraft = actions.updateDraft,
            onAplicar = actions.aplicarFiltro,
            onLimpiar = actions.limpiarFiltros,
            onDismiss = actions.cerrarFiltro,
        )
    }
    state.eliminar?.let {
        EliminarProveedorDialog(it, viewModel::updateRazonEliminar, viewModel::confirmarEliminar, viewModel::cerrarEliminar)
    }
    // The supplier name falls back to an empty string while no detalle is loaded.
    state.eliminarFisico?.let {
        EliminarFisicoDialog(
            state.detalle?.nombre.orEmpty(), it, viewModel::confirmarEliminarFisico, viewModel::cerrarEliminarFisico,
        )
    }
    state.contactoDialog?.let {
        ContactoFormDialog(it, viewModel::updateContactoForm, viewModel::guardarContacto, viewModel::cerrarContactoDialog)
    }
    // Only the confirmation lives here; the contacts panel asks for a deletion through
    // pedirEliminarContacto.
    state.eliminarContacto?.let {
        EliminarContactoDialog(it, viewModel::confirmarEliminarContacto, viewModel::cerrarEliminarContacto)
    }

    // Keyed on viewModel, so it runs once per ViewModel instance rather than on each
    // recomposition; whether anything loads is left to cargarSiEsNecesario.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
    // El archivo exportado nace en el ViewModel y se guarda aquí con `guardarArchivo`.
    val guardar = rememberUpdatedState(guardarArchivo)
    // Collection lasts as long as this composition and the ViewModel key; rememberUpdatedState
    // lets it use the newest guardarArchivo without restarting when the caller passes a new
    // lambda.
    LaunchedEffect(viewModel) {
        viewModel.archivoExportado.collect(ArchivoProveedoresCollector(viewModel, guardar))
    }
}

/**
 * Cuerpo de la pantalla: cabecera, aviso de exportación, chips de filtros y el bloque
 * tabla + panel lateral ([panel] se pinta solo con un panel abierto).
 */
@Composable
fun ProveedoresContent(
    state: ProveedorUiState,
    actions: ProveedoresActions,
    permisos: PermisosProveedores,
    panel: @Composable (Modifier) -> Unit = {},
) {
    // A denied permission replaces the whole body, header and search included, and returns before
    // anything else is drawn.
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            iconTint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            description = "No tienes el permiso necesario para ver los proveedores.",
            modifier = Modifier.fillMaxSize(),
        )
        return
    }
    // Any mode other than NONE opens the side panel and switches the table to its compact layout.
    val abierto = state.panelMode != ProveedorPanelMode.NONE
    Column(
        Modifier.fillMaxSize().padding(
            start = Dimens.spaceExtraLarge,
            end = Dimens.spaceExtraLarge,
            bottom = Dimens.spaceExtraLarge,
        )
    ) {
        ProveedoresHeader(state, actions, permisos)
        // The banner and its spacer appear only with a notice: Listo shows the file name under the
        // "Archivo listo" title, Error shows the message, and both close through
        // cerrarAvisoExportacion.
        state.avisoArchivo?.let { aviso ->
            when (aviso) {
                is AvisoArchivo.Listo -> AppAvisoBanner(
                    exito = true, mensaje = aviso.nombre, onCerrar = actions.cerrarAvisoExportacion, titulo = "Archivo listo",
                )
                is AvisoArchivo.Error -> AppAvisoBanner(
                    exito = false, mensaje = aviso.mensaje, onCerrar = actions.cerrarAvisoExportacion,
                )
            }
            Spacer(Modifier.height(Dimens.spaceMedium))
        }
        // weight(1f) gives this box the height left after header and banner; its maxWidth drives
        // the panel width.
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            // 45% of the available width, clamped to the Dimens bounds: with 1000 dp available it
            // asks for 450 dp, kept only if that lies between ventasDetalleMinWidth and
            // ventasDetalleMaxWidth.
            val anchoPanel = (maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
            Row(
                Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.Top,
            ) {
                // The table card takes whatever width the fixed-width panel and the spacing leave.
                AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    Column(Modifier.fillMaxSize()) { ProveedoresListado(state, actions, permisos, abierto) }
                }
                // The panel must apply this modifier to get its computed width and full height.
                if (abierto) panel(Modifier.width(anchoPanel).fillMaxHeight())
            }
        }
    }
}

@Composable
private fun ProveedoresHeader(state: ProveedorUiState, actions: ProveedoresActions, permisos: PermisosProveedores) {
    val cs = AppTheme.colorScheme
    // Menu open flags live only in this composition, not in the ViewModel.
    var menuExportar by remember { mutableStateOf(false) }
    var menuPagina by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            "Proveedores",
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.headlineMedium,
            color = cs.onSurface,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // Typing only updates busqueda; the search runs on the keyboard's Search action, and the
        // empty-state logic reads busquedaAplicada instead.
        AppTextField(
            value = state.busqueda,
            onValueChange = actions.updateBusqueda,
            placeholder = "Buscar por nombre, NIT o teléfono",
            modifier = Modifier.width(Dimens.ventasSearchWidth),
            leadingIcon = { AppIcon(AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { actions.buscar() }),
            onLimpiar = actions.limpiarBusqueda,
        )
        // Highlighted while hayFiltroManual() is true.
        AppToolbarButton(
            onClick = actions.abrirFiltro,
            icon = AppIcons.filterList,
            description = "Filtro",
            label = "Filtrar",
            selected = state.hayFiltroManual(),
        )
        // Shown only with export permission and disabled while isExportando, so a second export
        // cannot start from here while one is in progress.
        if (permisos.exportar) {
            Box {
                AppToolbarButton(
                    onClick = { menuExportar = true },
                    icon = AppIcons.fileDownload,
                    description = "Exportar",
                    label = "Exportar",
                    trailingChevron = true,
                    enabled = !state.isExportando,
                )
                AppDropdownMenu(
                    expanded = menuExportar,
                    onDismiss = { menuExportar = false },
                    options = listOf(
                        AppMenuOption("Excel", onClick = { actions.exportar(ExportFormato.EXCEL) }),
                        AppMenuOption("PDF", onClick = { actions.exportar(ExportFormato.PDF) }),
                    ),
                )
            }
        }
        // The label shows the current page size; the options come from TAMANOS_PAGINA and mark the
        // one equal to pageSize.
        Box {
            AppToolbarButton(
                onClick = { menuPagina = true },
                icon = AppIcons.elementos,
                description = "Seleccionar cantidad de elementos por página",
                label = state.pageSize.toString(),
            )
            AppDropdownMenu(
                expanded = menuPagina,
                onDismiss = { menuPagina = false },
                options = TAMANOS_PAGINA.map { n ->
                    AppMenuOption(label = n.toString(), onClick = { actions.cambiarPageSize(n) }, selected = n == state.pageSize)
                },
            )
        }
        // Disabled while isLoading; the same refresh action backs the retry of the listing's error
        // views.
        AppToolbarButton(
            onClick = actions.refresh,
            enabled = !state.isLoading,
            icon = AppIcons.refresh,
            label = "Recargar",
        )
        // permisos.crear already requires a formulario slot, so the button never opens an empty
        // create panel.
        if (permisos.crear) {
            AppButton(onClick = actions.nuevoProveedor) { AppText("Nuevo proveedor") }
        }
    }
}

/**
 * Extends ColumnScope so RecargaListaBox can take Modifier.weight(1f) and share the card's height
 * with the footer.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ColumnScope.ProveedoresListado(
    state: ProveedorUiState,
    actions: ProveedoresActions,
    permisos: PermisosProveedores,
    abierto: Boolean,
) {
    val cs = AppTheme.colorScheme
    // Each chip is a (campo, label) pair; tapping a chip passes campo to quitarFiltro, and
    // "Limpiar" appears only with two or more chips.
    val chips = state.chipsFiltrosActivos()
    if (chips.isNotEmpty()) {
        FlowRow(
            Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            chips.forEach { (campo, label) ->
                Row(
                    Modifier
                        .clip(AppTheme.shapes.small)
                        .background(cs.secondaryContainer)
                        .desktopPointer(true)
                        .clickable { actions.quitarFiltro(campo) }
                        .padding(start = 10.dp, end = 6.dp, top = 4.dp, bottom = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppText(label, color = cs.onSecondaryContainer, maxLines = 1, style = AppTheme.typography.labelMedium)
                    AppIcon(AppIcons.Close, "Quitar $label", modifier = Modifier.size(14.dp), tint = cs.onSecondaryContainer)
                }
            }
            if (chips.size > 1) AppTextButton(onClick = actions.limpiarFiltros) { AppText("Limpiar") }
        }
    }
    // After a list has loaded, an error shows as a section banner, and the when below still draws
    // the empty view or the table.
    if (state.listaCargada && state.error != null) {
        ErrorSeccionView(mensaje = state.error, onReintentar = actions.refresh, loading = state.isLoading)
    }
    when {
        // A failure before any list loaded fills the card with a retryable error; otherwise a
        // shimmer with pageSize rows stands in until the first load.
        !state.listaCargada && state.error != null -> ErrorStateView(
            description = state.error,
            onPrimaryClick = actions.refresh,
            modifier = Modifier.fillMaxSize(),
        )
        !state.listaCargada -> ShimmerTabla(
            filasMaximas = state.pageSize,
            columnas = columnasShimmerProveedor(abierto),
            modifier = Modifier.fillMaxSize(),
        )
        state.page.content.isEmpty() -> {
            // A null button label means no button and no click action.
            val boton = state.emptyBotonLabel(permisos.crear)
            EmptyStateView(
                icon = AppIcons.localShipping,
                title = state.emptyTitle(),
                description = state.emptyDescription(),
                primaryButtonText = boton,
                onPrimaryClick = when {
                    boton == null -> null
                    // Without a search or manual filter the button creates a supplier; with a
                    // search it clears the search even when filters are also active; otherwise it
                    // clears the filters.
                    state.busquedaAplicada.isBlank() && !state.hayFiltroManual() -> actions.nuevoProveedor
                    state.busquedaAplicada.isNotBlank() -> actions.limpiarBusqueda
                    else -> actions.limpiarFiltros
                },
                modifier = Modifier.fillMaxSize(),
            )
        }
        else -> {
            RecargaListaBox(recargando = state.isLoading, modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Compact while a panel is open; row clicks open the supplier by id, and the edit
                // action follows permisos.editar.
                ProveedoresTabla(
                    items = state.page.content,
                    selectedId = state.selectedId,
                    compacta = abierto,
                    hoy = state.hoy,
                    puedeEditar = permisos.editar,
                    onItemClick = { actions.abrirProveedor(it.id) },
                    onEditar = { actions.editarProveedor(it.id) },
                    modifier = Modifier.fillMaxSize(),
                )
            }
            // Footer with the range text and the pager, which takes the remaining width and sends
            // the chosen page number to cargarPagina.
            Row(
                Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    state.page.textoRango(etiqueta = "proveedores"),
                    style = AppTheme.typography.labelMedium,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                )
                AppPagination(
                    currentPage = state.page.number,
                    totalPages = state.page.totalPages,
                    isLoading = state.isLoading,
                    onPageChange = actions.cargarPagina,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
