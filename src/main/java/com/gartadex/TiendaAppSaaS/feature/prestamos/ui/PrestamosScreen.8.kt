package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

/**
 * Both permission flags are passed in rather than read from state, so this body does not decide
 * them.
 */
@Composable
private fun PrestamosContentBody(
    state: PrestamosUiState,
    actions: PrestamosActions,
    puedeExportar: Boolean,
    puedeCrear: Boolean,
    abierto: Boolean,
    panel: @Composable (() -> Unit)
) {
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            iconTint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            description = "No tienes el permiso necesario para ver los préstamos.",
            modifier = Modifier.fillMaxSize()
        )
        // Returning here means a denied permission shows only the lock message; the header, export
        // notice and list are never composed.
        return
    }
    // Column propio: SIN verticalScroll, así el contenido inferior puede usar weight.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Header(
            state = state,
            actions = actions,
            puedeExportar = puedeExportar,
            puedeCrear = puedeCrear
        )

        // Aviso de exportación
        state.exportAviso?.let { aviso ->
            when (aviso) {
                is AvisoArchivo.Listo -> {
                    AppAvisoBanner(
                        true,
                        titulo = "Archivo listo",
                        mensaje = aviso.nombre,
                        onDismiss = actions.cerrarAvisoExportacion
                    )
                }

                is AvisoArchivo.Error -> {
                    // The error banner gets false as its first argument and no title, unlike the
                    // ready-file banner.
                    AppAvisoBanner(
                        false,
                        mensaje = aviso.mensaje,
                        onDismiss = actions.cerrarAvisoExportacion
                    )
                }
            }
            // The spacer sits inside the let, so the gap appears only while an export notice is
            // showing.
            Spacer(modifier = Modifier.height(Dimens.spaceMedium))
        }

        // Lista + panel de detalle compartiendo el espacio restante.
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            // Passing this BoxWithConstraints scope lets the list and panel read the constraints
            // left over after the header and any banner, since weight(1f) gives the box only the
            // remaining height.
            prestamosBoxContent(abierto, panel, state, actions, puedeCrear, this)
        }
    }
}
