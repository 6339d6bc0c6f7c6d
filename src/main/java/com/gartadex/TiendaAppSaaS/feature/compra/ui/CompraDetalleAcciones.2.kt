package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.accionBloqueadaMenuOption

/**
 * Construye la lista de opciones del menú de acciones de una compra. Vacía si
 * es solo-lectura.
 *
 * Fuera del caso de stock aplicado, "Anular" NO se oculta por permiso: a un
 * usuario sin permiso de anular la acción aparece visible pero bloqueada.
 */
fun opcionesAccionesCompra(
    data: CompraDetalleResponse,
    permisos: PermisosAccionesCompra,
    callbacks: AccionesCompraCallbacks,
): List<AppMenuOption> {
    if (permisos.soloLectura) return emptyList()
    val esBorrador = data.estadoCompra == "BORRADOR"
    val esAnulada = data.estadoCompra == "ANULADA"
    // A partial stock application counts as applied too, so "Anular" is disabled in that case as
    // well.
    val esStockAplicado = data.estadoStock == "STOCK_APLICADO" || data.estadoStock == "STOCK_PARCIAL"
    // A draft is removed with "Descartar" and an annulled purchase is final, so only the remaining
    // states can be annulled.
    val anulable = !esBorrador && !esAnulada

    return buildList {
        // Editar + Descartar solo en borrador.
        if (esBorrador && permisos.puedeEditar) {
            add(AppMenuOption("Editar", callbacks.editar, icon = AppIcons.edit))
            add(AppMenuOption("Descartar", callbacks.descartar, icon = AppIcons.deleteOutline))
        }
        // Anular con stock aplicado se muestra deshabilitada con su motivo,
        // solo si puedeAnular.
        if (anulable) {
            if (esStockAplicado) {
                // With stock applied and no puedeAnular nothing is added, so "Anular" is hidden
                // here, unlike the non-stock branch, which shows it blocked.
                if (permisos.puedeAnular) {
                    add(
                        AppMenuOption(
                            "Anular",
                            onClick = {},
                            enabled = false,
                            icon = AppIcons.cancel,
                            disabledReason = "Requiere un ajuste negativo de inventario para revertir el stock aplicado",
                        ),
                    )
                }
            } else if (permisos.puedeAnular) {
                add(AppMenuOption("Anular", callbacks.anular, icon = AppIcons.cancel))
            } else {
                // Without permission the option stays visible, and choosing it reports the missing
                // "anular compras" permission.
                add(
                    accionBloqueadaMenuOption(
                        label = "Anular",
                        icon = AppIcons.cancel,
                        onSinPermiso = { callbacks.sinPermiso("anular compras") },
                    ),
                )
            }
        }
    }
}

// =================================================================
// AccionesCompraMenu — menú continuo "⋮ Más opciones"
// =================================================================

@Composable
fun AccionesCompraMenu(
    opciones: List<AppMenuOption>,
) {
    // An empty list, as for read-only users, draws no button at all.
    if (opciones.isEmpty()) return
    // The open flag survives recomposition; the dropdown closes itself through onDismissRequest.
    val abierto = remember { mutableStateOf(false) }
    Box(
        contentAlignment = Alignment.TopStart,
    ) {
        AppTooltip("Más opciones") {
            AppIconButton(
                onClick = { abierto.value = true },
                contentDescription = "Más opciones",
                icon = AppIcons.moreVert,
            )
        }
        AppDropdownMenu(
            expanded = abierto.value,
            onDismissRequest = { abierto.value = false },
            options = opciones,
        )
    }
}
