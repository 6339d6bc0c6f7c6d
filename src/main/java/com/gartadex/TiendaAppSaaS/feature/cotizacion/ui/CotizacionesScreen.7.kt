package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

@Composable
private fun CotizacionesContentColumn(
    state: CotizacionesUiState,
    actions: CotizacionesActions,
    puedeExportar: Boolean,
    abierta: Boolean,
    detalle: @Composable (Modifier) -> Unit,
) {
    // When permission is denied, only the lock state is composed and nothing else is.
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            tint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            message = "No tienes el permiso necesario para ver las cotizaciones.",
            modifier = Modifier.fillMaxSize(),
        )
        return
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
    ) {
        Header(state, actions, puedeExportar)
        // The banner and its spacer appear only while an export notice exists.
        state.exportAviso?.let { aviso ->
            AvisoArchivoBanner(aviso, actions.cerrarAvisoExportacion)
            Spacer(Modifier.height(Dimens.spaceMedium))
        }
        // Se mide el ancho disponible y solo se reserva espacio para el panel de
        // detalle cuando está abierto.
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            // Panel width is 45% of the measured width, kept within the detail min and max bounds.
            // For example, 1000dp available gives 450dp before clamping, so on narrow or very wide
            // screens the bounds decide the width.
            val anchoPanel = (maxWidth * 0.45f).coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // weight(1f) gives the list card whatever the fixed-width panel and spacing leave.
                // With the panel closed, the card takes the whole row.
                AppElevatedCard(Modifier.weight(1f).fillMaxHeight()) {
                    CotizacionesContentCard(state, actions)
                }
                if (abierta) {
                    // The caller's detail content must apply this modifier, or the computed width
                    // is lost.
                    detalle(Modifier.width(anchoPanel).fillMaxHeight())
                }
            }
        }
    }
}
