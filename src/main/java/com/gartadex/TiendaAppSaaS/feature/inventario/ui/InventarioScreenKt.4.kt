package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

/**
 * La caja que contiene el listado de productos y, a su derecha, el panel de detalle.
 *
 * Usa [BoxWithConstraints] para calcular el ancho real que queda disponible.
 * El panel de detalle ocupa el 45 % de ese ancho, con mínimo y máximo fijos. El listado
 * tiene `weight(1f)` y ocupa el resto del ancho.
 */
@Composable
private fun BoxContainer(
    ficha: FichaInventario?,
    panel: @Composable (FichaInventario, Modifier) -> Unit,
    listadoCard: @Composable ColumnScope.() -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier = modifier) {
        // El panel ocupa el 45 % del ancho real, con mínimo y máximo sensatos.
        val panelWidth = (maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.Top,
        ) {
            // The weighted card is measured after the fixed-width panel, so it gets maxWidth minus
            // panelWidth minus one spaceLarge gap.
            AppElevatedCard(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                content = listadoCard,
            )
            if (ficha != null) {
                // Without a ficha no panel is composed, so the weighted listado card takes the
                // full row width and no gap is left.
                panel(ficha, Modifier.width(panelWidth).fillMaxHeight())
            }
        }
    }
}

/**
 * El contenido principal: cabecera, mensajes de exportación, selector de
 * bodega y el área con listado + panel.
 */
@Composable
private fun InventarioContentColumn(
    state: InventarioUiState,
    actions: InventarioActions,
    puedeExportar: Boolean,
    ficha: FichaInventario?,
    panel: @Composable (FichaInventario, Modifier) -> Unit,
) {
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            tint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            message = "No tienes el permiso necesario para ver el inventario.",
            modifier = Modifier.fillMaxSize(),
        )
        // Returning early keeps the header, banner, bodega selector and listado from being
        // composed under the restricted-access view.
        return
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.Top,
    ) {
        Header(state, actions, puedeExportar)
        state.exportAviso?.let { aviso ->
            when (aviso) {
                is AvisoArchivo.Listo -> AppAvisoBanner(
                    true,
                    aviso.nombre,
                    actions.cerrarAvisoExportacion,
                    titulo = "Archivo listo",
                )

                is AvisoArchivo.Error -> AppAvisoBanner(
                    false,
                    aviso.mensaje,
                    actions.cerrarAvisoExportacion,
                )
            }
            // The spacer sits inside let, so the gap appears only when a notice is shown.
            Spacer(Modifier.height(Dimens.spaceMedium))
        }
        SelectorBodega(state, actions)
        BoxContainer(
            ficha = ficha,
            panel = panel,
            listadoCard = { InventarioListadoCard(state, actions, this) },
            modifier = Modifier.weight(1f).fillMaxWidth(),
        )
    }
}
