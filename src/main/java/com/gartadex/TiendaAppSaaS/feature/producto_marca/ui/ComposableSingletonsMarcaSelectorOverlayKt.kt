/*
 * Holds a search icon, a "Cancelar" label with a RowScope receiver, and a sample brand list
 * wrapped in a surface, and each getter returns its own stored instance. The surface reuses the
 * list lambda as its content, so the list getter and the surface getter both render the same two
 * MarcaListItem rows. The list getter shows them bare, while the surface getter places them on
 * AppTheme.colorScheme.surface.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Shared composable lambdas used by MarcaSelectorOverlay.
object `ComposableSingletons$MarcaSelectorOverlayKt` {

    /**
     * Unlike the other overlay icons, this one gets no Modifier.size, so AppIcon decides its size.
     */
    private val searchIconLambda: @Composable () -> Unit = {
        AppIcon(
            AppIcons.search,
            null
        )
    }

    private val cancelarTextLambda: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    // Sample list with two brands, one selected and one updating.
    private val listLambda: @Composable () -> Unit = {
        Column(modifier = androidx.compose.ui.Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The rows stack from the top with start alignment inside Dimens.spaceLarge padding,
            // and the four empty lambdas make every callback a no-op.
            MarcaListItem(
                MarcaComboResponse(1L, "Coca-Cola"),
                true,
                false,
                true,
                true,
                {},
                {},
                {},
                {}
            )
            // This row differs from the first only in its id, its name and the first two booleans,
            // which are swapped: true, false there and false, true here.
            MarcaListItem(
                MarcaComboResponse(2L, "Pepsi"),
                false,
                true,
                true,
                true,
                {},
                {},
                {},
                {}
            )
        }
    }

    /**
     * Passes listLambda itself as content, so an edit to that list also changes what this surface
     * shows.
     */
    private val surfaceLambda: @Composable () -> Unit = {
        AppSurface(
            containerColor = AppTheme.colorScheme.surface,
            content = listLambda
        )
    }

    fun `getLambda$_473386505$TiendaAppSaaSDesktop_shared`(): @Composable () -> Unit = searchIconLambda

    fun `getLambda$850942132$TiendaAppSaaSDesktop_shared`(): @Composable RowScope.() -> Unit = cancelarTextLambda

    fun `getLambda$609487976$TiendaAppSaaSDesktop_shared`(): @Composable () -> Unit = listLambda

    fun `getLambda$_463007799$TiendaAppSaaSDesktop_shared`(): @Composable () -> Unit = surfaceLambda
}
