/*
 * Holds Compose lambdas as singleton values for the suppliers screen: two that draw nothing, the
 * contents of the "Nuevo proveedor" and "Limpiar" buttons, and two previews of ProveedoresContent.
 * Both previews build their state from proveedoresEjemplo and use default-constructed action
 * objects. The first fills the detail slot with ProveedorDetalleContent over the same data, and
 * the second clears the selection with no detail slot.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object ComposableSingletonsProveedoresScreen {
    /**
     * Takes a Long, a callback and a Modifier, ignores all three, and composes nothing.
     */
    val lambdaItem: @Composable (Long, () -> Unit, Modifier) -> Unit = {
            _, _, _ -> 
        
    }
    val lambdaModifier: @Composable (Modifier) -> Unit = {
    }
    /**
     * The RowScope receiver lets this run inside a Row-based content slot, placing the small add
     * icon and a small spacer before the label.
     */
    val lambdaNuevo: @Composable RowScope.() -> Unit = {
        AppIcon(
            icon = AppIcons.add,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize)
        )
        Spacer(Modifier.width(Dimens.spaceSmall))
        AppText(text = "Nuevo proveedor")
    }
    val lambdaLimpiar: @Composable RowScope.() -> Unit = {
        AppText(text = "Limpiar")
    }
    /**
     * The detail slot forwards the Modifier it receives as `it`, and passes puedeVerEstadoCuenta
     * as false while every other detail permission is true.
     */
    val lambdaPreview: @Composable () -> Unit = {
        val data = proveedoresEjemplo()
        ProveedoresContent(
            state = data,
            actions = ProveedoresActions(),
            permisos = PermisosProveedores(
                puedeRegistrarTransferencia = true,
                puedeRegistrarEfectivo = true,
                puedeVerDetalles = true
            ),
            detail = {
                ProveedorDetalleContent(
                    state = data,
                    callbacks = ProveedorDetalleCallbacks(),
                    permisos = PermisosDetalleProveedor(
                        puedeEditarProveedor = true,
                        puedeVerCompraInicial = true,
                        puedeVerEstadoCuenta = false,
                        puedeVerTransferencias = true
                    ),
                    modifier = it
                )
            }
        )
    }
    /**
     * Sets proveedorSeleccionado to null and panelMode to NONE, and omits `detail`, so
     * ProveedoresContent uses that parameter's default.
     */
    val lambdaPreviewNull: @Composable () -> Unit = {
        ProveedoresContent(
            state = proveedoresEjemplo().copy(
                proveedorSeleccionado = null,
                panelMode = ProveedorPanelMode.NONE
            ),
            actions = ProveedoresActions(),
            permisos = PermisosProveedores(
                puedeRegistrarTransferencia = true,
                puedeRegistrarEfectivo = true,
                puedeVerDetalles = true
            )
        )
    }
}
