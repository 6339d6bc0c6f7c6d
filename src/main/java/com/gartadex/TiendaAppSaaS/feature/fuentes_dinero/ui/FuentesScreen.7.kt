package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

@Composable
private fun FuentesContent(
    state: FuentesUiState,
    actions: FuentesActions,
    permisos: PermisosFuentes,
    panel: @Composable (FuentesUiState) -> Unit = {}
) {
    // A denied permission replaces the whole screen, with no header, list or dialog.
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            iconColor = AppTheme.colorScheme.error,
            titulo = "Acceso restringido",
            descripcion = "No tienes el permiso necesario para ver las fuentes de dinero.",
            modifier = Modifier.fillMaxSize()
        )
        // Return early so nothing below composes without permission.
        return
    }

    // A selected row makes the table compact to leave room for the detail view.
    val abierto = state.selectedId != null

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Header(state = state, actions = actions, permisos = permisos)

        BoxWithConstraints(
            modifier = Modifier.weight(1f).fillMaxWidth()
        ) {
            // The constraints scope is passed along so listadoBox can run as a BoxScope extension.
            FuentesContentBoxBody(abierto, panel, state, actions, permisos, this)
        }
    }
}

@Composable
private fun FuentesContentBoxBody(
    abierto: Boolean,
    panel: @Composable (FuentesUiState) -> Unit,
    state: FuentesUiState,
    actions: FuentesActions,
    permisos: PermisosFuentes,
    boxScope: androidx.compose.foundation.layout.BoxWithConstraintsScope
) {
    // Recomputed only when the list or the query changes, so fuentesFiltradas must depend on
    // nothing else in the state or the rows shown go stale.
    val filtrados = remember(state.fuentes, state.query) { state.fuentesFiltradas }
    when {
        // Branch order matters: loading wins over an error, and an error wins over an empty list.
        state.isLoading -> {
            StateViewContent(
                icon = AppIcons.info, modifier = Modifier.fillMaxSize(),
                titulo = "Cargando fuentes de dinero",
                descripcion = "Obteniendo información de las fuentes por favor espere...",
                isLoading = true,
                iconColor = AppTheme.colorScheme.primary
            )
        }
        state.error != null -> {
            StateViewContent(
                icon = AppIcons.error, modifier = Modifier.fillMaxSize(),
                titulo = "Error al cargar",
                descripcion = state.error,
                iconColor = AppTheme.colorScheme.error,
                textoBotonAccion =  "Reintentar",
                onClickAccion = actions.onCargar
            )
        }
        // Emptiness is checked on the full list, not the filtered one, so a search with no matches
        // still shows the table card with zero rows.
        state.fuentes.isEmpty() -> {
            StateViewContent(
                modifier = Modifier.fillMaxSize(),
                icon = AppIcons.catalog,
                titulo = "No hay fuentes de dinero",
                descripcion = "Aún no se registran fuentes de dinero.",
                iconColor = AppTheme.colorScheme.outline
            )
        }
        else -> {
            FuentesContentBoxElse(
                filtrados,
                state,
                actions,
                permisos,
                abierto,
                boxScope
            )
        }
    }

    // The side panel is drawn only while no row is selected; selecting a row hides it.
    if (!abierto) panel(state)

    // This sits outside the when, so the add dialog stays up during loading or error states.
    if (state.agregarOpen) {
        FuenteAgregarDialog(
            nombre = state.agregarFuente,
            permisos = permisos,
            configurarCuentaMayor = state.configurarCuentaMayor,
            onNombreChange = actions.onAgregarCambiar,
            onConfigurarCuentaMayorChange = actions.onAgregarConfigCambiar,
            saving = state.isSaving,
            onConfirm = {
                actions.onAgregarConfirmar(state.agregarFuente)
            },
            onDismiss = actions.onAgregarCancelar
        )
    }
}

@Composable
private fun headerSearchIcon(cs: ColorScheme) {
    // No content description, so screen readers skip this decorative icon.
    AppIcon(AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
}

@Composable
private fun FuentesContentBoxElse(
    filtrados: List<FuenteDineroComboResponse>,
    state: FuentesUiState,
    actions: FuentesActions,
    permisos: PermisosFuentes,
    abierto: Boolean,
    boxScope: androidx.compose.foundation.layout.BoxWithConstraintsScope
) {
    FuentesCardListado(
        filtradono = boxScope.listadoBox(filtrados, state, abierto, permisos, actions),
        totalFuentes = state.fuentes.size,
        fuentesFiltradasSize = filtrados.size,
        busqueda = state.query,
        modifier = Modifier.fillMaxSize(),
        fillHeight = true
    )
}

@Composable
private fun BoxScope.listadoBox(
    filtrados: List<FuenteDineroComboResponse>,
    state: FuentesUiState,
    compacta: Boolean,
    permisos: PermisosFuentes,
    actions: FuentesActions
){
    FuentesTabla(
        fuentes = filtrados,
        selectedId = state.selectedId,
        compacta = compacta,
        modo = permisos.fila,
        cambiandoEstadoId = state.cambiandoEstadoId,
        onAbrir = remember(actions) { { f: FuenteDineroComboResponse -> actions.abrirFuente(f.id) } },
        onEditar = remember(actions) { { f: FuenteDineroComboResponse -> actions.editarFuente(f.id) } },
        onActivar = remember(actions) { { f: FuenteDineroComboResponse -> actions.activar(f.id) } },
        onDesactivar = remember(actions) { { f: FuenteDineroComboResponse -> actions.desactivar(f.id) } },
        onCrearCaja = remember(actions) { { f: FuenteDineroComboResponse -> actions.crearCajaFisica(f.id) } },
        modifier = Modifier.fillMaxSize()
    )
}
