package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.preferences.TAMANOS_PAGINA
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ClienteSugerenciaUiModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import kotlin.Pair
import kotlinx.datetime.LocalDate

internal data class CotizacionesTexts(
    val subtitulo: String,
    val placeholderBusqueda: String,
    val estadoActual: String,
    val cliente: String,
    val sinCliente: String,
    val itemsEnCotizacion: String,
    val total: String,
    val convertir: String,
    val eliminar: String,
    val imprimir: String,
    val verDetalle: String,
    val cliquearMas: String,
    val registrarPagoParcial: String,
    val tituloConvertir: String,
    val convertirDestinoVenta: String,
    val convertirDestinoCaja: String,
    val convertirAclaracionVenta: String,
    val convertirAclaracionCaja: String,
    val cancelar: String,
    val tituloConfirmarEliminar: String,
    val mensajeConfirmarEliminar: String
)

/**
 * CotizacionesContent receives only state and this object, never a view model.
 */
internal data class CotizacionesActions(
    val onBusquedaChange: (String) -> Unit,
    val limpiarBusqueda: () -> Unit,
    val onEstadoChange: (EstadoCotizacion?) -> Unit,
    val abrirFiltro: () -> Unit,
    val cerrarFiltro: () -> Unit,
    val onFiltroDraftChange: (CotizacionFiltroDraft) -> Unit,
    val aplicarFiltro: () -> Unit,
    val limpiarFiltros: () -> Unit,
    val quitarFiltro: (CotizacionFiltroCampo) -> Unit,
    val onClienteFiltroQueryChange: (String) -> Unit,
    val elegirClienteFiltro: (ClienteSugerenciaUiModel) -> Unit,
    val cargarPagina: (Int) -> Unit,
    val cambiarPageSize: (Int) -> Unit,
    val refresh: () -> Unit,
    val abrirCotizacion: (CotizacionResumenResponse) -> Unit,
    val cerrarCotizacion: () -> Unit,
    val refrescarCotizacion: () -> Unit,
    val onExportar: (ExportFormato) -> Unit,
    val cerrarAvisoExportacion: () -> Unit
)

@Composable
fun CotizacionesScreen(
    viewModel: CotizacionesViewModel,
    detalle: CotizacionDetalleViewModel,
    guardarArchivo: suspend (ArchivoCotizaciones) -> Boolean,
    irACaja: ((Long) -> Unit)? = null,
    clienteId: Long? = null
) {
    val ui by viewModel.uiState.collectAsState()
    // Keyed on both view models so the callbacks never point at stale instances, while staying
    // stable across recompositions.
    val actions = remember(viewModel, detalle) {
        CotizacionesActions(
            onBusquedaChange = viewModel::updateBusqueda,
            limpiarBusqueda = viewModel::limpiarBusqueda,
            onEstadoChange = viewModel::cambiarEstado,
            abrirFiltro = viewModel::abrirFiltro,
            cerrarFiltro = viewModel::cerrarFiltro,
            onFiltroDraftChange = viewModel::updateFiltroDraft,
            aplicarFiltro = viewModel::aplicarFiltro,
            limpiarFiltros = viewModel::limpiarFiltros,
            quitarFiltro = viewModel::quitarFiltro,
            onClienteFiltroQueryChange = viewModel::buscarClienteFiltro,
            elegirClienteFiltro = viewModel::elegirClienteFiltro,
            cargarPagina = viewModel::cargarPagina,
            cambiarPageSize = viewModel::cambiarPageSize,
            refresh = viewModel::refresh,
            abrirCotizacion = { detalle.abrir(it) },
            cerrarCotizacion = { viewModel.cerrarDetalle(); detalle.cerrar() },
            refrescarCotizacion = detalle::refresh,
            onExportar = viewModel::exportar,
            cerrarAvisoExportacion = viewModel::cerrarAvisoExportacion
        )
    }

    CotizacionesContent(
        ui, actions, viewModel.puedeExportar,
        panelLateral = { modifier -> CotizacionesPanelCliente(detalle, actions, irACaja, modifier) }
    )

    DialogResponseBackend(viewModel.dialogState, viewModel::cerrarDialogo)

    // Reruns whenever clienteId changes. ui is read at launch, so clienteFijoId is still the
    // previous client when compared.
    LaunchedEffect(viewModel, clienteId) {
        if (clienteId != null) {
            // Switching to a different fixed client closes the quote currently open.
            if (ui.clienteFijoId != null && ui.clienteFijoId != clienteId) actions.cerrarCotizacion()
            // The old quote is closed before the new client is fixed, so it never shows under the
            // new client.
            viewModel.fijarCliente(clienteId)
        } else {
            // Without a fixed client, the list loads only if it is not already loaded.
            viewModel.cargarSiEsNecesario()
        }
        // Runs in both branches, after the list has been set up.
        detalle.verificarTurno()
    }

    // Dismisses any open backend dialog when the screen leaves composition or the view model
    // changes.
    DisposableEffect(viewModel) {
        onDispose { viewModel.cerrarDialogo() }
    }

    // Live list changes are passed to the detail panel, filtered by client.
    LaunchedEffect(viewModel, detalle) {
        viewModel.cambiosCotizacion.collect { cambio ->
            when (cambio) {
                is CotizacionCambio.Actualizada -> detalle.refrescarSiEsDelCliente(cambio.clienteId)
                is CotizacionCambio.Eliminada -> detalle.quitarDelPanelSiDelCliente(cambio.clienteId, cambio.id)
            }
        }
    }

    // The reverse direction: detail events update the list, and a changed quote triggers a full
    // refresh.
    LaunchedEffect(viewModel, detalle) {
        detalle.evento.collect { evento ->
            when (evento) {
                is CotizacionCerrada -> viewModel.notificarCerrado()
                is CotizacionCambiada -> viewModel.refresh()
            }
        }
    }

    // rememberUpdatedState lets the long-running collector below call the latest guardarArchivo
    // without restarting the collection when the caller passes a new lambda.
    val guardarDelegate = rememberUpdatedState(guardarArchivo)
    LaunchedEffect(viewModel) {
        // Each file is saved before the next one is taken, because guardarArchivo suspends, and
        // the outcome is reported back so the view model can tell the user whether the save
        // worked.
        viewModel.archivoExportado.collect { archivo ->
            val guardado = guardarDelegate.value(archivo)
            viewModel.marcarGuardadoArchivo(guardado)
        }
    }
}

@Composable
internal fun CotizacionesContent(
    ui: CotizacionesUiState,
    actions: CotizacionesActions,
    puedeExportar: Boolean,
    exportDisponible: Boolean = true,
    panelLateral: @Composable (Modifier) -> Unit
) {
    AdaptiveListLayout(
        panelWeight = 0.38f,
        spacing = 18.dp,
        duoMinWidth = 820.dp,
        panelModifier = Modifier.fillMaxHeight(),
        header = {
            CotizacionesPageHeader(ui, actions, puedeExportar, exportDisponible)
        },
        modifier = Modifier.fillMaxSize(),
        panel = panelLateral
    ) {
        CotizacionesList(ui, actions)
    }
}

