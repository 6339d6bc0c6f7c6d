/*
 * Gathers the fixed labels and icons of the combo dialogs as vals of one object, created once and
 * shared by every use. The RowScope lambdas are button contents: some hold a plain label, and
 * others place an 18 dp cart icon, a Dimens.spaceMedium gap and a label side by side. The
 * icon-only lambdas need no receiver and fit icon slots.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object ComposableSingletonsComboDialogs{

    val cerrarIconLambda: @Composable () -> Unit = {
        AppIcon(
            imageVector = AppIcons.close,
            contentDescription = "Cerrar",
            modifier = Modifier.size(18.dp),
        )
    }

    /**
     * The icon, spacer and text order sets the left-to-right layout in the row. The icon has no
     * description, while the label beside it names the action.
     */
    val agregarAlCarritoLambda: @Composable RowScope.() -> Unit = {
        AppIcon(
            imageVector = AppIcons.shoppingCart,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Agregar al carrito")
    }

    val continuarLambda: @Composable RowScope.() -> Unit = {
        AppText("Continuar")
    }

    val limpiarLambda: @Composable RowScope.() -> Unit = {
        AppText("Limpiar")
    }

    val distribuirParejoLambda: @Composable RowScope.() -> Unit = {
        AppText("Distribuir parejo")
    }

    val agregarAlPedidoLambda: @Composable RowScope.() -> Unit = {
        AppIcon(
            imageVector = AppIcons.shoppingCart,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Agregar al pedido")
    }
    /**
     * Draws the same described 18 dp close icon as cerrarIconLambda, as a separate instance that a
     * second slot can take.
     */
    val cerrarIcon2Lambda: @Composable () -> Unit = {
        AppIcon(
            imageVector = AppIcons.close,
            contentDescription = "Cerrar",
            modifier = Modifier.size(18.dp),
        )
    }
}
