package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Pantalla de conteo físico escrita desde la llamada del grafo de navegación (ConteosScreen.kt,
// de otra versión, queda fuera del build): lista con pestañas, formulario de creación y detalle
// con las acciones de ConteosViewModel.
@Composable
fun ConteosScreen(viewModel: ConteosViewModel) {
    val s by viewModel.uiState.collectAsState()
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
    Row(Modifier.fillMaxSize().padding(Dimens.spaceLarge), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        Column(Modifier.weight(1f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("Conteo físico", Modifier.weight(1f), style = AppTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                AppTextField(s.busqueda, viewModel::updateBusqueda, placeholder = "Buscar por código, bodega o responsable")
                AppTextButton(viewModel::refresh, enabled = !s.isLoading, text = "Recargar")
                if (viewModel.puedeCrear) AppTextButton(viewModel::abrirCrearInicial, text = "Conteo inicial")
                if (viewModel.puedeCrearRevision) AppButton(viewModel::abrirCrear, text = "Nuevo conteo")
            }
            AppTabRow(ConteoFiltroTab.entries, s.filtro, { it.label }, viewModel::cambiarFiltro)
            (s.error ?: s.accionError)?.let { AppText(it, color = AppTheme.colorScheme.error) }
            (s.accionMensaje ?: s.siembra.resultado)?.let { AppText(it) }
            LazyColumn(Modifier.weight(1f)) {
                items(s.itemsVisibles, key = { it.id }) { c ->
                    Row(
                        Modifier.fillMaxWidth().clickable { viewModel.seleccionar(c.id) }.padding(Dimens.spaceMedium),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppText(c.codigo ?: "#${c.id}", Modifier.weight(1f), fontWeight = if (c.id == s.selectedId) FontWeight.Bold else null)
                        AppText(c.bodegaNombre.orEmpty(), Modifier.weight(1f))
                        AppText("${c.totalItems ?: 0} productos", style = TNUM)
                        SubtleTag(c.estado.orEmpty())
                    }
                }
            }
            AppPagination(s.page.number, s.page.totalPages, s.isLoading, viewModel::cargarPagina)
        }
        if (s.panelMode in listOf(ConteoPanelMode.CREAR, ConteoPanelMode.DETALLE, ConteoPanelMode.PRODUCTOS_REGISTRADOS)) {
            AppElevatedCard(Modifier.weight(1f).fillMaxHeight()) {
                Column(Modifier.fillMaxSize().padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    when (s.panelMode) {
                        ConteoPanelMode.CREAR -> ConteoCrearFaltante(s, viewModel)
                        ConteoPanelMode.PRODUCTOS_REGISTRADOS -> ConteoRegistradosFaltante(s, viewModel)
                        else -> ConteoDetalleFaltante(s, viewModel)
                    }
                }
            }
        }
    }
    s.registro?.let { r ->
        AppDialog(onDismissRequest = viewModel::cerrarRegistro) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("Registrar: ${r.productoNombre}", fontWeight = FontWeight.Bold)
                AppTextField(r.cantidad, viewModel::setRegistroCantidad, label = "Cantidad contada", supportingText = r.cantidadError ?: r.error)
                AppButton(viewModel::confirmarRegistro, enabled = !r.isSubmitting && !r.cargandoPresentaciones, text = "Registrar")
            }
        }
    }
    s.confirmar?.let { c ->
        AppDialog(onDismissRequest = viewModel::cerrarConfirmar) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("¿Confirmar el conteo? Se aplicarán las diferencias al stock.")
                c.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
                AppButton(viewModel::confirmarConteo, enabled = !c.isConfirmando, text = "Confirmar")
            }
        }
    }
    s.crearInicial?.let { c ->
        AppDialog(onDismissRequest = viewModel::cerrarCrearInicial) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppTextField(c.observacion, viewModel::setCrearInicialObservacion, label = "Observación del conteo inicial", supportingText = c.error)
                AppButton(viewModel::confirmarCrearInicial, enabled = !c.isSubmitting, text = "Crear conteo inicial")
            }
        }
    }
    if (s.siembra.mostrarConfirmar) {
        AppDialog(onDismissRequest = viewModel::cerrarSembrar) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("¿Crear el stock de apertura con lo contado?")
                s.siembra.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
                AppButton(viewModel::sembrar, enabled = !s.siembra.isSembrando, text = "Sembrar stock")
            }
        }
    }
    s.confirmarItem?.let { c ->
        AppDialog(onDismissRequest = viewModel::cerrarConfirmarItem) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText(when (c.accion) {
                    AccionItemConteo.QUITAR -> "¿Quitar ${c.productoNombre} del conteo?"
                    AccionItemConteo.RECONTAR -> "¿Volver a contar ${c.productoNombre}?"
                    AccionItemConteo.ELIMINAR_REGISTRO -> "¿Eliminar el registro de ${c.productoNombre}?"
                })
                c.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
                AppButton(viewModel::confirmarAccionItem, enabled = !c.isSubmitting, destructive = c.accion != AccionItemConteo.RECONTAR, text = "Aceptar")
            }
        }
    }
    s.anular?.let { a ->
        AppDialog(onDismissRequest = viewModel::cerrarAnular) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppTextField(a.motivo, viewModel::updateMotivoAnulacion, label = "Motivo de anulación", supportingText = a.motivoError ?: a.error)
                AppButton(viewModel::confirmarAnulacion, enabled = !a.isSubmitting, destructive = true, text = "Anular")
            }
        }
    }
}

@Composable
private fun ColumnScope.ConteoCrearFaltante(s: ConteosUiState, viewModel: ConteosViewModel) {
    val f = s.form
    AppText("Nuevo conteo", fontWeight = FontWeight.Bold)
    AppText("Bodega")
    AppTabRow(s.bodegas, s.bodegas.firstOrNull { it.id == f.bodegaId }, { it.nombre }, { viewModel.setFormBodega(it.id) })
    AppTextField(f.busqueda, viewModel::buscarProductoCrear, placeholder = "Buscar producto")
    LazyColumn(Modifier.weight(1f)) {
        items(f.disponibles, key = { it.productoId }) { p ->
            Row(Modifier.fillMaxWidth().clickable { viewModel.alternarProducto(p) }, verticalAlignment = Alignment.CenterVertically) {
                AppCheckbox(f.estaSeleccionado(p.productoId), { viewModel.alternarProducto(p) })
                AppText(p.nombre, Modifier.weight(1f))
                AppText(p.codigo.orEmpty())
            }
        }
    }
    (f.error ?: f.errorBodega ?: f.errorProductos)?.let { AppText(it, color = AppTheme.colorScheme.error) }
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppTextButton(viewModel::cerrarPanel, text = "Cancelar")
        AppButton(viewModel::confirmarCrear, enabled = !f.isSubmitting && f.seleccionados.isNotEmpty(), text = "Crear (${f.seleccionados.size})")
    }
}

@Composable
private fun ColumnScope.ConteoDetalleFaltante(s: ConteosUiState, viewModel: ConteosViewModel) {
    val d = s.detalle
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppText(d?.codigo ?: "Conteo", Modifier.weight(1f), fontWeight = FontWeight.Bold)
        AppTextButton(viewModel::cerrarPanel, text = "Cerrar")
    }
    if (d == null) {
        AppText(s.detalleError ?: "Cargando…")
        return
    }
    AppText("${d.bodegaNombre.orEmpty()} · ${d.estado.orEmpty()}")
    LazyColumn(Modifier.weight(1f)) {
        items(d.items.orEmpty(), key = { it.id }) { item -> ConteoItemFaltante(item, s, viewModel) }
    }
    AppTextButton(viewModel::abrirProductosRegistrados, text = "Productos registrados y participantes")
    if (s.esBorrador) Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        if (viewModel.puedeSembrar(d)) AppButton(viewModel::abrirSembrar, text = "Sembrar stock")
        else AppButton(viewModel::abrirConfirmar, enabled = s.puedeConfirmar, text = "Confirmar conteo")
        if (viewModel.puedeAnular) AppTextButton(viewModel::abrirAnular, text = "Anular")
    }
}

@Composable
private fun ConteoItemFaltante(item: ConteoItemResponse, s: ConteosUiState, viewModel: ConteosViewModel) {
    Row(Modifier.fillMaxWidth().padding(vertical = Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        AppText(item.productoNombre ?: "Producto #${item.productoId}", Modifier.weight(1f))
        AppText("Sistema ${item.cantidadSistema?.let(::textoCantidad) ?: "—"}", style = TNUM)
        AppText("Contado ${item.cantidadContada?.let(::textoCantidad) ?: "—"}", style = TNUM)
        item.diferencia?.let { AppText("Dif. ${textoCantidad(it)}", style = TNUM) }
        SubtleTag(item.estado.orEmpty())
        if (s.esBorrador && item.estado == "EN_CONTEO" && s.itemEnAccion == null) {
            AppTextButton({ viewModel.abrirRegistro(item) }, text = "Registrar")
            AppTextButton({ viewModel.terminarItem(item.id) }, enabled = !item.registros.isNullOrEmpty(), text = "Terminar")
        }
        if (s.esBorrador && item.estado == "TERMINADO") AppTextButton({ viewModel.pedirRecontarItem(item) }, text = "Recontar")
        if (s.esBorrador && viewModel.puedeQuitarItem) AppTextButton({ viewModel.pedirQuitarItem(item) }, text = "Quitar")
    }
}

@Composable
private fun ColumnScope.ConteoRegistradosFaltante(s: ConteosUiState, viewModel: ConteosViewModel) {
    val p = s.productosRegistrados
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppText("Productos registrados", Modifier.weight(1f), fontWeight = FontWeight.Bold)
        AppTextButton(viewModel::volver, text = "Volver")
    }
    AppTextField(p.query, viewModel::setProductosRegistradosQuery, placeholder = "Buscar producto")
    p.error?.let { AppText(it, color = AppTheme.colorScheme.error) }
    LazyColumn(Modifier.weight(1f)) {
        items(p.items, key = { it.id }) { i ->
            Row(Modifier.fillMaxWidth().padding(vertical = Dimens.spaceSmall), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText(i.productoNombre ?: "Producto #${i.productoId}", Modifier.weight(1f))
                AppText(i.cantidadContada?.let(::textoCantidad) ?: "—", style = TNUM)
                SubtleTag(i.estado.orEmpty())
            }
        }
    }
    AppPagination(p.paginaActual, p.totalPaginas, p.cargando, viewModel::irAPaginaProductosRegistrados)
    AppText("Participantes", fontWeight = FontWeight.Bold)
    p.participantes.forEach { u ->
        AppText("${u.nombreVisible} · ${u.totalCapturas} capturas · ${u.ultimaCaptura.orEmpty()}")
    }
}
