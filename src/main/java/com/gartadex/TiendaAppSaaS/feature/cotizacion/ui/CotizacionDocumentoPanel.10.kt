package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun BotonCompartir(
    habilitado: Boolean,
    onCompartir: () -> Unit,
    state: CotizacionDetalleUiState,
    cs: ColorScheme,
) {
    AppIconButton(
        onClick = onCompartir,
        enabled = habilitado,
    ) {
        // habilitado goes to both the button and its content, so the content is drawn from the
        // same flag that decides whether taps are accepted.
        ContenidoBotonCompartir(state = state, cs = cs, habilitado = habilitado)
    }
}

@Composable
private fun BotonCerrarDetalle(
    onCerrar: () -> Unit,
    cs: ColorScheme,
) {
    AppIconButton(
        onClick = onCerrar,
    ) {
        IconoCerrar(cs = cs)
    }
}

@Composable
private fun IconoCerrar(cs: ColorScheme) {
    AppIcon(
        vector = AppIcons.close,
        contentDescription = "Cerrar detalle",
        tint = cs.onSurfaceVariant,
    )
}

/**
 * Forwards every argument unchanged; detalle may be null.
 */
@Composable
private fun ColumnScope.TicketContenido(
    cabecera: CotizacionCabecera,
    detalle: CotizacionDetalleResponse?,
    cargando: Boolean,
    fallo: Boolean,
    onReintentar: () -> Unit,
) {
    DocumentoContenido(
        cabecera = cabecera,
        detalle = detalle,
        cargando = cargando,
        fallo = fallo,
        onReintentar = onReintentar,
    )
}

// Shows a progress indicator instead of the label while the dispatch is being submitted.
@Composable
private fun RowScope.BotonDespachar(
    dialogo: DespacharDialogState,
    cs: ColorScheme,
) {
    if (dialogo.isSubmitting) {
        // Fixed at 18 dp so the spinner takes the label's place inside the button; tinted
        // onPrimary, the color role for content on a primary surface.
        AppCircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
    } else {
        AppText("Despachar")
    }
}
