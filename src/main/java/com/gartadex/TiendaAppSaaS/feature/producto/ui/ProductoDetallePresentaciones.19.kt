package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption

// Lays out the presentation cards in equal-height rows and builds the actions
// menu for each card.
@Composable
private fun BoxWithConstraintsScope.seccionPresentacionesContenido(
    filtradas: List<PresentacionProductoResponse>,
    permisos: PermisosDetalleProducto,
    callbacks: PresentacionesCallbacks,
    marcada: Long?,
    costoReferencia: Decimal
) {
    // ---------- Tarjetas de presentación (GRID) ----------
    val gap = Dimens.spaceMedium
    // Fits N cards plus N-1 gaps into the width, so N = (maxWidth + gap) / (cardWidth + gap). With
    // 360dp width, 160dp cards and 16dp gaps, 376 / 176 gives 2 columns. The floor of 1 keeps
    // chunked valid when even one card does not fit.
    val columnas = ((maxWidth + gap) / (Dimens.productoPresentacionCardWidth + gap))
        .toInt().coerceAtLeast(1)
    Column(verticalArrangement = Arrangement.spacedBy(gap)) {
        // An empty list draws no rows, and the last row may hold fewer than columnas cards.
        filtradas.chunked(columnas).forEach { fila ->
            FilaAlturaIgual(columnas, gap) {
                // Active cards offer Desactivar and inactive ones Reactivar, each behind its own
                // permission. Eliminar depends only on permission, and no permissions leaves the
                // menu empty.
                fila.forEach { p ->
                    val acciones = listOfNotNull(
                        if (p.activo && permisos.desactivarPresentaciones)
                            AppMenuOption("Desactivar", onClick = {
                                callbacks.onAccion(DialogoProducto.DESACTIVAR_PRESENTACION, p.id)
                            }, icon = AppIcons.Block) else null,
                        if (!p.activo && permisos.editarPresentaciones)
                            AppMenuOption("Reactivar", onClick = {
                                callbacks.onAccion(DialogoProducto.REACTIVAR_PRESENTACION, p.id)
                            }, icon = AppIcons.Restore) else null,
                        if (permisos.eliminarPresentaciones)
                            AppMenuOption("Eliminar", onClick = {
                                callbacks.onAccion(DialogoProducto.ELIMINAR_PRESENTACION, p.id)
                            }, icon = AppIcons.DeleteForever) else null
                    )
                    // With marcada null, no card is shown as chosen.
                    PresentacionTarjeta(
                        p,
                        elegida = marcada != null && p.id == marcada,
                        costoReferencia = costoReferencia,
                        acciones = acciones,
                        onClick = { callbacks.onSeleccionar(p.id) }
                    )
                }
            }
        }
    }
}

private fun seccionPresentacionesVista(
    callbacks: PresentacionesCallbacks,
    filtroTipo: MutableState<String>,
    v: String,
    o: String
): Unit {
    // The local filter is updated before the callback runs.
    filtroTipo.value = v; callbacks.onVista(v, o)
}
