package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.PermisoDenegadoDialog

/**
 * Grants every permission.
 */
internal val permisosPreview = PropiedadFilaPermisos(
    puedeEditar = true,
    puedeEliminarFisico = true,
)

@Composable
fun PropiedadesScreen(
    viewModel: PropiedadProductoViewModel
) {
    // Reading .value below subscribes this composable, so every state emission recomposes the
    // screen and all dialogs.
    val uiState = viewModel.uiState.collectAsState()
    // Not remembered, so the flags are read again from the view model on every recomposition.
    val permisos = PropiedadFilaPermisos(
        puedeEditar = viewModel.puedeGestionar,
        puedeEliminarFisico = viewModel.puedeEliminarFisico,
    )

    // Actions are rebuilt only when the view model instance changes
    val actions = remember(viewModel) {
        PropiedadesActions(
            onBusquedaChange = viewModel::updateBusqueda,
            onLimpiarBusqueda = viewModel::limpiarBusqueda,
            onFiltroTipoSelected = viewModel::setFiltroTipo,
            onRefresh = viewModel::refresh,
            onRetryPanel = viewModel::refreshPanel,
            onCrearClick = viewModel::abrirCrear,
            onDetalleClick = viewModel::abrirDetalle,
            onEditarClick = viewModel::abrirEditar,
            onDesactivarClick = viewModel::desactivar,
            onReactivarClick = viewModel::reactivar,
            onEliminarFisicoClick = viewModel::pedirEliminarFisico,
            onBack = viewModel::atras
        )
    }

    PropiedadesContent(
        uiState.value,
        actions,
        permisos
    ) { modifier ->
        PropiedadPanel(
            viewModel = viewModel,
            state = uiState.value,
            permisos = permisos,
            modifier = modifier
        )
    }

    // Copied to a local so the null check smart-casts; re-reading uiState.value would not.
    val confirmarEliminarFisico = uiState.value.confirmarEliminarFisico
    if (confirmarEliminarFisico != null) {
        EliminarFisicoDialog(
            nombre = confirmarEliminarFisico.nombre,
            enviando = uiState.value.eliminandoFisico,
            error = uiState.value.eliminarFisicoError,
            onConfirmar = viewModel::confirmarEliminarFisico,
            onDismiss = viewModel::cerrarEliminarFisico
        )
    }

    val enUso = uiState.value.enUso
    if (enUso != null) {
        PropiedadEnUsoDialog(
            enUso = enUso,
            onDismiss = viewModel::cerrarEnUso
        )
    }

    // Always composed; the flag alone decides visibility.
    PermisoDenegadoDialog(
        visible = uiState.value.mostrarPermisoDenegado,
        onDismiss = viewModel::cerrarPermisoDenegado
    )

    DialogResponseBackend(
        dialogState = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo
    )

    // Keyed on the view model, so this runs once per view model instance and not on recomposition;
    // the first frame draws whatever initial state the view model already holds.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }
}
