package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

@Composable
private fun Centro(
    data: ProductoDetailCompleteFull,
    state: ProductoUiState,
    nivel: NivelInventario,
    permisos: PermisosDetalleProducto,
    callbacks: ProductoDetalleCallbacks,
    conFicha: Boolean,
    modifier: Modifier,
) {
    val p = data.producto
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // The section error appears above the content, which stays visible with the last loaded
        // data.
        state.detalleError?.let {
            ErrorSeccionView(it, callbacks.onRecargar, state.isDetalleLoading)
        }

        // Ficha del producto; la gestión de fotos solo se ofrece con permiso.
        if (conFicha) {
            FichaProducto(
                data = data,
                state = state,
                mediaGrande = true,
                onGestionarFotos = if (permisos.editarFotos) callbacks.fotos else null,
            )
        }

        // Aviso de venta bloqueada
        if (p.ventaBloqueada) {
            VentaBloqueadaCard(
                motivo = p.ventaBloqueadaMotivo,
                editable = permisos.editarProducto,
                onEditar = {
                    callbacks.onAbrirDialogo(DialogoProducto.BLOQUEO_VENTA)
                },
            )
        }

        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // The constraints scope is passed on so the content can lay itself out by the
            // available width.
            CentroContenidoBox(p, this)
        }

        // Nota interna: tarjeta si hay texto; si no, botón para agregarla cuando se puede editar.
        val nota = p.notaInterna?.takeIf { it.isNotBlank() }
        // The same action serves the card's edit button and the add button, so both open the same
        // dialog.
        val editarNota = { callbacks.onAbrirDialogo(DialogoProducto.NOTA_INTERNA) }
        if (nota != null) {
            NotaInternaCard(
                nota = nota,
                onEditar = if (permisos.editarProducto) editarNota else null,
            )
        } else if (permisos.editarProducto) {
            AgregarNotaInternaBoton(onClick = editarNota)
        }

        p.descripcion?.let {
            CampoLectura(valor = it, label = "Descripción", icono = AppIcons.description, modifier = Modifier.fillMaxWidth(), multiLinea = true)
        }

        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // Whether stock is shown depends on the inventory level; editing it is gated
            // separately by permission.
            if (nivel.muestraExistencia) {
                val editarExistencia =
                    if (permisos.editarExistencia) {
                        { callbacks.onAbrirDialogo(DialogoProducto.EXISTENCIA) }
                    } else {
                        null
                    }
                Inventario(producto = p, nivel = nivel, onEditarExistencia = editarExistencia)
            }
            if (permisos.verCostos) {
                val editarCosto =
                    if (permisos.editarProducto) {
                        { callbacks.onAbrirDialogo(DialogoProducto.COSTO_REFERENCIA) }
                    } else {
                        null
                    }
                CostoReferencia(costo = p.precioCosto, onEditar = editarCosto)
            }
        }

        SeccionPresentaciones(
            state = state,
            costoBase = p.precioCosto.takeIf { permisos.verCostos },
            permisos = permisos,
            acciones = callbacks.presentaciones,
        )

        if (permisos.verCostos) HistorialCostos(state, onReintentar = callbacks.onRecargar)
    }
}

// Elige qué se muestra en la tercera columna según el panel pedido, la presentación
// seleccionada y los permisos.
private fun vistaTerceraColumna(
    state: ProductoUiState,
    data: ProductoDetailCompleteFull?,
    permisos: PermisosDetalleProducto,
): VistaTerceraColumna {
    // If no presentation has the selected id, or data is null, the presentation view is skipped
    // and the later branches decide.
    val presentacion = data?.presentaciones?.firstOrNull { it.id == state.presentacionId }
    // Branch order sets priority: photos, then the new-presentation form, then the selected
    // presentation, then performance. A requested panel the user lacks permission or data for
    // falls through to the next branch.
    return when {
        state.panelDetalle == ProductoDetallePanel.FOTOS && data != null && permisos.editarFotos ->
            VistaTerceraColumna.FOTOS
        state.panelDetalle == ProductoDetallePanel.NUEVA_PRESENTACION &&
            state.presentacionForm != null && data != null ->
            VistaTerceraColumna.NUEVA_PRESENTACION
        // An explicit performance request overrides a selected presentation. Performance needs no
        // data, so it can show while data is null.
        presentacion != null && data != null && state.panelDetalle != ProductoDetallePanel.RENDIMIENTO ->
            VistaTerceraColumna.PRESENTACION
        permisos.verRendimiento -> VistaTerceraColumna.RENDIMIENTO
        else -> VistaTerceraColumna.VACIA
    }
}
