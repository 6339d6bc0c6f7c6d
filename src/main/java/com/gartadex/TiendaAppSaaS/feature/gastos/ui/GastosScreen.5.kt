package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.BlankStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewEmpty
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewError
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewLoading

@Composable
private fun gastosContentBody(state: GastosUiState, actions: GastosActions, puedeExportar: Boolean, puedeCrear: Boolean, conConsumoInterno: Boolean, abierto: Boolean, panel: (@Composable RowScope.() -> Unit)?) {
    // Without permission nothing else renders, including the header and export banner.
    if (state.permisoDenegado) {
        StateViewContent(icon = AppIcons.lock, iconTint = AppTheme.colorScheme.error, titulo = "Acceso restringido", mensaje = "No tienes el permiso necesario para ver los gastos.", modifier = Modifier.fillMaxSize())
        return
    }
    Column(modifier = Modifier
        .fillMaxSize()
        .padding(
            start = Dimens.spaceExtraLarge,
            end = Dimens.spaceExtraLarge,
            bottom = Dimens.spaceExtraLarge
        ), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Header(state, actions, puedeExportar, puedeCrear, conConsumoInterno)
        state.exportAviso?.let { aviso ->
            when (aviso) {
                is AvisoArchivo.Error -> AppAvisoBanner(false, aviso.mensaje, actions.cerrarAvisoExportacion)
                is AvisoArchivo.Listo -> AppAvisoBanner(true, aviso.nombre, actions.cerrarAvisoExportacion, tituloOk = "Archivo listo")
            }
            // Inside the let, so the gap appears only when a banner is shown.
            Spacer(Modifier.height(Dimens.spaceMedium))
        }
        // Weight gives the list whatever height remains after the header and optional banner.
        BoxWithConstraints(modifier = Modifier
            .weight(1f)
            .fillMaxWidth()) {
            val ancho = maxWidth
            // Below AppBreakpoints.TABLA_MIN the list switches to cards that take the full width.
            val pago = if (ancho >= AppBreakpoints.TABLA_MIN) PagoTabla.TABLA else PagoTabla.TARJETAS
            val anchoTabla = when (pago) {
                // Table takes 70% of the width, capped at 900.dp, leaving the rest of the row for
                // the side panel. For example, 1200.dp gives 840.dp and 1400.dp gives 900.dp.
                PagoTabla.TABLA -> if (ancho * 0.7f < 900.dp) ancho * 0.7f else 900.dp
                PagoTabla.TARJETAS -> ancho
            }
            Row(modifier = Modifier.fillMaxSize()) {
                Box(modifier = Modifier
                    .width(anchoTabla)
                    .fillMaxSize()) {
                    // Branch order sets precedence: loading hides any error, an error hides the
                    // list, and the empty states apply only after both are clear.
                    when {
                        state.isLoading -> StateViewLoading(modifier = Modifier.fillMaxSize())
                        state.errorMessage != null -> {
                            StateViewError(mensaje = state.errorMessage, onReintentar = actions.cargarGastos, modifier = Modifier.fillMaxSize())
                        }

                        // With no filters active, an empty list means nothing is recorded yet. The
                        // call-to-action is passed as null when the user cannot create, which
                        // hides it.
                        state.items.isEmpty() && !state.hayFiltrosActivos -> BlankStateView(icon = AppIcons.receipt, titulo = "Aún no hay gastos registrados", mensaje = "Registra un gasto para llevar el control de tu operación.", ctaLabel = "Nuevo gasto", onCtaClick = actions.nuevoGasto.takeIf { puedeCrear }, modifier = Modifier.fillMaxSize())
                        // Reached only when filters are active, so the message points to clearing
                        // them.
                        state.items.isEmpty() -> {
                            StateViewEmpty(mensaje = "No hay gastos con los filtros aplicados. Limpia la búsqueda o ajusta otros filtros.", onLimpiarFiltros = if (state.hayFiltrosActivos) actions.limpiarFiltros else null, modifier = Modifier.fillMaxSize())
                        }

                        else -> {
                            when (pago) {
                                PagoTabla.TABLA -> {
                                    TablaPantalla(state, actions)
                                }

                                PagoTabla.TARJETAS -> {
                                    TarjetasGastos(state, actions)
                                }
                            }
                        }
                    }
                }
                // The panel renders only when it is both open and supplied.
                if (abierto) panel?.invoke(this)
            }
        }
    }
}

@Composable
private fun headerSearchIcon(cs: ColorScheme) {
    AppIcon(icon = AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
}

@Composable
private fun headerPageSizeButton(state: GastosUiState, menuPagina: MutableState<Boolean>) {
    AppToolbarButton({ menuPagina.value = true }, contentDescription = "Seleccionar cantidad por página", label = state.pageSize.toString(), mostrarDesplegable = true)
}

private fun headerNuevoClick(conConsumoInterno: Boolean, actions: GastosActions, menuNuevo: MutableState<Boolean>) {
    // With internal consumption, the button opens a type menu instead of creating a gasto
    // directly.
    if (conConsumoInterno) menuNuevo.value = true else actions.nuevoGasto()
}

@Composable
private fun RowScope.headerNuevoContent(conConsumoInterno: Boolean) {
    AppIcon(icon = AppIcons.add, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText("Nuevo gasto")
    // The dropdown arrow matches that menu behaviour and appears only when the menu exists.
    if (conConsumoInterno) AppIcon(icon = AppIcons.expandMore, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
}
