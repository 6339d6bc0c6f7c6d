package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

@Composable
fun ComprasContent(
    state: CompraUiState,
    actions: ComprasActions,
    puedeExportar: Boolean,
    puedeRegistrar: Boolean,
    panel: @Composable ColumnScope.() -> Unit,
) {
    // True for every mode except NINGUNO, including CREAR and DESGLOSE. It is only read on the
    // non-full-width path.
    val abierto = state.panelMode != CompraPanelMode.NINGUNO

    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            iconTint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            description = "No tienes el permiso necesario para ver las compras.",
            modifier = Modifier.fillMaxSize()
        )
        // Returning here means neither the header nor the panel renders while permission is
        // denied.
        return
    }

    // CREAR y DESGLOSE ocupan todo el ancho y deshabilitan el encabezado.
    val panelCompleto = state.panelMode == CompraPanelMode.CREAR ||
            state.panelMode == CompraPanelMode.DESGLOSE

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header is always shown. In full-width panel modes it is only disabled, never hidden.
        Header(
            state = state,
            actions = actions,
            puedeExportar = puedeExportar,
            puedeRegistrar = puedeRegistrar,
            habilitado = !panelCompleto,
        )
        if (panelCompleto) {
            // weight(1f) stretches the card over all the height left under the header.
            AppElevatedCard(modifier = Modifier.weight(1f).fillMaxWidth()) {
                panel()
            }
        } else {
            // Aviso inline de exportación.
            state.exportAviso?.let { aviso ->
                when (aviso) {
                    is AvisoArchivo.Listo -> AppAvisoBanner(
                        tipo = true,
                        mensaje = aviso.nombre,
                        onCerrar = actions.cerrarAvisoExportacion,
                        titulo = "Archivo listo",
                    )
                    is AvisoArchivo.Error -> AppAvisoBanner(
                        tipo = false,
                        mensaje = aviso.mensaje,
                        onCerrar = actions.cerrarAvisoExportacion,
                    )
                }
                // The gap appears only when a banner is shown, so no stray space is left without
                // one.
                Spacer(Modifier.height(Dimens.spaceMedium))
            }

            // weight(1f) gives the list area whatever height remains below the header and any
            // banner. Its constraints scope is passed on so the helper can size the layout from
            // it.
            BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
                comprasContentBox(abierto, panel, state, actions, puedeRegistrar, this)
            }
        }
    }
}

@Composable
private fun headerSearchIcon(cs: ColorScheme) {
    // A null description marks the icon as decorative, so screen readers skip it.
    AppIcon(icon = AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
}

@Composable
private fun headerClearButton(actions: ComprasActions, cs: ColorScheme) {
    AppIconButton(onClick = actions.limpiarBusqueda) {
        AppIcon(icon = AppIcons.close, contentDescription = "Quitar búsqueda", tint = cs.onSurfaceVariant)
    }
}

private fun headerBuscarAction(actions: ComprasActions, keyboardScope: KeyboardActionScope) {
    actions.buscar()
}

@Composable
private fun headerMenuPaginaButton(
    state: CompraUiState,
    habilitado: Boolean,
    menuPagina: MutableState<Boolean>,
) {
    // The click lambda is remembered without keys, so it keeps writing to the first menuPagina it
    // saw. Callers must pass the same MutableState across recompositions.
    AppToolbarButton(
        onClick = remember { { menuPagina.value = true } },
        contentDescription = "Seleccionar cantidad por página",
        text = state.pageSize.toString(),
        mostrarDesplegable = true,
        habilitado = habilitado,
    )
}
