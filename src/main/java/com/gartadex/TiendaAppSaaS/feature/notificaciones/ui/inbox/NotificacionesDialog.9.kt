package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Rows of the notifications panel list, plus a "load more" item while more pages remain.
private fun LazyListScope.notificacionesPanelItems(
    state: NotificacionInboxUiState,
    acciones: NotificacionesAcciones,
) {
    // Stable ids let rows keep their place and state when one is deleted or a page is appended.
    // Ids must be unique, because a LazyList throws on duplicate keys.
    items(
        state.notificaciones,
        key = { it.id },
    ) { notificacion ->
        NotificacionItem(
            notificacion = notificacion,
            onMostrarDetalle = acciones.onMostrarDetalle,
            onMarcarLeida = acciones.onMarcarLeida,
            onBorrar = acciones.onBorrar,
        )
    }
    if (state.hayMas) {
        // This key shares one namespace with the notification ids, so no id may equal "mas".
        item(key = "mas") {
            AppButton(
                onClick = acciones.onVerMasHistorial,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Only the label changes while loading. The button stays enabled, so
                // onVerMasHistorial can fire again before the page arrives.
                AppText(text = if (state.cargandoMas) "Cargando…" else "Ver más")
            }
        }
    }
}

@Composable
private fun confirmarVaciarContent(
    ty: Typography,
    cs: ColorScheme,
    acciones: NotificacionesAcciones,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            text = "Borrar historial",
            color = cs.onSurface,
            style = ty.titleLarge,
        )
        AppText(
            text = "Se eliminarán todas tus notificaciones de forma permanente. " +
                "Esta acción no se puede deshacer.",
            color = cs.onSurfaceVariant,
            style = ty.bodyMedium,
        )
        // Alignment.End packs both buttons at the right edge, with Cancelar placed before the
        // destructive action.
        Row(
            horizontalArrangement = Arrangement.spacedBy(
                Dimens.spaceMedium,
                Alignment.End,
            ),
            modifier = Modifier.fillMaxWidth(),
        ) {
            AppTextButton(onClick = acciones.onCancelarVaciar) {
                AppText(text = "Cancelar")
            }
            AppButton(
                onClick = acciones.onVaciar,
                destructive = true,
            ) {
                AppText(text = "Borrar todo")
            }
        }
    }
}
