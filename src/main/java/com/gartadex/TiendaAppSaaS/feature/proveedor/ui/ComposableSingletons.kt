/*
 * Holds fixed composable lambdas that draw the supplier screen's pieces with hard-coded sample
 * data: button row contents, the contact form dialog with a validation error, and the contacts and
 * purchases panels. Two lambdas wrap a panel lambda in an AppSurface painted with the theme
 * background, so the panels render on the app's normal backdrop. None of them keeps state: each
 * callback passed in is a no-op or a default callbacks object, so interacting with the rendered
 * content changes nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object ComposableSingletons {
    /**
     * Empty row content, for a slot that must be filled but should show nothing.
     */
    internal val `lambda-747867699`: @Composable RowScope.() -> Unit = { }

    internal val `lambda-1104594195`: @Composable RowScope.() -> Unit = {
        AppText(text = "Cancelar")
    }

    /**
     * Inside the RowScope the icon, spacer and label are laid out left to right, so the spacer
     * sets the gap between icon and text.
     */
    internal val `lambda-1708287155`: @Composable RowScope.() -> Unit = {
        AppIcon(imageVector = AppIcons.personAdd, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
        Spacer(modifier = Modifier.width(Dimens.spaceSmall))
        AppText(text = "Nuevo contacto")
    }

    /**
     * The form is given a filled errorNombre, so the dialog renders in its validation-error state;
     * the empty callbacks leave that state fixed.
     */
    internal val `lambda-823934975`: @Composable () -> Unit = {
        ContactoFormDialog(
            state = ContactoDialogState(form = ContactoFormState(errorNombre = "El nombre es obligatorio")),
            onChange = {},
            onGuardar = {},
            onCancelar = {}
        )
    }

    /**
     * The reference to the purchases lambda declared further down is read only when this lambda
     * runs, after the object is fully initialised, so declaration order does not matter.
     */
    internal val `lambda-987640547`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background, content = `lambda-2054958302`)
    }

    /**
     * Shows the contacts panel for supplier 1 in CONTACTOS mode with contact management allowed.
     */
    internal val `lambda-1383490643`: @Composable () -> Unit = {
        ProveedorContactosPanel(
            state = ProveedorUiState(
                selectedProveedorId = 1L,
                panelMode = ProveedorPanelMode.CONTACTOS,
                proveedorDetalle = proveedorDetalleEjemplo()
            ),
            callbacks = ContactosCallbacks(),
            puedeGestionarContactos = true,
            { "" }
        )
    }

    internal val `lambda-448255956`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background, content = `lambda-1383490643`)
    }

    /**
     * The sample figures agree: saldoPendiente 1789.84 equals total 2789.84 minus montoPagado
     * 1000.00, matching PAGO_PARCIAL. The page also agrees with itself: one item, totalElements 1,
     * one page of size 20.
     */
    internal val `lambda-2054958302`: @Composable () -> Unit = {
        ProveedorComprasPanel(
            state = ProveedorUiState(
                selectedProveedorId = 1,
                panelMode = ProveedorPanelMode.COMPRAS,
                proveedorDetalle = proveedorDetalleEjemplo(),
                compras = PageResponse(
                    content = listOf(
                        CompraResumenResponse(
                            idCompra = 1,
                            idSucursal = 15,
                            tipoComprobante = "FACTURA",
                            serie = "A1",
                            numeroComprobante = "889201",
                            fechaEmision = "2026-10-20",
                            fechaVencimiento = null,
                            condicionPago = "CREDITO",
                            estado = "APLICADA",
                            estadoPago = "PAGO_PARCIAL",
                            estadoInventario = "NO_APLICA",
                            total = Decimal("2789.84"),
                            montoPagado = Decimal("1000.00"),
                            saldoPendiente = Decimal("1789.84"),
                            nombreProveedor = "Distribuidora El Sol S.A.",
                            codigoVisual = "COM-20261020-000015"
                        )
                    ),
                    totalElements = 1,
                    totalPages = 1,
                    size = 20,
                    empty = false
                ),
                comprasCargadas = true
            ),
            callbacks = ComprasProveedorCallbacks()
        )
    }
}
