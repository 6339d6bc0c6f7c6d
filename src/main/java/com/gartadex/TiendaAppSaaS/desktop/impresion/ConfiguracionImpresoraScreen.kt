/*
 * Provides the desktop printer-settings screen and the mappers it relies on. The extension
 * functions turn stored printers, stored label printers and the remote ticket configuration into
 * UI models, and derive a concrete connection from the wizard state. The composable reads the view
 * model's state flow, bundles each view model method into one actions object, and hands state and
 * actions to the shared content composable.
 */
package com.gartadex.TiendaAppSaaS.desktop.impresion

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.AsistenteImpresoraState
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ConfiguracionImpresoraActions
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ConfiguracionImpresoraContent
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.EtiquetadoraUi
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ImpresoraUi
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ModoConexion
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.ResumenConfigTicket
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.TipoConexionImpresora
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse

import java.time.format.DateTimeFormatter

const val RUTA_IMPRESORA_TERMICA = "configuracion/impresora-termica"
/**
 * The pattern gives a two-digit day and month, a four-digit year and 24-hour time with minutes.
 */
internal val FORMATO_FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")

/** Conexión que indica la selección actual del asistente; null si la selección está incompleta. */
internal fun AsistenteImpresoraState.conexionElegida(mostrarArchivo: Boolean): ConexionImpresora? =
    when (modo) {
        // Windows mode needs a queue picked from the system list; with no selection the result is
        // null.
        ModoConexion.WINDOWS -> seleccionSistema?.let { ConexionImpresora.ColaWindows(it) }
        ModoConexion.RED -> {
            // The host is trimmed first, so an empty or whitespace-only entry counts as missing.
            val h = host.trim().takeIf { it.isNotEmpty() }
            // The port must parse as an integer between 1 and 65535: "9100" gives 9100, while "0",
            // "70000" or "abc" give null.
            val p = puerto.toIntOrNull()?.takeIf { it in 1..65535 }
            // A network connection is built only when both host and port are valid; otherwise the
            // selection is incomplete.
            if (h != null && p != null) ConexionImpresora.Red(h, p) else null
        }
        // File mode is only accepted when the caller passes mostrarArchivo as true; otherwise it
        // is reported as incomplete.
        ModoConexion.ARCHIVO -> if (mostrarArchivo) ConexionImpresora.Archivo else null
    }

/**
 * Any tipo other than "RED" or "ARCHIVO", including an unknown value, maps to the system type. A
 * missing host or queue is shown as empty text, so a network printer without a host reads "Red
 * :9100".
 */
internal fun ImpresoraGuardada.toUi() = ImpresoraUi(
    id = id,
    nombre = nombre,
    tipo = when (tipo) {
        "RED" -> TipoConexionImpresora.RED
        "ARCHIVO" -> TipoConexionImpresora.ARCHIVO
        else -> TipoConexionImpresora.SISTEMA
    },
    detalleConexion = when (tipo) {
        "RED" -> "Red ${host ?: ""}:$puerto"
        "ARCHIVO" -> "Archivo (depuración)"
        else -> "${SistemaImpresion.etiquetaCola}: ${cola ?: ""}"
    },
    marca = marcaImpresora,
    rol = rolImpresora,
    activa = activa
)

/**
 * Copies each stored label field one to one into the UI model.
 */
internal fun EtiquetadoraGuardada.toUi() = EtiquetadoraUi(
    nombre = nombre,
    cola = cola,
    anchoMm = anchoMm,
    altoMm = altoMm,
    orientacion = orientacionEtiqueta,
    desfaseXmm = desfaseXmm,
    desfaseYmm = desfaseYmm
)

/**
 * Only "MM_58" shows as 58 mm; any other paper value shows 80 mm. An unrecognised line format
 * falls back to "Compacto". A null, zero or negative copy count becomes 1 (for example -2 becomes
 * 1, while 3 stays 3). A null internal-copy flag counts as false.
 */
internal fun ConfiguracionTicketResponse.toResumen() = ResumenConfigTicket(
    titulo = tituloTicket,
    anchoPapel = if (anchoPapel == "MM_58") "58 mm" else "80 mm",
    formato = when (formatoLineaItem) {
        "DETALLADO" -> "Detallado"
        "EXTENDIDO" -> "Extendido"
        else -> "Compacto"
    },
    copias = (numeroCopias ?: 1).coerceAtLeast(1),
    copiaInterna = imprimirCopiaInterna == true,
    logo = mostrarLogotipo,
    voucherEntrega = imprimirResumenEntrega,
    codigoEnPie = mostrarQrEnPie
)

@Composable
fun ConfiguracionImpresoraScreen(
    viewModel: ConfiguracionImpresoraViewModel
) {
    // Each new value emitted by uiState triggers a recomposition with the updated state.
    val state by viewModel.uiState.collectAsState()
    // Keying remember on the view model rebuilds the actions only when a different view model is
    // passed. Across recompositions the same instance is reused, so the content composable always
    // receives a stable reference.
    val actions = remember(viewModel) {
        ConfiguracionImpresoraActions(
            onAgregar = viewModel::agregar,
            onActivar = viewModel::activar,
            onPedirEliminar = viewModel::pedirEliminar,
            onConfirmarEliminar = viewModel::confirmarEliminar,
            onCancelarEliminar = viewModel::cancelarEliminar,
            onProbar = viewModel::probar,
            onAbrirCajon = viewModel::abrirCajon,
            onCerrarAviso = viewModel::cerrarAviso,
            onCerrarAsistente = viewModel::cerrarAsistente,
            onSetModo = viewModel::setModo,
            onSiguiente = viewModel::siguiente,
            onAtras = viewModel::atras,
            onActualizarLista = viewModel::actualizarLista,
            onSeleccionarSistema = viewModel::seleccionarSistema,
            onSetHost = viewModel::setHost,
            onSetPuerto = viewModel::setPuerto,
            onBuscarRed = viewModel::buscarRed,
            onDetenerBusqueda = viewModel::detenerBusqueda,
            onElegirEncontrada = viewModel::elegirEncontrada,
            onSetMarca = viewModel::setMarca,
            onSetNombre = viewModel::setNombre,
            onProbarEnAsistente = viewModel::probarEnAsistente,
            onGuardarAsistente = viewModel::guardarAsistente,
            onAbrirCarpetaArchivo = viewModel::abrirCarpetaArchivo,
            onSincronizarTicket = viewModel::sincronizarConfig,
            onProbarTicket = viewModel::probarTicket,
            onCerrarAvisoTicket = viewModel::cerrarAvisoTicket,
            onActualizarVistaPrevia = viewModel::actualizarVistaPrevia,
            onSetVistaPreviaGenerica = viewModel::setVistaPreviaGenerica,
            onSetModoVistaPrevia = viewModel::setDetalle,
            onAgregarEtiquetadora = viewModel::agregarEtiquetadora,
            onCerrarAsistenteEtiquetadora = viewModel::cerrarAsistenteEtiquetadora,
            onActualizarListaEtiquetadora = viewModel::actualizarListaEtiquetadora,
            onSeleccionarEtiquetadora = viewModel::seleccionarEtiquetadora,
            onSetNombreEtiquetadora = viewModel::setNombreEtiquetadora,
            onGuardarEtiquetadora = viewModel::guardarEtiquetadora,
            onPedirEliminarEtiquetadora = viewModel::pedirEliminarEtiquetadora,
            onConfirmarEliminarEtiquetadora = viewModel::confirmarEliminarEtiquetadora,
            onCancelarEliminarEtiquetadora = viewModel::cancelarEliminarEtiquetadora,
            onUpdateEtiqueta = viewModel::updateEtiqueta,
            onGuardarEtiqueta = viewModel::guardarEtiqueta,
            onImprimirPruebaEtiqueta = viewModel::imprimirPruebaEtiqueta,
            onCerrarAvisoEtiqueta = viewModel::cerrarAvisoEtiqueta
        )
    }
    // All UI rendering is delegated to the shared content composable; user events flow back only
    // through the actions object.
    ConfiguracionImpresoraContent(state, actions)
}
