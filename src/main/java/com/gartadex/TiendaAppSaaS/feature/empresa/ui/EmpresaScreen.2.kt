package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaDetalle
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

/**
 * Pantalla de Empresa. Carga los datos al entrar, reúne los estados de los módulos de
 * configuración (inventario, ventas y ticket) y maneja los atajos ESC y F5.
 */
@Composable
fun EmpresaScreen(
    viewModel: EmpresaViewModel,
    modulos: EmpresaModulos = EmpresaModulos(),
) {
    val inventario = modulos.inventario
    val ventas = modulos.ventas
    val ticket = modulos.ticket
    val miPlan = modulos.miPlan
    val nivelInventario = viewModel.nivelInventario.collectAsState()
    // A module left null gives a null state here, which the edit checks below treat as not
    // editing.
    val inventarioState = inventario?.uiState?.collectAsState()?.value
    val ventasState = ventas?.uiState?.collectAsState()?.value
    val ticketState = ticket?.uiState?.collectAsState()?.value
    // Kept as State and read through value inside the key handler, so each press checks the
    // current detalle.
    val uiState = viewModel.uiState.collectAsState()

    // Carga los datos de Empresa al entrar, si hace falta.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }

    // Al salir Empresa de la composición se limpia el estado de la sesión cargada.
    DisposableEffect(viewModel) {
        onDispose {
            viewModel.tryClearLoadedSession()
        }
    }
    val cs = AppTheme.colorScheme

    // onPreviewKeyEvent sees keys before focused children, so these shortcuts take priority over
    // text fields; returning false lets the key continue to them.
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                val esEscape = event.key == Key.Escape
                // ESC con edición de config activa cancela la edición en vez de salir.
                val enEdicion = uiState.value.detalle == EmpresaDetalle.CONFIG_INVENTARIO &&
                    inventarioState?.editando == true
                val enEdicionVentas = uiState.value.detalle == EmpresaDetalle.CONFIG_VENTAS &&
                    ventasState?.editando == true
                val enEdicionTicket = uiState.value.detalle == EmpresaDetalle.CONFIG_TICKET &&
                    ticketState?.editando == true
                // Order matters: the edit-cancel branches come before the back branch, so ESC
                // during editing only cancels and stays on the same detail.
                when {
                    esEscape && enEdicion -> { inventario?.cancelarEdicion(); true }
                    esEscape && enEdicionVentas -> { ventas?.cancelarEdicion(); true }
                    esEscape && enEdicionTicket -> { ticket?.cancelarEdicion(); true }
                    // With an image pending framing, no branch matches and false is returned, so
                    // ESC reaches the content instead of leaving.
                    esEscape && uiState.value.detalle != EmpresaDetalle.INFO &&
                        uiState.value.imagenPorEncuadrar == null -> {
                        // Fuera del índice y sin imagen por encuadrar, ESC vuelve atrás.
                        viewModel.volver(); true
                    }
                    // F5 solo recarga el perfil en el índice de Empresa.
                    event.key == Key.F5 && uiState.value.detalle == EmpresaDetalle.INFO -> {
                        viewModel.cargarPerfil(); true
                    }
                    else -> false
                }
            },
        color = cs.background,
    ) {
        EmpresaContent(
            viewModel, uiState, miPlan, inventario, ventas, ticket, modulos,
            nivelInventario, inventarioState, ventasState, ticketState,
        )
    }
}
