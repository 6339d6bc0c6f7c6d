/*
 * Keeps the fixed pieces of the product search dialog as vals of one object, so each composable
 * lambda is created once and callers reuse the same instance across recompositions. None of the
 * icons has a content description, so accessibility services do not announce them.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object ComposableSingletonsBuscadorProductoDialog {

    val searchIconLambda: @Composable () -> Unit = {
        AppIcon(
            imageVector = AppIcons.search,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item. It only hands
     * the section title to SeccionHeader.
     */
    val comboHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        SeccionHeader("Combos")
    }

    val productosHeaderLambda: @Composable LazyItemScope.() -> Unit = {
        SeccionHeader("Productos")
    }

    val armarSurtidoLambda: @Composable RowScope.() -> Unit = {
        AppIcon(
            imageVector = AppIcons.widgets,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Armar surtido")
    }
}
