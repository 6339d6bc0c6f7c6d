/*
 * Stores the constant button labels and icons of the sale cart as vals of one object, so every
 * caller gets the same lambda instance rather than a new one on each recomposition. The label
 * lambdas take a RowScope receiver to fit row-style button slots, while the icon lambdas take
 * none.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object ComposableSingletonsCarritoVenta{

    val cancelarTextLambda: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    val eliminarTextLambda: @Composable RowScope.() -> Unit = {
        AppText("Eliminar")
    }

    val chatIconLambda: @Composable () -> Unit = {
        AppIcon(
            imageVector = AppIcons.chatBubbleOutline,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
        )
    }
    /**
     * Unlike the chat icon, this one has a content description and is tinted with the theme's
     * primary color, which is read when it composes.
     */
    val guardarIconLambda: @Composable () -> Unit = {
        AppIcon(
            imageVector = AppIcons.check,
            contentDescription = "Guardar",
            tint = AppTheme.colorScheme.primary,
        )
    }

    val cancelarIconLambda: @Composable () -> Unit = {
        AppIcon(
            imageVector = AppIcons.close,
            contentDescription = "Cancelar",
        )
    }
}
