/*
 * Renders the clients module: either a per-client hub or a list with a header, export notices and
 * an optional side panel, all driven by ClienteViewModel.uiState. ClientesScreen adapts the view
 * model into a ClientesActions bundle and a PermisosClientes flag set, then hands them, together
 * with the state, down through ClientesContent, ClientesContentBody, Header, Listado and
 * ClientesPanelLayout. User events flow back up as these callbacks. Side effects also live in
 * ClientesScreen: the initial load, opening a client requested by another module, and saving
 * exported files through the host.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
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
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClientePanelMode
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui.SegmentoUbicacionViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.InicioFilaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango

@Composable
fun ClientesScreen(
    viewModel: ClienteViewModel,
    segmentos: SegmentoUbicacionViewModel,
    guardarArchivo: suspend (ArchivoClientes) -> Boolean,
    // Slots opcionales con el contenido de historial de ventas, estado de
    // cuenta y cotizaciones del hub del cliente
    historialVentas: (@Composable (clienteId: Long, modifier: Modifier) -> Unit)? = { _, _ -> },
    estadoCuenta: (@Composable (clienteId: Long, modifier: Modifier) -> Unit)? = { _, _ -> },
    cotizaciones: (@Composable (clienteId: Long, modifier: Modifier) -> Unit)? = { _, _ -> },
    // Deep link desde otros módulos: se abre la gestión de este cliente y
    // la pantalla avisa con `onClienteSolicitadoAbierto`
    clienteSolicitado: Long? = null,
    onClienteSolicitadoAbierto: () -> Unit = {},
    // Devuelve al módulo de origen cuando se llegó por navegación cruzada
    volverAlOrigen: () -> Unit = {},
) {
    val state by viewModel.uiState.collectAsState()
    // Keyed on the view model, so the method references are rebuilt only when a different view
    // model instance is passed. The arguments are positional and their order must match the
    // ClientesActions constructor.
    val actions = remember(viewModel) {
        ClientesActions(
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
            viewModel::refreshDetalle,
            { if (!viewModel.atras()) viewModel.cerrarPanel() },
            viewModel::exportar,
            viewModel::cerrarAvisoExportacion,
        )
    }
    // Rebuilt on every recomposition from the view model's four permission flags: create, edit,
    // view credit and export.
    val permisos = PermisosClientes(
        viewModel.puedeCrear,
        viewModel.puedeEditar,
        viewModel.puedeVerCredito,
        viewModel.puedeExportar
    )

    // El Hub reemplaza al listado completo. Se verifica que el detalle en
    // memoria corresponda al ID del hub.
    val hubId = state.hubClienteId
    // A non-null hub id switches the whole screen to the hub. The list, header and side panel are
    // not composed at all while the hub is showing.
    if (hubId != null) {
        // The detail in memory may still belong to a previously selected client. In that case the
        // hub receives null rather than another client's data. For example, with hubId 7 and
        // detalle.id 3, null is passed.
        val detalleEnMemoria = state.detalle?.takeIf { it.id == hubId }
        ClienteHubContent(
            detalleEnMemoria,
            state.hubSeccion,
            viewModel::seleccionarSeccion,
            {
                // When the hub was reached from another module, back returns there directly.
                // Otherwise the same atras-then-cerrarPanel rule used for the list applies.
                if (state.hubDesdeOtroModulo) volverAlOrigen()
                else if (!viewModel.atras()) viewModel.cerrarPanel()
            },
            // Etiqueta contextual según se llegó desde otro módulo o desde Clientes
            if (state.hubDesdeOtroModulo) "Centro de control" else "Clientes",
            { modifier -> historialVentas?.invoke(hubId, modifier) },
            { modifier -> estadoCuenta?.invoke(hubId, modifier) },
            { modifier -> cotizaciones?.invoke(hubId, modifier) },
        )
    } else ClientesContent(state, actions, permisos) { modifier ->
        // Listas del diálogo: se usan las del SegmentoUbicacionViewModel
        ClienteManagementPanel(viewModel, segmentos, modifier)
    }

    // Composed in both branches, so backend responses are shown whether the hub or the list is on
    // screen.
    DialogResponseBackend(viewModel.dialogState, viewModel::cerrarDialogo)
    // Carga inicial solo si hace falta
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
    // Navegación desde otros módulos: se abre la gestión del cliente
    // solicitado y se avisa para limpiar el pedido
    LaunchedEffect(clienteSolicitado) {
        // The effect restarts whenever the requested id changes. After the client is opened, the
        // host is notified so it can reset the request. Once the request is back to null, the
        // restarted effect does nothing.
        clienteSolicitado?.let { id ->
            viewModel.abrirGestionDesde(id)
            onClienteSolicitadoAbierto()
        }
    }
    // El archivo exportado nace en el ViewModel y se persiste desde el host
    // con `guardarArchivo`; el ViewModel recibe el resultado
    val guardarState = rememberUpdatedState(guardarArchivo)
    LaunchedEffect(viewModel) {
        // The collector runs for as long as the view model instance stays the same. It reads
        // guardarArchivo through rememberUpdatedState, so a new lambda from the host is used
        // without restarting the collection.
        viewModel.archivoExportado.collect { archivo ->
            val guardado = runCatching { guardarState.value(archivo) }.getOrDefault(false)
            viewModel.archivoGuardado(archivo.nombre.takeIf { guardado })
        }
    }
}

/**
 * Top toolbar of the list: title, search field, manual filter, export menu, page size menu, reload
 * and new client. The open state of both dropdown menus is local to this composable and is not
 * part of ClienteUiState.
 */
@Composable
private fun Header(
    state: ClienteUiState,
    acc: ClientesActions,
    permisos: PermisosClientes,
) {
    val cs = AppTheme.colorScheme
    var menuExportar by remember { mutableStateOf(false) }
    var menuPagina by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ){
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title takes the remaining row width through weight, so the toolbar controls keep
            // their natural size and a narrow window ellipsizes the title first.
            AppText(
                "Clientes",
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.headlineMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // Búsqueda (Enter aplica los términos)
            AppTextField(
                value = state.busqueda,
                onValueChange = acc.updateBusqueda,
                placeholder = "Buscar por nombre, negocio o teléfono",
                modifier = Modifier.width(Dimens.ventasSearchWidth),
                leadingIcon = {
                    Icon(
                        imageVector = AppIcons.search,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.iconSizeSmall),
                        tint = cs.onSurfaceVariant,
                    )
                },
                trailingIcon = if (state.busqueda.isEmpty() && state.busquedaAplicada.isEmpty()) {
                    // The clear button is shown if either the typed text or the applied search is
                    // non-empty. This still lets the user drop an applied search after erasing the
                    // field by hand.
                    null
                } else {
                    {
                        AppTooltip(
                            text = "Limpiar la búsqueda",
                            content = {
                                AppIconButton(
                                    onClick = acc.limpiarBusqueda,
                                    icon = AppIcons.close,
                                    contentDescription = null ,
                                    size = Dimens.iconSizeSmall,
                                    tint = cs.onSurfaceVariant,
                                )
                            },
                        )
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = androidx.compose.foundation.text.KeyboardActions(
                    onSearch = { acc.buscar() },
                ),
                onLimpiar = acc.limpiarBusqueda,
            )
            // Filtro manual
            AppToolbarButton(
                onClick = acc.abrirFiltro,
                icon = AppIcons.filterList,
                description = "Filtro",
                label = "Filtrar",
                selected = state.hayFiltroManual(),
            )
            // Without export permission the button and its menu are not composed at all. The
            // button is also disabled while an export is running, which prevents a second export
            // from being started.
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
                            AppMenuOption("Excel", onClick = { acc.exportar(
                                ExportFormato.EXCEL
                            ) }),
                            AppMenuOption("PDF", onClick = { acc.exportar(ExportFormato.PDF) }),
                        ),
                    )
                }
            }
            // Cantidad de elementos por página
            Box {
                AppTooltip(
                    text = "Seleccionar cantidad por página",
                    content = {
                        AppToolbarButton(
                            onClick = { menuPagina = true },
                            icon = AppIcons.elementos,
                            description = "Seleccionar cantidad de elementos por página",
                            label = state.pageSize.toString(),
                        )
                    }
                )
                // The options come from TAMANOS_PAGINA. The entry equal to the current
                // state.pageSize is marked as selected, and choosing one forwards that number to
                // cambiarPageSize.
                AppDropdownMenu(
                    expanded = menuPagina,
                    onDismiss = { menuPagina = false },
                    options = TAMANOS_PAGINA.map { n ->
                        AppMenuOption(
                            label = n.toString(),
                            onClick = { acc.cambiarPageSize(n) },
                            selected = n == state.pageSize,
                        )
                    },
                )
            }

            // Recargar
            AppToolbarButton(
                onClick = acc.refresh,
                enabled = !state.isLoading,
                icon = AppIcons.refresh,
                label = "Recargar",
            )
            // Nuevo cliente
            if (permisos.crear) {
                // Shown only with create permission. The click goes to the nuevoCliente action.
                AppButton(
                    onClick = acc.nuevoCliente,
                ) {
                    AppText("Nuevo cliente")
                }
            }
        }
    }
}

// Chips de los filtros activos; al pulsar uno se quita ese filtro.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FiltrosActivos(
    state: ClienteUiState,
    actions: ClientesActions,
) {
    val colors = MaterialTheme.colorScheme
    // Each chip is a pair of the filter field and its visible label. The field is what
    // quitarFiltro receives, so removing one chip leaves the others applied.
    val chips = state.chipsFiltrosActivos()

    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        chips.forEach { (campo, label) ->
            Row(
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(colors.secondaryContainer)
                    .desktopPointer(true)
                    .clickable { actions.quitarFiltro(campo) }
                    .padding(start = 10.dp, end = 6.dp, top = 4.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    text = label,
                    color = colors.onSecondaryContainer,
                    maxLines = 1,
                    style = AppTheme.typography.labelMedium,
                )
                AppIcon(
                    imageVector = AppIcons.Close,
                    contentDescription = "Quitar $label",
                    modifier = Modifier.size(14.dp),
                    tint = colors.onSecondaryContainer,
                )
            }
        }
        // El botón para limpiar todo solo aparece con más de un filtro activo.
        if (chips.size > 1) {
            // Calls limpiarFiltros, which clears all filters at once instead of removing them one
            // by one.
            AppTextButton(onClick = actions.limpiarFiltros) {
                AppText(text = "Limpiar")
            }
        }
    }
}

/**
 * Declared on ColumnScope so the reload box can take weight(1f) and fill the height left under its
 * parent column.
 */
@Composable
private fun ColumnScope.Listado(
    state: ClienteUiState,
    actions: ClientesActions,
    permisos: PermisosClientes,
) {
    RecargaListaBox(
        recargando = state.isLoading,
        modifier = Modifier.weight(1f).fillMaxWidth(),
    ) {
        // The table switches to compact mode whenever any panel mode other than NONE is active. A
        // row click opens the client by id, and the edit callback passes the same id.
        ClientesTabla(
            items = state.page.content,
            selectedId = state.selectedId,
            compacta = state.panelMode != ClientePanelMode.NONE,
            puedeEditar = permisos.editar,
            puedeVerCredito = permisos.verCredito,
            onItemClick = { cliente -> actions.abrirCliente(cliente.id) },
            onEditar = { cliente -> actions.editarCliente(cliente.id) },
            modifier = Modifier.fillMaxSize(),
        )
    }
}

// Sample state with four clients and the detail panel open, used by the previews.
private val previewActions = ClientesActions()

/**
 * The sample clients mix null business names, tax ids and phones with zero and positive pending
 * balances. The page metadata (4 elements, 1 page) matches the list. selectedId 1 points at the
 * first client and goes with the DETALLE panel mode.
 */
fun clientesEjemplo(): ClienteUiState {
    val clientes = PageResponse<ClienteResumenResponse>(
        content = listOf(
            ClienteResumenResponse(
                id = 1,
                nombreCompleto = "Juan Carlos García López",
                nombreNegocio = "Ferretería El Martillo",
                nit = "1234567-8",
                telefono = "55551234",
                tipoCliente = "MAYORISTA",
                saldoPendiente = Decimal("1250.00")
            ),
            ClienteResumenResponse(
                id = 2,
                nombreCompleto = "Ana Lucía Pérez",
                nombreNegocio = null,
                nit = null,
                telefono = "44443333",
                tipoCliente = "VIP",
                saldoPendiente = Decimal("0")
            ),
            ClienteResumenResponse(
                id = 3,
                nombreCompleto = "Distribuidora El Centenario",
                nombreNegocio = "El Centenario S.A.",
                nit = "889977-1",
                telefono = null,
                tipoCliente = "FRECUENTE",
                saldoPendiente = Decimal("340.50")
            ),
            ClienteResumenResponse(
                id = 4,
                nombreCompleto = "Marta Rodríguez",
                nombreNegocio = null,
                nit = "CF",
                telefono = "33332222",
                tipoCliente = "REGULAR",
                saldoPendiente = Decimal("0"),
                estado = true
            )
        ),
        totalElements = 4,
        totalPages = 1,
        size = 10,
        empty = false
    )

    return ClienteUiState(
        page = clientes,
        listaCargada = true,
        filtroSoloActivos = true,
        detalle = clienteDetalleEjemplo(),
        panelMode = ClientePanelMode.DETALLE,
        selectedId = 1L
    )
}

/**
 * Wide desktop canvas with the detail panel open, using the sample state and no-op actions.
 */
@Preview(name = "Clientes", widthDp = 1280, heightDp = 800)
@Composable
private fun ClientesPreview() {
    TiendaAppSaaSTheme {
        ClientesContent(
            permisos = PermisosClientes(true, true, true, true),
            state = clientesEjemplo(),
            actions = previewActions
        )
    }
}

@Preview(name = "Clientes sin panel", widthDp = 1280, heightDp = 800)
@Composable
private fun ClientesSinPanelPreview() {
    // The copy clears the detail, the panel mode and the selection together. This keeps the state
    // consistent: no panel, a non-compact table and no highlighted row.
    TiendaAppSaaSTheme {
        ClientesContent(
            permisos = PermisosClientes(true, true, true, true),
            state = clientesEjemplo().copy(
                detalle = null,
                panelMode = ClientePanelMode.NONE,
                selectedId = null
            ),
            actions = previewActions
        )
    }
}

@Preview(name = "Clientes oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun ClientesOscuroPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        ClientesContent(
            permisos = PermisosClientes(true, true, true, true),
            state = clientesEjemplo(),
            actions = previewActions
        )
    }
}

/**
 * Default ClienteUiState with an empty first and last page, used to preview the empty list
 * rendering.
 */
@Preview(name = "Clientes vacío", widthDp = 1280, heightDp = 700)
@Composable
private fun ClientesVacioPreview() {
    TiendaAppSaaSTheme {
        ClientesContent(
            permisos = PermisosClientes(true, true, true, true),
            state = ClienteUiState(
                page = PageResponse<ClienteResumenResponse>(
                    content = emptyList(),
                    totalElements = 0,
                    totalPages = 0,
                    number = 0,
                    size = 10,
                    last = true,
                    first = true
                )
            ),
            actions = previewActions
        )
    }
}

// Lays out the clients list card beside an optional side panel, sized from the available width.
@Composable
private fun BoxWithConstraintsScope.ClientesPanelLayout(
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
    state: ClienteUiState,
    actions: ClientesActions,
    permisos: PermisosClientes
) {
    // Ancho del panel lateral igual que Ventas (fracción + min/max por tokens).
    val anchoPanel = (maxWidth * 0.45f).coerceIn(
        Dimens.ventasDetalleMinWidth,
        Dimens.ventasDetalleMaxWidth
    )
    // The card takes the remaining width through weight(1f). The panel, when open, gets the fixed
    // clamped width computed above, and the two are separated by spaceLarge.
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        // Lista en una única tarjeta que ocupa el espacio restante.
        AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
            // A Column is required because Listado is a ColumnScope extension that relies on
            // weight.
            Column(modifier = Modifier.fillMaxSize()) {
                Listado(state, actions, permisos)
            }
        }
        if (abierto) {
            // The panel composable receives a modifier that sets its width and height. It is
            // responsible for applying that modifier to its root.
            panel(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}

// Cuerpo de la pantalla de clientes: aviso de acceso restringido o
// cabecera, avisos de exportación y el bloque tabla+panel.
@Composable
internal fun ClientesContentBody(
    state: ClienteUiState,
    actions: ClientesActions,
    permisos: PermisosClientes,
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit
) {
    // Early return: without permission, only the restricted-access message is drawn. The header,
    // notices and table are skipped entirely.
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            iconTint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            description = "No tienes el permiso necesario para ver los clientes.",
            modifier = Modifier.fillMaxSize()
        )
        return
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge
            )
    ) {
        // Los avisos y la cabecera ocupan su altura natural; el bloque
        // tabla+panel toma el resto mediante un Box con peso.
        Header(state = state, acc = actions, permisos = permisos)
        // A ready file shows a success banner with its name, and an error shows its message. Both
        // banners close through cerrarAvisoExportacion. The spacer is added only when a notice is
        // present, so no gap appears otherwise.
        state.aviso?.let { aviso ->
            when (aviso) {
                is AvisoArchivo.Listo -> AppAvisoBanner(
                    exito = true,
                    mensaje = aviso.nombre,
                    onCerrar = actions.cerrarAvisoExportacion,
                    titulo = "Archivo listo"
                )
                is AvisoArchivo.Error -> AppAvisoBanner(
                    exito = false,
                    mensaje = aviso.mensaje,
                    onCerrar = actions.cerrarAvisoExportacion
                )
            }
            Spacer(modifier = Modifier.height(Dimens.spaceMedium))
        }
        // BoxWithConstraints exposes maxWidth, which ClientesPanelLayout needs to size the side
        // panel. The weight makes this block take all the height not used by the header and
        // notices.
        BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
            ClientesContentBoxContent(abierto, panel, state, actions, permisos, this@BoxWithConstraints)
        }
    }
}

/**
 * Search icon tinted with the surface-variant colour of the given scheme, without a content
 * description.
 */
@Composable
private fun HeaderSearchIcon(cs: androidx.compose.material3.ColorScheme) {
    AppIcon(
        icon = AppIcons.search,
        contentDescription = null,
        tinted = cs.onSurfaceVariant
    )
}

/**
 * Icon button that runs the clear-search action, with an accessible label for the close icon.
 */
@Composable
private fun HeaderClearSearchButton(actions: ClientesActions, cs: androidx.compose.material3.ColorScheme) {
    AppIconButton(onClick = actions.limpiarBusqueda) {
        AppIcon(
            icon = AppIcons.close,
            tinted = cs.onSurfaceVariant,
            contentDescription = "Quitar búsqueda"
        )
    }
}

/**
 * Keyboard action handler that runs the search action from inside a KeyboardActionScope.
 */
private fun KeyboardActionScope.HeaderSearchAction(actions: ClientesActions) {
    actions.buscar()
}

/**
 * Toolbar button labelled with the current page size. Clicking it sets the passed state to true to
 * open the page size menu.
 */
@Composable
private fun HeaderPageSizeButton(state: ClienteUiState, menuPagina: MutableState<Boolean>) {
    // The click lambda is remembered without keys, so the same instance, bound to the first
    // menuPagina state received, is reused across recompositions.
    val cantidadPaginaOptions = remember { { menuPagina.value = true } }
    AppToolbarButton(onClick = cantidadPaginaOptions,
        label = "${state.pageSize}",

        description = "Seleccionar cantidad por página",
        trailingChevron = true)
}

// Tabla y panel lateral dentro del área con peso de ClientesContentBody.
@Composable
private fun ClientesContentBoxContent(
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
    state: ClienteUiState,
    actions: ClientesActions,
    permisos: PermisosClientes,
    scope: BoxWithConstraintsScope,
) = with(scope) { ClientesPanelLayout(abierto, panel, state, actions, permisos) }
