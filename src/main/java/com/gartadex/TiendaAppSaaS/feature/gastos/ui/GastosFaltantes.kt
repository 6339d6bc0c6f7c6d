package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.model.EstadoGasto
import com.gartadex.TiendaAppSaaS.feature.gastos.model.GastoPanelMode
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialogActions
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppKeyValueRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

/** Acciones del listado con los nombres que usa [GastosScreen]. */
internal fun GastosActions(
    onCancelarFormulario: () -> Unit, onBusquedaChange: (String) -> Unit, onChangeTab: (GastoFiltroTab) -> Unit,
    onAbrirFiltro: () -> Unit, onCerrarFiltro: () -> Unit, onFiltroDraftChange: (GastoFiltroDraft) -> Unit,
    onCargarCuentas: () -> Unit, onAplicarFiltro: () -> Unit, onLimpiarFiltros: () -> Unit,
    onQuitarFiltro: (GastoFiltroCampo) -> Unit, onCargarPagina: (Int) -> Unit, onPageSizeChange: (Int) -> Unit,
    onRefresh: () -> Unit, onSeleccionar: (Long) -> Unit, onRefreshDetalle: () -> Unit, onCerrarPanel: () -> Unit,
    onExportar: (ExportFormato) -> Unit, onCerrarAviso: () -> Unit, onAbrirCrear: () -> Unit,
    onAbrirConsumo: () -> Unit,
) = GastosActions(
    onBusquedaChange, onChangeTab, onAbrirFiltro, onCerrarFiltro, onFiltroDraftChange, onCargarCuentas,
    onAplicarFiltro, onLimpiarFiltros, onQuitarFiltro, onCargarPagina, onPageSizeChange, onRefresh, onSeleccionar,
    onRefreshDetalle, onCerrarPanel, onExportar, onCerrarAviso, onAbrirCrear, onAbrirConsumo, onCancelarFormulario,
)

/** Columna del listado: encabezado con búsqueda y acciones, pestañas, filtros activos, tabla y paginador. */
@Composable
internal fun GastosListPanel(
    state: GastosUiState,
    actions: GastosActions,
    puedeExportar: Boolean,
    puedeCrear: Boolean,
    puedeRegistrarConsumoInterno: Boolean,
) {
    var menuExportar by remember { mutableStateOf(false) }
    var menuNuevo by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText("Gastos", Modifier.weight(1f), style = AppTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            AppToolbarButton(onClick = actions.abrirFiltro, icon = AppIcons.filterList, tooltip = "Filtrar", selected = state.hayFiltroManual())
            AppToolbarButton(onClick = actions.refresh, icon = AppIcons.refresh, tooltip = "Recargar", enabled = !state.isLoading)
            if (puedeExportar) Box {
                AppToolbarButton(onClick = { menuExportar = true }, icon = AppIcons.fileDownload, tooltip = "Exportar", enabled = !state.isExportando)
                AppDropdownMenu(menuExportar, { menuExportar = false }, listOf(
                    AppMenuOption("Excel", { actions.exportar(ExportFormato.EXCEL) }),
                    AppMenuOption("PDF", { actions.exportar(ExportFormato.PDF) }),
                ))
            }
            if (puedeCrear) Box {
                AppButton(onClick = { if (puedeRegistrarConsumoInterno) menuNuevo = true else actions.nuevoGasto() }, text = "Nuevo", leadingIcon = AppIcons.add)
                AppDropdownMenu(menuNuevo, { menuNuevo = false }, listOf(
                    AppMenuOption("Gasto de dinero", actions.nuevoGasto),
                    AppMenuOption("Consumo interno", actions.nuevoConsumoInterno),
                ))
            }
        }
        AppTextField(state.busqueda, actions.updateBusqueda, Modifier.fillMaxWidth(), placeholder = "Buscar por código, descripción, cuenta o proveedor")
        AppTabRow(opciones = GastoFiltroTab.entries, seleccionada = state.filtroTab, label = { it.label }, onSelect = actions.cambiarTab)
        val chips = state.chipsFiltrosActivos()
        if (chips.isNotEmpty()) FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { FiltrosActivosContenido(chips, actions, AppTheme.colorScheme) }
        state.aviso?.let { aviso ->
            when (aviso) {
                is AvisoArchivo.Error -> AppAvisoBanner(false, aviso.mensaje, actions.cerrarAvisoExportacion)
                is AvisoArchivo.Listo -> AppAvisoBanner(true, aviso.nombre, actions.cerrarAvisoExportacion, titulo = "Archivo listo")
            }
        }
        state.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
        if (state.isLoading) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        Box(Modifier.weight(1f).fillMaxWidth()) {
            if (state.cargado && state.itemsVisibles.isEmpty()) {
                AppText(state.emptyTitle(), Modifier.align(Alignment.Center), color = AppTheme.colorScheme.onSurfaceVariant)
            } else {
                ListadoRecarga(state.itemsVisibles, state, state.panelMode != GastoPanelMode.NONE, actions)
            }
        }
        AppPagination(page = state.page.number, totalPages = state.page.totalPages, loading = state.isLoading, onPage = actions.cargarPagina)
    }
}

/** Selector de cuenta contable: clasificaciones con sus cuentas; con [clasificacionBloqueada] sólo esa. */
@Composable
fun CuentaContableSelectorDialog(
    clasificaciones: List<ClasificacionCuentasGastoResponse>,
    isLoading: Boolean,
    error: String?,
    cuentaSeleccionadaId: Int?,
    clasificacionBloqueada: ClasificacionCuentasGastoResponse?,
    onReintentar: () -> Unit,
    onSeleccionar: (Short, String, Int, String) -> Unit,
    onDismiss: () -> Unit,
) {
    var query by remember { mutableStateOf("") }
    val cs = AppTheme.colorScheme
    AppDialog(onDismiss = onDismiss, width = 480.dp) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText(clasificacionBloqueada?.clasificacionNombre ?: "Cuenta contable", style = AppTheme.typography.titleMedium)
            AppTextField(query, { query = it }, Modifier.fillMaxWidth(), placeholder = "Buscar cuenta")
            if (isLoading) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            error?.let { AppText(it, color = cs.error); AppTextActionButton("Reintentar", onReintentar) }
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                (clasificacionBloqueada?.let { listOf(it) } ?: clasificaciones).forEach { c ->
                    val cuentas = c.cuentas.filter { query.isBlank() || it.nombre.contains(query.trim(), true) || it.codigo.contains(query.trim()) }
                    if (cuentas.isNotEmpty()) AppText(c.clasificacionNombre, style = AppTheme.typography.labelLarge, color = cs.onSurfaceVariant)
                    cuentas.forEach { cuenta ->
                        AppText(
                            "${cuenta.codigo}  ${cuenta.nombre}",
                            Modifier.fillMaxWidth().clickable { onSeleccionar(c.clasificacionId, c.clasificacionNombre, cuenta.id, cuenta.nombre) }.padding(Dimens.spaceSmall),
                            color = if (cuenta.id == cuentaSeleccionadaId) cs.primary else cs.onSurface,
                        )
                    }
                }
            }
            AppDialogActions("Cerrar", onDismiss, "Cancelar", onDismiss)
        }
    }
}

/** Los nombres con que lo abre [GastosScreen]; se abre sin reintento automático y carga al mostrarse. */
@Composable
internal fun CuentaContableSelectorDialog(
    clasificaciones: List<ClasificacionCuentasGastoResponse>,
    isCargando: Boolean,
    error: String?,
    cuentaEscogidaId: Int?,
    clasificacionFiltroExterno: ClasificacionCuentasGastoResponse?,
    onCargarCuentas: () -> Unit,
    onCerrar: () -> Unit,
    onSeleccionarCuenta: (Short, String, Int, String) -> Unit,
) {
    androidx.compose.runtime.LaunchedEffect(Unit) { if (clasificaciones.isEmpty()) onCargarCuentas() }
    CuentaContableSelectorDialog(clasificaciones, isCargando, error, cuentaEscogidaId, clasificacionFiltroExterno, onCargarCuentas, onSeleccionarCuenta, onCerrar)
}

/** Los nombres con que lo abre [GastosScreen], sobre el selector de fuentes de compras. */
@Composable
internal fun FuenteSelectorCompra(
    fuentes: List<FuenteDineroComboResponse>,
    isCargando: Boolean,
    error: String?,
    fuentePagoSeleccionadaId: Long?,
    onCargarFuentes: () -> Unit,
    onSeleccionarFuente: (FuenteDineroComboResponse) -> Unit,
    onCerrar: () -> Unit,
) = com.gartadex.TiendaAppSaaS.feature.compra.ui.FuenteSelectorCompra(
    fuentes, isCargando, error, fuentePagoSeleccionadaId, onCargarFuentes, onSeleccionarFuente, onCerrar,
)

/** Resumen del gasto antes de registrarlo. */
@Composable
fun ConfirmarGastoDialog(form: GastoFormState, isSubmitting: Boolean, onConfirmarRegistro: () -> Unit, onCerrar: () -> Unit) {
    AppDialog(onDismiss = { if (!isSubmitting) onCerrar() }) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText("¿Registrar este gasto?", style = AppTheme.typography.titleMedium)
            AppKeyValueRow("Descripción", form.descripcion)
            AppKeyValueRow("Cuenta", form.cuentaContableNombre)
            AppKeyValueRow("Fecha", form.fechaGasto)
            form.pagos.forEach { AppKeyValueRow(it.fuenteDineroNombre, "Q ${formatoCentavos(it.montoCents)}") }
            AppKeyValueRow("Total", "Q ${formatoCentavos(form.totalCents)}")
            AppDialogActions(if (isSubmitting) "Registrando…" else "Registrar", onConfirmarRegistro, "Cancelar", onCerrar, confirmEnabled = !isSubmitting)
        }
    }
}

/** Pide el motivo de la anulación. */
@Composable
fun AnularGastoDialog(state: AnularGastoDialogState, submitting: Boolean, onMotivoChange: (String) -> Unit, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AppDialog(onDismiss = { if (!submitting) onDismiss() }) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText("Anular gasto", style = AppTheme.typography.titleMedium)
            AppTextField(state.motivo, onMotivoChange, Modifier.fillMaxWidth(), label = "Motivo *", isError = state.motivoError != null,
                supportingText = state.motivoError, enabled = !submitting, singleLine = false)
            state.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
            AppDialogActions(if (submitting) "Anulando…" else "Anular", onConfirm, "Cancelar", onDismiss, confirmEnabled = !submitting)
        }
    }
}

/** Detalle del gasto seleccionado, con editar y anular según permisos. */
@Composable
fun GastoDetalleContent(uiState: GastosUiState, callbacks: GastoDetalleCallbacks, permisos: PermisosDetalleGasto, modifier: Modifier = Modifier) {
    AppElevatedCard(modifier) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(uiState.detalle?.codigo ?: "Gasto", Modifier.weight(1f), style = AppTheme.typography.titleMedium)
                AppTextActionButton("Recargar", callbacks.onRecargar)
                AppTextActionButton("Cerrar", callbacks.onCerrar)
            }
            if (uiState.isDetalleLoading) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            uiState.errorDetalle?.let { AppText(it, color = AppTheme.colorScheme.error) }
            uiState.detalle?.let { d ->
                AppKeyValueRow("Estado", EstadoGasto.from(d.estado).label)
                AppKeyValueRow("Fecha", d.fechaGasto)
                AppKeyValueRow("Descripción", d.descripcion)
                AppKeyValueRow("Cuenta", "${d.categoriaNombre} › ${d.cuentaContableNombre}")
                d.proveedorDescripcion?.let { AppKeyValueRow("Proveedor", it) }
                d.referenciaExterna?.let { AppKeyValueRow("Referencia", it) }
                d.observacion?.let { AppKeyValueRow("Observación", it) }
                AppKeyValueRow("Monto", d.montoTotal.formatCurrencyWithSymbol())
                d.pagosSeguros.forEach { AppKeyValueRow("${it.nombreFuenteDinero} · ${it.metodoPago}", it.monto.formatCurrencyWithSymbol()) }
                d.productosSeguros.forEach { AppKeyValueRow(it.nombreProducto, textoCantidadProducto(it)) }
                d.motivoAnulacion?.let { AppKeyValueRow("Motivo de anulación", it) }
                AppKeyValueRow("Registrado por", d.nombreRegistradoPor)
                val activo = EstadoGasto.from(d.estado) == EstadoGasto.REGISTRADO
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    if (permisos.editar && activo) AppOutlinedButton(callbacks.onEditar) { AppText("Editar") }
                    if (permisos.anular && activo) AppButton(callbacks.onAnular, text = "Anular", destructive = true)
                }
            }
        }
    }
    uiState.anular?.let {
        AnularGastoDialog(it, it.isSubmitting, callbacks.onMotivoAnulacion, callbacks.onCerrarAnular, callbacks.onConfirmarAnulacion)
    }
}

/** Formulario de alta y edición; en edición no se tocan fecha ni pagos. */
@Composable
fun GastoFormPanel(uiState: GastosUiState, callbacks: GastoFormCallbacks, modifier: Modifier = Modifier) {
    val form = uiState.form
    val editando = uiState.panelMode == GastoPanelMode.EDITAR
    val bloqueado = uiState.isSubmitting || uiState.isLoadingEdicion
    val update = callbacks.onUpdate
    AppElevatedCard(modifier) {
        Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText(if (editando) "Editar gasto" else "Registrar gasto", style = AppTheme.typography.titleMedium)
            if (uiState.isLoadingEdicion) AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            uiState.errorEdicion?.let { AppText(it, color = AppTheme.colorScheme.error); AppTextActionButton("Reintentar", callbacks.onReintentar) }
            CampoGasto("Descripción *", form.descripcion, form.descripcionError, bloqueado) { v -> update { it.copy(descripcion = v, descripcionError = null) } }
            if (!editando) CampoGasto("Fecha (AAAA-MM-DD) *", form.fechaGasto, form.fechaGastoError, bloqueado) { v -> update { it.copy(fechaGasto = v, fechaGastoError = null) } }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
                AppText(form.cuentaContableNombre.ifBlank { "Sin cuenta contable" }, Modifier.weight(1f),
                    color = if (form.cuentaContableError != null) AppTheme.colorScheme.error else AppTheme.colorScheme.onSurface)
                AppTextActionButton("Cuenta", callbacks.onSeleccionarCuenta, enabled = !bloqueado)
                if (form.clasificacionId != null) AppTextActionButton("Subcuenta", callbacks.onSeleccionarSubcuenta, enabled = !bloqueado)
            }
            form.cuentaContableError?.let { AppText(it, color = AppTheme.colorScheme.error, style = AppTheme.typography.bodySmall) }
            CampoGasto("Proveedor", form.proveedorDescripcion, null, bloqueado) { v -> update { it.copy(proveedorDescripcion = v) } }
            CampoGasto("Referencia externa", form.referenciaExterna, null, bloqueado) { v -> update { it.copy(referenciaExterna = v) } }
            CampoGasto("Observación", form.observacion, null, bloqueado) { v -> update { it.copy(observacion = v) } }
            if (!editando) {
                form.pagos.forEachIndexed { i, pago ->
                    AppDivider()
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
                        AppText(pago.fuenteDineroNombre.ifBlank { "Pago ${i + 1}: sin fuente" }, Modifier.weight(1f),
                            color = if (pago.fuenteError != null) AppTheme.colorScheme.error else AppTheme.colorScheme.onSurface)
                        AppTextActionButton("Fuente", { callbacks.onSeleccionarFuente(i) }, enabled = !bloqueado)
                        if (form.pagos.size > 1) AppTextActionButton("Quitar", { update { f -> f.copy(pagos = f.pagos.filterIndexed { j, _ -> j != i }) } }, enabled = !bloqueado)
                    }
                    AppMoneyField(pago.montoCents.takeIf { it > 0L }, { c -> update { f -> f.copy(pagos = f.pagos.mapIndexed { j, p -> if (j == i) p.copy(montoCents = c ?: 0L, montoError = null) else p }) } },
                        label = "Monto *", modifier = Modifier.width(220.dp), enabled = !bloqueado, isError = pago.montoError != null, supportingText = pago.montoError)
                }
                form.pagosError?.let { AppText(it, color = AppTheme.colorScheme.error, style = AppTheme.typography.bodySmall) }
                AppOutlinedButton({ update { it.copy(pagos = it.pagos + PagoFormItem()) } }, enabled = !bloqueado) { AppText("Agregar pago") }
                AppText("Total Q ${formatoCentavos(form.totalCents)}", style = AppTheme.typography.titleMedium.merge(TNUM))
            }
            uiState.errorFormulario?.let { AppText(it, color = AppTheme.colorScheme.error) }
            AppDialogActions(if (uiState.isSubmitting) "Guardando…" else "Guardar", callbacks.onGuardar, "Cancelar", callbacks.onCancelar, confirmEnabled = !bloqueado)
        }
    }
}

@Composable
private fun ColumnScope.CampoGasto(label: String, valor: String, error: String?, bloqueado: Boolean, onChange: (String) -> Unit) =
    AppTextField(valor, onChange, Modifier.fillMaxWidth(), label = label, isError = error != null, supportingText = error, enabled = !bloqueado)
