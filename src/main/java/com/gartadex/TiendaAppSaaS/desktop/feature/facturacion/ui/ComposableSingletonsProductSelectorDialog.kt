/*
 * Provides the fixed close icons and cart button content of the product selector dialog as vals of
 * one object, so each lambda exists once and is reused across recompositions. Each of the three
 * close lambdas draws the same 18 dp close icon described as Cerrar, as its own instance.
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

internal object ComposableSingletonsProductSelectorDialog{

    val cerrarIconLambda: @Composable () -> Unit = {
        AppIcon(
            imageVector = AppIcons.close,
            contentDescription = "Cerrar",
            modifier = Modifier.size(18.dp),
        )
    }

    /**
     * Row content made of an 18 dp cart icon, a Dimens.spaceMedium gap and the label. The icon has
     * no description, while the text beside it names the action.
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
    val cerrarIcon2Lambda: @Composable () -> Unit = {
        AppIcon(
            imageVector = AppIcons.close,
            contentDescription = "Cerrar",
            modifier = Modifier.size(18.dp),
        )
    }
    val cerrarIcon3Lambda: @Composable () -> Unit = {
        AppIcon(
            imageVector = AppIcons.close,
            contentDescription = "Cerrar",
            modifier = Modifier.size(18.dp),
        )
    }
}
