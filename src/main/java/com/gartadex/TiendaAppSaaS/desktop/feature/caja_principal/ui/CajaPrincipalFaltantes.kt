package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// Lo que no existe en ninguna parte: la pestaña Historial de la caja y las tablas del resumen.

internal fun normalizar(s: String): String =
    java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD).replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "").lowercase()

internal fun sinSimbolo(d: Decimal): String = d.formatCurrencyWithSymbol("").trim()

@Composable
internal fun ChipFiltro(label: String, conteo: Int, seleccionado: Boolean, onClick: () -> Unit) {
    AppFilterChip(selected = seleccionado, onClick = onClick, label = { AppText("$label ($conteo)") })
}

// Tabla sencilla del resumen: encabezado, filas con las columnas de Columna y los estados de carga.
@Composable
private fun <T> TablaResumen(
    items: List<T>, columnas: List<Columna<T>>, clave: (T) -> Any, cargando: Boolean, error: Boolean,
    vacio: String, onReintentar: () -> Unit, onClick: (T) -> Unit, seleccionado: (T) -> Boolean,
) {
    val cs = AppTheme.colorScheme
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = 8.dp), Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText("No.", Modifier.width(24.dp), style = AppTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
            columnas.forEach { AppText(it.titulo, Modifier.weight(it.peso), style = AppTheme.typography.labelSmall, fontWeight = FontWeight.Bold) }
        }
        AppDivider()
        when {
            cargando && items.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) { AppCircularProgressIndicator() }
            error -> Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                AppText("No se pudo cargar.", color = cs.error)
                AppTextButton(onClick = onReintentar, text = "Reintentar")
            }
            items.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) { AppText(vacio, color = cs.onSurfaceVariant) }
            else -> LazyColumn(Modifier.fillMaxSize()) { filas("t", items, columnas, clave, onClick, seleccionado) }
        }
    }
}

private fun <T> col(titulo: String, peso: Float, fin: Boolean = false, texto: (T) -> String) =
    Columna<T>(titulo, peso, fin) { AppText(texto(it), maxLines = 1, style = AppTheme.typography.bodySmall) }

@Composable
internal fun TablaVentas(ventas: List<VentaResumenResponse>, state: CajaResumenUiState, acciones: CajaResumenAcciones, seleccionId: Long?) =
    TablaResumen(ventas, listOf(col("DOCUMENTO", 1.2f) { "#${it.numeroInterno}" }, col("CLIENTE", 1.5f) { it.nombreCliente ?: "Público" },
        col("VENDEDOR", 1.2f) { it.creadoPorNombre ?: "—" }, col("TOTAL", 1f, true) { it.total.formatCurrencyWithSymbol() }),
        { it.id }, state.isLoadingBorradores, state.errorBorradores, "Sin ventas pendientes", { acciones.onReintentar(TabResumen.VENTAS) },
        { acciones.onVerVenta(it.id) }, { it.id == seleccionId })

@Composable
internal fun TablaCotizaciones(cotizaciones: List<CotizacionResumenResponse>, state: CajaResumenUiState, acciones: CajaResumenAcciones, seleccionId: Long?) =
    TablaResumen(cotizaciones, listOf(col("DOCUMENTO", 1.2f) { it.numeroDocumento ?: "#${it.numeroInterno}" },
        col("CLIENTE", 1.5f) { it.nombreCliente ?: it.nombreReferencia ?: "—" }, col("TOTAL", 1f, true) { it.total.formatCurrencyWithSymbol() },
        Columna("", 1f, true) { c -> AppTextButton(onClick = { acciones.onDespacharCotizacion(c.id) }, enabled = state.cotizacionDespachandoId == null, text = "Despachar") }),
        { it.id }, state.isLoadingCotizaciones, state.errorCotizaciones, "Sin cotizaciones", { acciones.onReintentar(TabResumen.COTIZACIONES) },
        { acciones.onVerCotizacion(it.id) }, { it.id == seleccionId })

@Composable
internal fun TablaGastos(gastos: List<GastoResumenResponse>, state: CajaResumenUiState, acciones: CajaResumenAcciones, seleccionId: Long?) =
    TablaResumen(gastos, listOf(col("CÓDIGO", 1f) { it.codigo }, col("DESCRIPCIÓN", 2f) { it.descripcion },
        col("CATEGORÍA", 1.2f) { it.categoriaNombre }, col("MONTO", 1f, true) { it.montoTotal.formatCurrencyWithSymbol() }),
        { it.id }, state.isLoadingGastos, state.errorGastos, "Sin gastos en el turno", { acciones.onReintentar(TabResumen.GASTOS) },
        { acciones.onVerGasto(it.id) }, { it.id == seleccionId })

@Composable
internal fun TablaCompras(compras: List<CompraResumenResponse>, state: CajaResumenUiState, acciones: CajaResumenAcciones, seleccionId: Long?) =
    TablaResumen(compras, listOf(col("PROVEEDOR", 1.6f) { it.nombreProveedor }, col("DOCUMENTO", 1.2f) { it.numeroDocumento ?: "#${it.numeroInterno}" },
        col("TOTAL", 1f, true) { it.total.formatCurrencyWithSymbol() }),
        { it.id }, state.isLoadingCompras, state.errorCompras, if (state.sinPermisoCompras) "Sin permiso para ver compras" else "Sin compras",
        { acciones.onReintentar(TabResumen.COMPRAS) }, { acciones.onVerCompra(it.id) }, { it.id == seleccionId })

@Composable
internal fun TablaMovimientos(movimientos: List<MovimientoFuenteResponse>, state: CajaResumenUiState, acciones: CajaResumenAcciones, seleccionId: Long?) =
    TablaResumen(movimientos, listOf(col("NÚMERO", 1f) { it.numeroMovimiento ?: "—" }, col("DESCRIPCIÓN", 2f) { it.descripcion ?: "" },
        col("MONTO", 1f, true) { it.monto.formatCurrencyWithSymbol() }),
        { it.id }, state.isLoadingMovimientos, state.errorMovimientos, "Sin movimientos", { acciones.onReintentar(TabResumen.MOVIMIENTOS) },
        { acciones.onVerMovimiento(it) }, { it.id == seleccionId })

private val formatoHora = DateTimeFormatter.ofPattern("dd/MM HH:mm")

private fun montoCentavos(c: Long?): String = c?.let { "Q %,.2f".format(it / 100.0) } ?: "—"

// Pestaña Historial: documentos de venta del turno, filtros, búsqueda y acciones sobre el seleccionado.
@Composable
fun CajaHistorialSection(historial: CajaHistorialViewModel, modifier: Modifier = Modifier) {
    val ui by historial.uiState.collectAsState()
    val cs = AppTheme.colorScheme
    Column(modifier.fillMaxSize().padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(Dimens.spaceSmall), Alignment.CenterVertically) {
            listOf(FiltroHistorial.TODOS to ui.contTodos, FiltroHistorial.LOCAL to ui.contLocal, FiltroHistorial.NUBE to ui.contNube,
                FiltroHistorial.ERRORES to ui.contErrores, FiltroHistorial.HUERFANAS to ui.huerfanasVisibles.size).forEach { (f, n) ->
                ChipFiltro(f.name.lowercase().replaceFirstChar { it.uppercase() }, n, ui.filtroEfectivo == f) { historial.setFiltro(f) }
            }
            AppTextField(value = ui.busqueda, onValueChange = historial::setBusqueda, placeholder = "Buscar…", modifier = Modifier.weight(1f))
            AppTonalButton(onClick = historial::subirTodas, enabled = ui.contLocal > 0 && !ui.subidaManualEnCurso, text = "Subir todas")
            AppTonalButton(onClick = historial::subirAhora, enabled = !ui.subidaManualEnCurso, text = "Subir ahora")
            AppTonalButton(onClick = historial::refrescarNube, enabled = !ui.actualizandoNube, text = "Actualizar")
        }
        if (ui.isLoading) Box(Modifier.fillMaxWidth(), Alignment.Center) { AppCircularProgressIndicator() }
        if (ui.sinApertura) AppText("Sin turno activo", color = cs.onSurfaceVariant)
        Row(Modifier.weight(1f).fillMaxWidth(), Arrangement.spacedBy(Dimens.spaceLarge)) {
            LazyColumn(Modifier.weight(1f).fillMaxSize()) {
                items(ui.documentosFiltrados, key = { it.uuidSync + "_" + (it.idServidor ?: it.localId) }) { doc ->
                    Row(Modifier.fillMaxWidth().clickable { historial.seleccionarVenta(doc) }.padding(vertical = 8.dp), Arrangement.spacedBy(Dimens.spaceMedium)) {
                        val sel = ui.ventaSeleccionada?.uuidSync == doc.uuidSync
                        AppText(doc.numeroDocumento ?: "#${doc.numeroInterno ?: doc.localId}", Modifier.weight(1f), fontWeight = if (sel) FontWeight.Bold else null)
                        AppText(doc.clienteNombre ?: doc.nombreReferencia ?: "Público", Modifier.weight(1.5f), maxLines = 1)
                        AppText(formatoHora.format(Instant.ofEpochMilli(doc.fechaMs).atZone(ZoneId.systemDefault())), Modifier.weight(1f))
                        AppText(doc.estado.name, Modifier.weight(1f), color = if (doc.estado == EstadoDocVenta.ERROR) cs.error else cs.onSurfaceVariant)
                        AppText(montoCentavos(doc.totalCentavos), Modifier.weight(1f))
                    }
                    AppDivider()
                }
            }
            ui.ventaSeleccionada?.let { doc -> DetalleDocumento(doc, ui, historial, Modifier.weight(1f)) }
        }
    }
    ui.pendienteEliminar?.let { doc ->
        AppDialog(onDismissRequest = historial::cancelarEliminarLocal) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("¿Eliminar la venta #${doc.numeroInterno ?: doc.localId}? No se ha enviado al servidor.")
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppTextButton(onClick = historial::cancelarEliminarLocal, text = "Cancelar")
                    AppTonalButton(onClick = historial::confirmarEliminarLocal, enabled = !ui.eliminando, text = "Eliminar")
                }
            }
        }
    }
    ui.compartir?.let { doc ->
        AppDialog(onDismissRequest = historial::cerrarCompartir) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppText("Compartir ${doc.numeroDocumento.orEmpty()}", style = AppTheme.typography.titleMedium)
                doc.archivos.forEach { (formato, archivo) ->
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
                        AppText(formato.name, Modifier.width(80.dp))
                        AppTextButton(onClick = { historial.guardarArchivoCompartir(archivo) }, text = "Guardar")
                        AppTextButton(onClick = { historial.copiarArchivoCompartir(archivo) }, text = "Copiar")
                        AppTextButton(onClick = { historial.mostrarArchivoCompartir(archivo) }, text = "Mostrar")
                    }
                }
                AppTextButton(onClick = historial::cerrarCompartir, text = "Cerrar")
            }
        }
    }
}

@Composable
private fun DetalleDocumento(doc: DocumentoVenta, ui: CajaHistorialUiState, historial: CajaHistorialViewModel, modifier: Modifier) {
    val cs = AppTheme.colorScheme
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppText(doc.numeroDocumento ?: "Venta #${doc.numeroInterno ?: doc.localId}", Modifier.weight(1f), style = AppTheme.typography.titleMedium)
            AppTextButton(onClick = historial::cerrarDetalle, text = "Cerrar")
        }
        doc.errorMensaje?.let { AppText(it, color = cs.error) }
        if (ui.cargandoLineasNube) AppCircularProgressIndicator()
        if (ui.errorLineasNube) AppTextButton(onClick = historial::reintentarLineasNube, text = "Reintentar detalle")
        ui.lineasDetalle.forEach { l ->
            Row { AppText("${l.cantidad} × ${l.nombre}", Modifier.weight(1f)); AppText(montoCentavos(l.subtotalCentavos)) }
        }
        AppText("Total: ${montoCentavos(doc.totalCentavos)}", fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppTonalButton(onClick = historial::imprimir, enabled = ui.impresion !is EstadoImpresion.Imprimiendo, text = "Reimprimir")
            AppTonalButton(onClick = historial::compartir, enabled = !ui.generandoCompartir, text = "Compartir")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            val local = doc.idServidor == null
            if (doc.estado in setOf(EstadoDocVenta.PENDIENTE, EstadoDocVenta.ERROR)) AppTextButton(onClick = { historial.subirVenta(doc) }, text = "Subir")
            if (local && doc.estado != EstadoDocVenta.ENVIANDO) AppTextButton(onClick = { historial.revertirParaEditar(doc) }, text = "Editar")
            if (local && doc.estado != EstadoDocVenta.ENVIANDO) AppTextButton(onClick = { historial.pedirEliminarLocal(doc) }, text = "Eliminar")
            if (doc.estado == EstadoDocVenta.SIN_TURNO && ui.puedeAdoptarEnTurno) AppTextButton(onClick = { historial.adoptarEnTurno(doc) }, text = "Pasar a este turno")
        }
        (ui.impresion as? EstadoImpresion.Error)?.let { AppText(it.mensaje, color = cs.error) }
        ui.errorCompartir?.let { AppText(it, color = cs.error) }
        (ui.avisoEnviado ?: ui.avisoCompartir?.second)?.let { AppText(it, color = cs.onSurfaceVariant) }
    }
}
