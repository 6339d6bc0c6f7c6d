/*
 * Renders the cash register's Historial tab. CajaHistorialSection collects the view model's
 * uiState, builds a remembered CajaHistorialAcciones from it, and passes both to
 * CajaHistorialContent. That content draws filter chips with counts, a search field, upload and
 * refresh buttons, and the list of sale documents. When a document is selected, DetalleDocumento
 * appears beside the list. Content and detail only read CajaHistorialUiState and report taps
 * through the acciones callbacks. Two dialogs sit on top: the share dialog, shown while compartir
 * is non-null and calling the view model directly, and the delete confirmation, shown while
 * pendienteEliminar is non-null.
 */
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
import androidx.compose.runtime.remember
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

// Lo que no existe en ninguna parte: la pestaña Historial de la caja (sus botones son los de
// CajaHistorialContentComposables y sus acciones las de CajaHistorialAcciones) y el chip de filtro con su conteo.

@Composable
internal fun ChipFiltro(label: String, conteo: Int, seleccionado: Boolean, onClick: () -> Unit) {
    // The count is appended in parentheses, so label "Local" with conteo 3 shows "Local (3)".
    // Whether the chip looks selected is decided entirely by the caller.
    AppFilterChip(selected = seleccionado, onClick = onClick, label = { AppText("$label ($conteo)") })
}

/**
 * Day/month with 24-hour time and no year; each document's fechaMs is converted to the state's
 * time zone before this format is applied.
 */
private val formatoHora = DateTimeFormatter.ofPattern("dd/MM HH:mm")

/**
 * Amounts are integer cents: 123_456 becomes 1234.56 and prints as "Q 1,234.56" in an English
 * default locale, because format uses the default locale's grouping and decimal separators. A null
 * amount prints as an em dash.
 */
private fun montoCentavos(c: Long?): String = c?.let { "Q %,.2f".format(it / 100.0) } ?: "—"

/** Documentos de ejemplo de la vista previa del historial: uno subido y uno pendiente. */
internal val docsPreview = listOf(
    DocumentoVenta(1, "a-1", 1, "V-000001", "Ana Ruiz", totalCentavos = 2_000L, tipoVenta = "DIRECTA",
        fechaMs = 0L, estado = EstadoDocVenta.SINCRONIZADO, idServidor = 10),
    DocumentoVenta(2, "a-2", 2, null, null, totalCentavos = 1_500L, tipoVenta = "DIRECTA",
        fechaMs = 0L, estado = EstadoDocVenta.PENDIENTE),
)

// Pestaña Historial: el estado del view model y sus acciones; el diálogo de compartir usa el view model.
@Composable
fun CajaHistorialSection(historial: CajaHistorialViewModel, modifier: Modifier = Modifier) {
    // collectAsState recomposes the section on every uiState emission.
    val ui by historial.uiState.collectAsState()
    // Keyed on the view model, so the actions bundle is rebuilt only when a different view model
    // is passed, not on each recomposition.
    val acciones = remember(historial) { CajaHistorialAcciones.de(historial) }
    CajaHistorialContent(state = ui, acciones = acciones, modifier = modifier)
    // Both ways out of this dialog, dismissal and the Cerrar button, call cerrarCompartir.
    ui.compartir?.let { doc ->
        AppDialog(onDismissRequest = historial::cerrarCompartir) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // A null numeroDocumento leaves the title as just "Compartir ".
                AppText("Compartir ${doc.numeroDocumento.orEmpty()}", style = AppTheme.typography.titleMedium)
                // One row per generated file, destructured into its format and file. Each row's
                // save, copy and show buttons act on that row's file only.
                doc.archivos.forEach { (formato, archivo) ->
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
                        // The fixed width keeps the buttons of every row aligned, whatever the
                        // length of the format name.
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

// Documentos de venta del turno, filtros, búsqueda y acciones sobre el seleccionado.
@Composable
fun CajaHistorialContent(state: CajaHistorialUiState, acciones: CajaHistorialAcciones, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme
    Column(modifier.fillMaxSize().padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(Dimens.spaceSmall), Alignment.CenterVertically) {
            listOf(FiltroHistorial.TODOS to state.contTodos, FiltroHistorial.LOCAL to state.contLocal, FiltroHistorial.NUBE to state.contNube,
                FiltroHistorial.ERRORES to state.contErrores, FiltroHistorial.HUERFANAS to state.huerfanasVisibles.size).forEach { (f, n) ->
                ChipFiltro(f.name.lowercase().replaceFirstChar { it.uppercase() }, n, state.filtroEfectivo == f) { acciones.onFiltro(f) }
            }
            // Weight 1f lets the search field take whatever width the chips and buttons leave.
            AppTextField(value = state.busqueda, onValueChange = acciones.onBuscar, placeholder = "Buscar…", modifier = Modifier.weight(1f),
                leadingIcon = CajaHistorialContentComposables.iconoBuscar)
            // Subir todas needs at least one local document and no manual upload running. Subir
            // ahora only needs no manual upload running.
            AppTonalButton(onClick = acciones.onSubirTodas, enabled = state.contLocal > 0 && !state.subidaManualEnCurso, text = "Subir todas")
            AppTonalButton(onClick = acciones.onSubirAhora, enabled = !state.subidaManualEnCurso, text = "Subir ahora")
            // Actualizar is disabled while a cloud refresh is in progress.
            AppTonalButton(onClick = acciones.onRefrescarNube, enabled = !state.actualizandoNube, text = "Actualizar")
        }
        // The loading and no-turno checks are independent, so both can show at once, and the list
        // below still renders.
        if (state.isLoading) Box(Modifier.fillMaxWidth(), Alignment.Center) { AppCircularProgressIndicator() }
        if (state.sinApertura) AppText("Sin turno activo", color = cs.onSurfaceVariant)
        // weight(1f) makes the list and detail row fill the column height left after the toolbar.
        Row(Modifier.weight(1f).fillMaxWidth(), Arrangement.spacedBy(Dimens.spaceLarge)) {
            LazyColumn(Modifier.weight(1f).fillMaxSize()) {
                // The key joins uuidSync with the server id, or with localId when there is none.
                // For example, uuid "x" with idServidor 10 gives "x_10", and with only localId 2
                // gives "x_2". LazyColumn requires these keys to be unique across the list.
                items(state.documentosFiltrados, key = { it.uuidSync + "_" + (it.idServidor ?: it.localId) }) { doc ->
                    Row(Modifier.fillMaxWidth().clickable { acciones.onSeleccion(doc) }.padding(vertical = 8.dp), Arrangement.spacedBy(Dimens.spaceMedium)) {
                        // The row is bold when its uuidSync matches the selected document's,
                        // compared by that field alone.
                        val sel = state.ventaSeleccionada?.uuidSync == doc.uuidSync
                        // Falls back from numeroDocumento to "#" plus numeroInterno, then to "#"
                        // plus localId.
                        AppText(doc.numeroDocumento ?: "#${doc.numeroInterno ?: doc.localId}", Modifier.weight(1f), fontWeight = if (sel) FontWeight.Bold else null)
                        // Client name first, then nombreReferencia, then "Público".
                        AppText(doc.clienteNombre ?: doc.nombreReferencia ?: "Público", Modifier.weight(1.5f), maxLines = 1)
                        // zonaHoraria must be a valid zone id; ZoneId.of throws for any other
                        // text.
                        AppText(formatoHora.format(Instant.ofEpochMilli(doc.fechaMs).atZone(ZoneId.of(state.zonaHoraria))), Modifier.weight(1f))
                        // Only ERROR documents get the error color; every other estado is muted.
                        AppText(doc.estado.name, Modifier.weight(1f), color = if (doc.estado == EstadoDocVenta.ERROR) cs.error else cs.onSurfaceVariant)
                        AppText(montoCentavos(doc.totalCentavos), Modifier.weight(1f))
                    }
                    AppDivider()
                }
            }
            // The detail pane appears only when a document is selected. Both children have weight
            // 1f, so it then takes half the row width.
            state.ventaSeleccionada?.let { doc -> DetalleDocumento(doc, state, acciones, Modifier.weight(1f)) }
        }
    }
    // Eliminar is disabled while eliminando is set, so a second confirmation cannot be sent during
    // the delete.
    state.pendienteEliminar?.let { doc ->
        AppDialog(onDismissRequest = acciones.onCancelarEliminar) {
            Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // The wording assumes a document with no server id, which matches DetalleDocumento
                // offering delete only for local documents.
                AppText("¿Eliminar la venta #${doc.numeroInterno ?: doc.localId}? No se ha enviado al servidor.")
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    AppTextButton(onClick = acciones.onCancelarEliminar, content = CajaHistorialContentComposables.botonCancelar)
                    AppTonalButton(onClick = acciones.onConfirmarEliminar, enabled = !state.eliminando, text = "Eliminar")
                }
            }
        }
    }
}

/**
 * Detail pane for the selected document. It shows a header with close, the document's error
 * message, the cloud line-loading state, line items and total, then action buttons gated by estado
 * and by whether the document has a server id.
 */
@Composable
private fun DetalleDocumento(doc: DocumentoVenta, ui: CajaHistorialUiState, acciones: CajaHistorialAcciones, modifier: Modifier) {
    val cs = AppTheme.colorScheme
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Header falls back to "Venta #" plus numeroInterno, then to localId.
            AppText(doc.numeroDocumento ?: "Venta #${doc.numeroInterno ?: doc.localId}", Modifier.weight(1f), style = AppTheme.typography.titleMedium)
            AppTextButton(onClick = acciones.onCerrarDetalle, text = "Cerrar")
        }
        doc.errorMensaje?.let { AppText(it, color = cs.error) }
        // The spinner and the retry button depend on separate flags, and the lines below render
        // either way.
        if (ui.cargandoLineasNube) AppCircularProgressIndicator()
        if (ui.errorLineasNube) AppTextButton(onClick = acciones.onReintentarNube, content = CajaHistorialContentComposables.botonReintentar)
        // Each line prints quantity × name and its cent subtotal through montoCentavos.
        ui.lineasDetalle.forEach { l ->
            Row { AppText("${l.cantidad} × ${l.nombre}", Modifier.weight(1f)); AppText(montoCentavos(l.subtotalCentavos)) }
        }
        AppText("Total: ${montoCentavos(doc.totalCentavos)}", fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            // onImprimir and onCompartir are nullable, so a null action hides its button rather
            // than disabling it. Printing is disabled only while EstadoImpresion is Imprimiendo.
            acciones.onImprimir?.let {
                AppTonalButton(onClick = it, enabled = ui.impresion !is EstadoImpresion.Imprimiendo, content = CajaHistorialContentComposables.botonImprimir)
            }
            acciones.onCompartir?.let { AppTonalButton(onClick = it, enabled = !ui.generandoCompartir, text = "Compartir") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            // A document counts as local when it has no idServidor.
            val local = doc.idServidor == null
            // Upload is offered only for PENDIENTE or ERROR documents.
            if (doc.estado in setOf(EstadoDocVenta.PENDIENTE, EstadoDocVenta.ERROR)) {
                AppTextButton(onClick = { acciones.onSubirVenta(doc) }, content = CajaHistorialContentComposables.botonSubirServidor)
            }
            // Edit and delete need a local document that is not ENVIANDO. For example, a PENDIENTE
            // document without a server id shows upload, edit and delete together.
            if (local && doc.estado != EstadoDocVenta.ENVIANDO) {
                AppTextButton(onClick = { acciones.onEditar(doc) }, content = CajaHistorialContentComposables.botonEditarVenta)
                AppTextButton(onClick = { acciones.onPedirEliminar(doc) }, content = CajaHistorialContentComposables.botonInvalidarVenta)
            }
            // Moving a document to the current turno requires estado SIN_TURNO and the state's
            // puedeAdoptarEnTurno flag.
            if (doc.estado == EstadoDocVenta.SIN_TURNO && ui.puedeAdoptarEnTurno) AppTextButton(onClick = { acciones.onAdoptar(doc) }, text = "Pasar a este turno")
        }
        (ui.impresion as? EstadoImpresion.Error)?.let { AppText(it.mensaje, color = cs.error) }
        // Print and share errors show separately. The notice below shows avisoEnviado, or the
        // second element of avisoCompartir when avisoEnviado is null.
        ui.errorCompartir?.let { AppText(it, color = cs.error) }
        (ui.avisoEnviado ?: ui.avisoCompartir?.second)?.let { AppText(it, color = cs.onSurfaceVariant) }
    }
}
