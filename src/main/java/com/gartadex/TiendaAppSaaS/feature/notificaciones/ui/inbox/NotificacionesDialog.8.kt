package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

@Composable
private fun syncButton(
    acciones: NotificacionesAcciones,
    state: NotificacionInboxUiState,
    cs: ColorScheme,
) {
    // Disabled while a load or refresh is running, so a sync cannot be started on top of one
    // already in progress.
    AppIconButton(
        onClick = acciones.onSincronizar,
        enabled = !state.isLoading && !state.isRefreshing,
    ) {
        syncButtonContent(state, cs)
    }
}

@Composable
private fun moreOptionsIcon(cs: ColorScheme) {
    AppIcon(
        icon = AppIcons.moreVert,
        contentDescription = "Más opciones",
        tint = cs.onSurfaceVariant,
    )
}

@Composable
private fun moreOptionsButton(
    state: NotificacionInboxUiState,
    menu: MutableState<Boolean>,
    cs: ColorScheme,
) {
    // The menu opens only when there are notifications to empty and no emptying is already
    // underway.
    AppIconButton(
        onClick = { setMenuOpen(menu, true) },
        enabled = state.notificaciones.isNotEmpty() && !state.isVaciando,
    ) {
        moreOptionsIcon(cs)
    }
}

private fun vaciarClick(acciones: NotificacionesAcciones, menu: MutableState<Boolean>) {
    // The menu is closed first so it does not stay open once the request to empty is raised.
    setMenuOpen(menu, false)
    acciones.onPedirVaciar()
}

@Composable
private fun closeIcon(cs: ColorScheme) {
    AppIcon(
        icon = AppIcons.close,
        contentDescription = "Cerrar",
        tint = cs.onSurfaceVariant,
    )
}

@Composable
private fun closeButton(
    onDismiss: () -> Unit,
    cs: ColorScheme,
) {
    AppIconButton(onClick = onDismiss) {
        closeIcon(cs)
    }
}

// Key of a notification item in the lazy list.
private fun notificacionKey(
    n: NotificacionResponse,
): Any = n.id

@Composable
private fun LazyItemScope.cargarMasItem(
    state: NotificacionInboxUiState,
    acciones: NotificacionesAcciones,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // While a page is loading, the spinner replaces the button, so "Cargar más" cannot be
        // tapped again until cargandoMas clears.
        if (state.cargandoMas) {
            AppCircularProgressIndicator(modifier = Modifier.size(20.dp))
        } else {
            AppTextButton(onClick = acciones.onCargarMas) {
                Text("Cargar más")
            }
        }
    }
}
