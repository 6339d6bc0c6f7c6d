/*
 * Keeps three composable lambdas as fields of one object, so each lambda is created once and the
 * same instance is passed on every use. The first renders a semibold unlock label inside a row.
 * The other two draw the backspace and open-lock icons, whose tint is read from LocalTinte
 * wherever they compose.
 */
package com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object ComposableSingletonsBloqueoAppOverlay {
    /** Lambda-1 — Label del botón Desbloquear */
    val `lambda-1`: @Composable (RowScope.() -> Unit) = @Composable {
        AppText(
            text = "Desbloquear",
            fontWeight = FontWeight.SemiBold,
        )
    }

    /** Lambda-2 — Icono del botón Borrar */
    val `lambda-2`: @Composable (() -> Unit) = @Composable {
        AppIcon(
            icon = AppIcons.backspace,
            contentDescription = "Borrar",
            tint = LocalTinte.current,
        )
    }

    /** Lambda-3 — Icono del botón Desbloquear */
    val `lambda-3`: @Composable (() -> Unit) = @Composable {
        AppIcon(
            icon = AppIcons.lockOpen,
            contentDescription = "Desbloquear",
            tint = LocalTinte.current,
        )
    }
}
