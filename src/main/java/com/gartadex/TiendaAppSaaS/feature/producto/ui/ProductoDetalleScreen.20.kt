package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// Contenido de la caja del detalle: error o shimmer mientras carga, la ficha
// con el centro, y la tercera columna elegida por vistaTerceraColumna.
@Composable
private fun BoxWithConstraintsScope.productoDetalleContent(
    data: ProductoDetailCompleteFull?,
    state: ProductoUiState,
    callbacks: ProductoDetalleCallbacks,
    nivel: NivelInventario,
    permisos: PermisosDetalleProducto,
    rendimiento: @Composable (ColumnScope.() -> Unit)?
) {
    // Below this width there is no ficha column, and Centro shows the compact ficha instead
    // through mostrarFichaCompacta.
    val tresColumnas = maxWidth >= Dimens.productoDetalleTresColumnas

    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        // One modifier shared by the error view, Centro and the third column, so each takes an
        // equal weight of 1. In three columns the ficha adds 0.8, giving a 0.8 : 1 : 1 split. For
        // example, 1400dp left after spacing gives about 400, 500 and 500dp.
        val modifierColumna = Modifier.weight(1f).fillMaxHeight()
        when {
            // An error only replaces the content while there is no data. With data already loaded,
            // the else branch wins and the error is not shown here.
            data == null && state.detalleError != null -> {
                ErrorStateView(
                    message = state.detalleError,
                    onRetry = callbacks.onRecargar,
                    modifier = modifierColumna
                )
            }
            data == null -> {
                // The loading placeholders follow the final layout: the 0.8 ficha column appears
                // only when it will appear with data, so widths don't jump once data arrives.
                if (tresColumnas) {
                    Column(
                        modifier = Modifier.weight(0.8f),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                        horizontalAlignment = Alignment.Start
                    ) {
                        ShimmerBlock(height = Dimens.productoFichaFotoCompacta * 2)
                        ShimmerBlock(height = 200.dp)
                    }
                }
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    horizontalAlignment = Alignment.Start
                ) {
                    ShimmerBlock(height = 56.dp)
                    ShimmerBlock(height = 140.dp)
                    ShimmerBlock(height = 220.dp)
                }
            }
            else -> {
                if (tresColumnas) {
                    // fillMaxHeight bounds the column so verticalScroll scrolls within the row's
                    // height.
                    Column(
                        modifier = Modifier
                            .weight(0.8f)
                            .fillMaxHeight()
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Si el usuario no puede editar fotos, se pasa fotos = null.
                        FichaProducto(
                            data = data,
                            state = state,
                            compacta = false,
                            fotos = callbacks.fotos.takeIf { permisos.editarFotos }
                        )
                    }
                }
                Centro(
                    data = data,
                    state = state,
                    nivel = nivel,
                    permisos = permisos,
                    callbacks = callbacks,
                    mostrarFichaCompacta = !tresColumnas,
                    modifier = modifierColumna
                )
            }
        }
        // Tercera columna: con rendimiento va en su propia columna; si no, dentro de una carta.
        if (vistaTerceraColumna(state, data, permisos) == VistaTerceraColumna.RENDIMIENTO) {
            // The third column is always laid out, even while loading or on error, so
            // TerceraColumna receives data that can be null.
            Column(
                modifier = modifierColumna,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TerceraColumna(
                    state = state,
                    data = data,
                    permisos = permisos,
                    callbacks = callbacks,
                    rendimiento = rendimiento
                )
            }
        } else {
            // Same TerceraColumna call as above; only the wrapping card differs.
            AppElevatedCard(modifier = modifierColumna) {
                TerceraColumna(
                    state = state,
                    data = data,
                    permisos = permisos,
                    callbacks = callbacks,
                    rendimiento = rendimiento
                )
            }
        }
    }
}
