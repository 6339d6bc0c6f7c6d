/*
 * Holds composable content lambdas as fields of one object, so each is created once and the same
 * instance is reused wherever it is passed. Seven take a RowScope receiver and show a fixed text
 * label; one shows the search icon. None reads state or parameters.
 */
@file:Suppress("ktlint:standard:backing-property-naming")

package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object ComposableSingletonsProductoEditorScreenKt {
    /**
     * Three fields show the same "Cancelar" text as separate instances, so changing that label
     * means editing each one.
     */
    internal val lambda1277050996: @Composable RowScope.() -> Unit =
        @Composable {
            AppText("Cancelar")
        }

    internal val lambda1513704063: @Composable RowScope.() -> Unit =
        @Composable {
            AppText("Cancelar")
        }

    internal val lambda403981188: @Composable RowScope.() -> Unit =
        @Composable {
            AppText("Descartar y continuar")
        }

    internal val lambda823441075: @Composable RowScope.() -> Unit =
        @Composable {
            AppText("Seguir editando")
        }

    internal val lambda1054544323: @Composable RowScope.() -> Unit =
        @Composable {
            AppText("Descartar")
        }

    internal val lambda2122272516: @Composable RowScope.() -> Unit =
        @Composable {
            AppText("Cancelar")
        }

    internal val lambda1271137292: @Composable RowScope.() -> Unit =
        @Composable {
            AppText("Aplicar")
        }

    /**
     * This one has no RowScope receiver, so it fits plain composable slots; the null
     * contentDescription gives the icon no accessibility label.
     */
    internal val lambda1562058517: @Composable () -> Unit =
        @Composable {
            AppIcon(icon = AppIcons.search, contentDescription = null)
        }
}
