/*
 * Renders the product catalog screen and picks one of three views from ProductoUiState: the
 * create/edit form while edicionProducto is set, the full detail while detalleCompletoId is set,
 * and otherwise the paged list with its header, notices and optional summary panel. State comes
 * from StateFlows of ProductoViewModel and the performance ViewModel. User actions go back as
 * direct ViewModel calls or as callback bundles built by helper functions that bind ViewModel
 * methods. Side effects run in LaunchedEffects: the first load, opening a product by id, saving
 * exported files through the host, and loading performance data for the open detail.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaPresentacion
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui.CategoriaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui.DepartamentoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui.ImportarProductosDialog
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.MarcaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.ProductoRendimientoCallbacks
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.ProductoRendimientoContent
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.ProductoRendimientoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppEmptyState
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

/**
 * Catálogo › Productos: listado (tabla o galería) con búsqueda, filtro, exportación e importación;
 * el resumen del producto elegido a la derecha y, al pedirlo, su detalle completo con el
 * rendimiento. [productoIdAbrir] abre un producto directamente (enlaces desde otros módulos) y se
 * avisa con [onAbrirProductoConsumido]. [acciones] se agrega al final de la barra superior.
 */
@Composable
fun ProductosScreen(
    viewModel: ProductoViewModel,
    archivosProducto: suspend (ArchivoProductos) -> Boolean,
    rendimientoViewModel: ProductoRendimientoViewModel,
    departamentoViewModel: DepartamentoViewModel,
    categoriaViewModel: CategoriaViewModel,
    marcaViewModel: MarcaViewModel,
    unidadMedidaViewModel: UnidadMedidaViewModel,
    productoIdAbrir: Long? = null,
    onAbrirProductoConsumido: () -> Unit = {},
    migaVolver: String? = null,
    imprimirEtiqueta: (@Composable (EtiquetaPresentacion, () -> Unit) -> Unit)? = null,
    acciones: @Composable () -> Unit = {},
) {
    // state drives the whole screen, nivel goes to the summary and the detail, and rendimiento
    // feeds the performance section of the detail.
    val state by viewModel.uiState.collectAsState()
    val nivel by viewModel.nivelInventario.collectAsState()
    val rendimiento by rendimientoViewModel.uiState.collectAsState()
    // Local flag for the import dialog; the ViewModel only hears about the result of a simulated
    // run.
    var importando by remember { mutableStateOf(false) }
    // La presentación cuya etiqueta se está imprimiendo (el diálogo lo da el host, [imprimirEtiqueta]).
    var etiqueta by remember { mutableStateOf<EtiquetaPresentacion?>(null) }

    // Keyed on the ViewModel, so the check-and-load runs once per ViewModel instance rather than
    // on every recomposition.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
    // Runs whenever productoIdAbrir changes. A non-null id opens that product directly and then
    // tells the host the id was used. If the host then sets it to null, the effect reruns and does
    // nothing.
    LaunchedEffect(productoIdAbrir) {
        productoIdAbrir?.let { id ->
            viewModel.abrirDirecto(id)
            onAbrirProductoConsumido()
        }
    }
    // El archivo exportado nace en el ViewModel y se guarda desde el host.
    val guardar = rememberUpdatedState(archivosProducto)
    // Collects exported files for as long as this ViewModel stays in place. Saving calls the
    // latest host lambda through rememberUpdatedState, so a new lambda does not restart the
    // collection. An exception counts as not saved. The ViewModel then receives the file name on
    // success and null otherwise; for example, a save that throws reports null.
    LaunchedEffect(viewModel) {
        viewModel.archivoExportado.collect { archivo ->
            val guardado = runCatching { guardar.value(archivo) }.getOrDefault(false)
            viewModel.archivoGuardado(archivo.nombre.takeIf { guardado })
        }
    }
    // detalleId chooses the full detail view below and keys the performance load.
    val detalleId = state.detalleCompletoId
    // Performance is loaded for each new detail id, and only when the user may see it. A null id
    // (detail closed) loads nothing.
    LaunchedEffect(detalleId) { if (detalleId != null && rendimientoViewModel.puedeVer) rendimientoViewModel.cargar(detalleId) }

    // El formulario de crear/editar ocupa la pantalla mientras está abierto (también desde el detalle).
    val edicion = state.edicionProducto
    // The editor takes priority over the detail and the list. Returning early also skips the
    // filter and import dialogs, which are drawn only with the list.
    if (edicion != null) {
        ProductoEditorScreen(
            edicion, editorCallbacks(viewModel, unidadMedidaViewModel), state, viewModel.puedeCrearUnidad,
            departamentoViewModel, categoriaViewModel, marcaViewModel,
        )
        return
    }

    // Full detail of one product, with permissions and actions bound to the ViewModel. The print
    // action is passed only when the host supplies imprimirEtiqueta; it stores the label data
    // built from the chosen presentation. The performance slot is filled with the rendimiento
    // content, using the modifier the detail provides.
    if (detalleId != null) {
        ProductoDetalleContent(
            state = state,
            nivel = nivel,
            permisos = permisosDetalle(viewModel),
            callbacks = detalleCallbacks(viewModel, state, unidadMedidaViewModel, migaVolver, imprimirEtiqueta?.let { { p -> etiqueta = etiquetaDe(state, p) } }),
            rendimiento = { m ->
                ProductoRendimientoContent(
                    state = rendimiento,
                    callbacks = ProductoRendimientoCallbacks(
                        onRango = rendimientoViewModel::cambiarRango,
                        onLectura = rendimientoViewModel::cambiarLectura,
                        onRecargar = rendimientoViewModel::refresh,
                    ),
                    modifier = m,
                )
            },
        )
        // While a label is pending, the host's print dialog is drawn over the detail. Its close
        // callback clears etiqueta, which removes the dialog.
        etiqueta?.let { datos -> imprimirEtiqueta?.invoke(datos) { etiqueta = null } }
        return
    }

    // List view: header and notices on top, then the list beside the optional summary panel.
    Column(Modifier.fillMaxSize().padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge)) {
        Encabezado(state, viewModel, migaVolver, onImportar = { importando = true }, acciones = acciones)
        // Export notice: a ready file shows its name as a success, and an error shows its message.
        // Both close through cerrarAvisoExportacion.
        state.exportAviso?.let { aviso ->
            when (aviso) {
                is AvisoArchivo.Listo -> AppAvisoBanner(true, aviso.nombre, viewModel::cerrarAvisoExportacion, titulo = "Archivo listo")
                is AvisoArchivo.Error -> AppAvisoBanner(false, aviso.mensaje, viewModel::cerrarAvisoExportacion)
            }
        }
        // The list notice and the search notice are independent and can show together. A search
        // notice is always shown as a failure.
        state.avisoListado?.let { AppAvisoBanner(it.exito, it.mensaje, viewModel::cerrarAvisoListado) }
        state.avisoBusqueda?.let { AppAvisoBanner(false, it, viewModel::cerrarAvisoBusqueda) }
        Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            Column(Modifier.weight(1f).fillMaxHeight()) {
                val items = state.page.content
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    // Priority order: denied permission first; then a load error, but only while
                    // there are no items, so items already shown stay on screen; then an empty
                    // result that says whether a search found nothing; then gallery or table by
                    // viewMode.
                    when {
                        state.permisoDenegado -> AppEmptyState("Acceso restringido", descripcion = "No tienes permiso para ver los productos.")
                        state.error != null && items.isEmpty() -> AppEmptyState("No se pudo cargar", descripcion = state.error)
                        state.cargado && items.isEmpty() -> AppEmptyState(
                            if (state.busquedaSinResultados) "Sin resultados" else "Sin productos",
                            descripcion = if (state.busquedaSinResultados) "Ningún producto coincide con la búsqueda." else null,
                        )
                        // Both views receive the selected id and cost visibility, and select a
                        // product by its id on click; the table also learns whether any selection
                        // exists.
                        state.viewMode == ProductosViewMode.GRID -> ProductosGaleria(
                            items, state.selectedId, state.costosVisibles, { viewModel.seleccionar(it.id) }, Modifier.fillMaxSize(),
                        )
                        else -> ProductosTabla(
                            items, state.selectedId, state.selectedId != null, state.costosVisibles,
                            { viewModel.seleccionar(it.id) }, Modifier.fillMaxSize(),
                        )
                    }
                }
                // Pagination stays under the list in every state and uses the page number and
                // total from state.page.
                AppPagination(page = state.page.number, totalPages = state.page.totalPages, loading = state.isLoading, onPage = viewModel::cargarPagina)
            }
            // The summary panel is 380 dp wide and appears only while a product is selected. It
            // can close itself, reload the detail, or open the full detail.
            if (state.selectedId != null) {
                ProductoResumenContent(
                    state = state,
                    callbacks = ProductoResumenCallbacks(
                        onCerrar = viewModel::cerrarPanel,
                        onRecargar = viewModel::refreshDetalle,
                        onVerDetalleCompleto = viewModel::abrirDetalleCompleto,
                    ),
                    modifier = Modifier.width(380.dp),
                    nivel = nivel,
                )
            }
        }
    }

    // The filter dialog edits filtroDraft. Applying, clearing, dismissing and the department and
    // category retries are all handled by the ViewModel.
    if (state.mostrarFiltro) {
        ProductoFiltroDialog(
            draft = state.filtroDraft,
            departamentos = state.departamentos,
            isCargandoDepartamentos = state.isCargandoDepartamentos,
            departamentosError = state.departamentosError,
            categorias = state.categorias,
            isCargandoCategorias = state.isCargandoCategorias,
            categoriasError = state.categoriasError,
            onUpdateDraft = viewModel::updateFiltroDraft,
            onDepartamento = viewModel::seleccionarDepartamentoEnFiltro,
            onReintentarDepartamentos = viewModel::cargarDepartamentos,
            onReintentarCategorias = viewModel::cargarCategorias,
            onAplicar = viewModel::aplicarFiltro,
            onLimpiar = viewModel::limpiarFiltros,
            onDismiss = viewModel::cerrarFiltro,
        )
    }
    // The import dialog either clears the local flag or forwards a simulated run's text as a
    // notice titled "Importación de prueba".
    if (importando) {
        ImportarProductosDialog(
            onCerrar = { importando = false },
            onSimulada = { texto -> viewModel.avisarImportacion("Importación de prueba", texto) },
        )
    }
}

/**
 * Header in two rows: the title with its breadcrumb and creation actions, then search and tools.
 * Costs and export depend on ViewModel permissions.
 */
@Composable
private fun Encabezado(
    state: ProductoUiState,
    viewModel: ProductoViewModel,
    migaVolver: String?,
    onImportar: () -> Unit,
    acciones: @Composable () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Local open state of the export format menu.
    var menuExportar by remember { mutableStateOf(false) }
    // Título y altas arriba; búsqueda y herramientas en su propia fila, para que quepan en ventanas angostas.
    Column(Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                migaVolver?.let { AppText("$it ›", color = cs.onSurfaceVariant, style = AppTheme.typography.labelMedium) }
                AppText("Productos", style = AppTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, color = cs.onSurface)
            }
            // Import and new product share one permission check.
            if (viewModel.puedeCrearProducto) {
                AppTextButton(onClick = onImportar) { AppText("Importar") }
                AppButton(onClick = viewModel::abrirNuevoProducto) { AppText("Nuevo producto") }
            }
            // Host actions always come last in the title row.
            acciones()
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
            // Typing only updates busqueda, and the keyboard search action runs buscar. The clear
            // icon shows when either the typed text or the applied search is non-empty; e.g. after
            // erasing the text of an applied search "x", it still shows, so the applied search can
            // be removed.
            AppTextField(
                value = state.busqueda,
                onValueChange = viewModel::updateBusqueda,
                placeholder = "Buscar por nombre o código",
                modifier = Modifier.width(320.dp),
                leadingIcon = { AppIcon(AppIcons.search, contentDescription = null) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.buscar() }),
                trailingIcon = if (state.busqueda.isEmpty() && state.busquedaAplicada.isEmpty()) null else {
                    { AppIconButton(onClick = viewModel::limpiarBusqueda, icon = AppIcons.close, contentDescription = "Limpiar la búsqueda") }
                },
            )
            // Marked as selected when the active filters differ from a default ProductoFiltros().
            AppToolbarButton(onClick = viewModel::abrirFiltro, icon = AppIcons.filterList, label = "Filtrar", selected = state.filtros != ProductoFiltros())
            // Toggles between LIST and GRID; the label names the mode a click switches to.
            AppToolbarButton(
                onClick = { viewModel.setViewMode(if (state.viewMode == ProductosViewMode.LIST) ProductosViewMode.GRID else ProductosViewMode.LIST) },
                icon = AppIcons.list,
                label = if (state.viewMode == ProductosViewMode.LIST) "Galería" else "Tabla",
            )
            // The cost toggle only exists with cost permission. Its icon and label name the action
            // a click performs.
            if (viewModel.puedeVerCostos) {
                AppToolbarButton(
                    onClick = viewModel::toggleCostosVisibles,
                    icon = if (state.costosVisibles) AppIcons.visibilityOff else AppIcons.visibility,
                    label = if (state.costosVisibles) "Ocultar costos" else "Ver costos",
                )
            }
            if (viewModel.puedeExportar) {
                Box {
                    // Export is disabled while one is running. Each menu choice closes the menu
                    // before asking the ViewModel for Excel or PDF.
                    AppToolbarButton(onClick = { menuExportar = true }, icon = AppIcons.fileDownload, label = "Exportar", enabled = !state.isExportando)
                    AppDropdownMenu(
                        expanded = menuExportar,
                        onDismiss = { menuExportar = false },
                        options = listOf(
                            AppMenuOption("Excel", onClick = { menuExportar = false; viewModel.exportar(ExportFormato.EXCEL) }),
                            AppMenuOption("PDF", onClick = { menuExportar = false; viewModel.exportar(ExportFormato.PDF) }),
                        ),
                    )
                }
            }
            // Reload is disabled while a page is loading.
            AppToolbarButton(onClick = viewModel::refresh, icon = AppIcons.refresh, label = "Recargar", enabled = !state.isLoading)
        }
    }
}

/** Permisos por sección del detalle, leídos del ViewModel. */
private fun permisosDetalle(vm: ProductoViewModel) = PermisosDetalleProducto(
    verCostos = vm.puedeVerCostos,
    verRendimiento = vm.puedeVerRendimiento,
    verHistorialPrecios = vm.puedeVerHistorialPrecios,
    editarPresentaciones = vm.puedeEditarPresentaciones,
    quitarCodigos = vm.puedeQuitarCodigos,
    editarProducto = vm.puedeEditarProducto,
    editarExistencia = vm.puedeEditarExistencia,
    darDeBaja = vm.puedeDarDeBaja,
    eliminarFisico = vm.puedeEliminarFisico,
    desactivarPresentaciones = vm.puedeDesactivarPresentaciones,
    eliminarPresentaciones = vm.puedeEliminarPresentaciones,
    crearPresentaciones = vm.puedeCrearPresentaciones,
    crearPresentacionInventario = vm.puedeCrearPresentacionInventario,
    crearUnidad = vm.puedeCrearUnidad,
    editarFotos = vm.puedeEditarFotos,
)

/** Acciones del detalle completo, unidas a las del ViewModel. */
private fun detalleCallbacks(
    vm: ProductoViewModel,
    state: ProductoUiState,
    unidades: UnidadMedidaViewModel,
    migaVolver: String?,
    onImprimirEtiqueta: ((PresentacionProductoResponse) -> Unit)?,
) = ProductoDetalleCallbacks(
    onVolver = vm::cerrarDetalleCompleto,
    migaVolver = migaVolver ?: "Productos",
    onRecargar = vm::refreshDetalle,
    presentaciones = PresentacionesCallbacks(
        onSeleccionar = vm::seleccionarPresentacion,
        onVolver = vm::volverPanel,
        onHistorial = vm::abrirHistorialPrecios,
        onReventa = vm::abrirPrecioReventa,
        onReintentarBitacora = vm::cargarBitacora,
        onVista = { campo, valor ->
            if (campo == "vista") vm.setVistaPresentaciones(valor, state.ordenPresentaciones)
            else vm.setVistaPresentaciones(state.vistaPresentaciones, valor)
        },
        onEditar = vm::abrirEditarPresentacion,
        onAccion = vm::abrirAccionPresentacion,
        onNueva = vm::abrirNuevaPresentacion,
        onCerrarAviso = vm::cerrarAvisoPresentacion,
        onImprimirEtiqueta = onImprimirEtiqueta,
        edicion = PresentacionEdicionCallbacks(
            onCambio = { cambio -> vm.actualizarPresentacionForm { it.cambio() } },
            onGenerarCodigo = vm::generarCodigoBarras,
            onGuardar = vm::guardarPresentacion,
            onAgregarCodigo = vm::agregarCodigoSecundario,
            onEliminarCodigo = vm::eliminarCodigoSecundario,
            onEliminarTodosCodigos = vm::eliminarTodosCodigosSecundarios,
            onAbrirGestor = vm::abrirGestor,
            onConfigGestor = { vm.actualizarConfigGestor(it) },
            onUsarPrecio = vm::usarPrecioGestor,
            unidades = UnidadMedidaCallbacks(
                onCargar = { vm.cargarUnidades() },
                onRecargar = { vm.cargarUnidades(forzar = true) },
                onCrear = vm::crearUnidad,
                onUnidadCreadaVista = vm::consumirUnidadCreada,
                onLimpiarError = vm::limpiarErrorUnidad,
                gestion = unidades,
            ),
        ),
    ),
    onAbrirDialogo = vm::abrirDialogoProducto,
    onCerrarDialogo = vm::cerrarDialogoProducto,
    onGuardarNota = vm::guardarNotaInterna,
    onConfirmarBloqueo = vm::cambiarBloqueoVenta,
    onGuardarCosto = vm::guardarCostoReferencia,
    onEliminar = vm::eliminarProducto,
    onConfirmarAccionPresentacion = vm::confirmarAccionPresentacion,
    fotos = FotosCallbacks(
        onPreparar = vm::prepararFoto,
        onAviso = vm::avisoFoto,
        onAdministrar = vm::abrirFotos,
        onSubir = { fondo, giro, encuadre -> vm.subirFoto(fondo, giro, encuadre) },
        onCancelar = vm::cancelarFoto,
        onDescripcion = { id, texto -> vm.actualizarFotoGaleria(id, descripcion = texto) },
        onMover = { id, orden -> vm.actualizarFotoGaleria(id, orden = orden) },
        onEliminar = vm::eliminarFotoGaleria,
    ),
    onEditarProducto = vm::abrirEditarProducto,
    onGuardarExistencia = vm::guardarExistencia,
    onCerrarAviso = vm::cerrarAvisoDetalle,
)

/** Los datos de la etiqueta de una presentación del producto abierto. */
private fun etiquetaDe(state: ProductoUiState, p: PresentacionProductoResponse) = EtiquetaPresentacion(
    presentacionId = p.id,
    codigoBarras = p.codigoBarras.orEmpty(),
    nombreProducto = state.detalleActual?.producto?.nombre.orEmpty(),
    precio = p.precioVenta?.formatCurrencyWithSymbol().orEmpty(),
    unidadNombre = p.unidadNombre,
    unidadAbreviatura = p.unidadAbreviatura.orEmpty(),
    nombrePresentacion = p.nombrePresentacion,
)

/** Acciones del formulario de crear/editar producto, unidas a las del ViewModel. */
private fun editorCallbacks(vm: ProductoViewModel, unidades: UnidadMedidaViewModel) = ProductoEditorCallbacks(
    onCambio = vm::actualizarFormProducto,
    onGuardar = vm::guardarProducto,
    onCerrar = vm::cerrarEdicionProducto,
    onReintentar = vm::cargarEdicion,
    onCargarCatalogo = vm::cargarCatalogoEdicion,
    onDepartamento = vm::elegirDepartamentoEdicion,
    onRestaurarUnidad = vm::restaurarUnidadEdicion,
    onRestaurarDepartamento = vm::restaurarDepartamentoEdicion,
    onRestaurarCategoria = vm::restaurarCategoriaEdicion,
    unidades = UnidadMedidaCallbacks(
        onCargar = { vm.cargarUnidades() },
        onRecargar = { vm.cargarUnidades(forzar = true) },
        onCrear = vm::crearUnidad,
        onUnidadCreadaVista = vm::consumirUnidadCreada,
        onLimpiarError = vm::limpiarErrorUnidad,
        gestion = unidades,
    ),
    onAtributo = vm::actualizarAtributo,
    onReintentarAtributos = vm::cargarAtributos,
)
