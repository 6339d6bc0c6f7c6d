/*
 * Holds composable content as object fields, so each lambda is created once and the same instance
 * is passed wherever it is used. One field centers a business icon, one supplies a button-style
 * label, and one builds two sample saved sessions and renders SesionesGuardadasDialog with no
 * active user and empty callbacks, so no selection does anything.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Lambdas composables reutilizables de [SesionesGuardadasDialog].
 */
@Suppress("PropertyName", "FunctionName", "JoinDeclarationAndAssignment", "RemoveExplicitTypeArguments")
public object `ComposableSingletons$SesionesGuardadasDialogKt` {
    /**
     * Centered icon with no parameters, usable in any plain composable slot.
     */
    internal val `lambda$-458678978`: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // A null contentDescription marks the icon as decorative, so screen readers skip it.
            AppIcon(imageVector = AppIcons.business, contentDescription = null)
        }
    }

    /**
     * The RowScope receiver means this content can only be invoked inside a row-scoped slot.
     */
    internal val `lambda$1317420188`: @Composable RowScope.() -> Unit = {
        AppText("Iniciar sesión de nuevo")
    }

    /**
     * Dos sesiones guardadas de ejemplo, sin email ni usuario activos.
     */
    internal val `lambda$393908760`: @Composable () -> Unit = {
        val sesionesPreview = listOf(
            SesionGuardada(
                tenantId = 501L,
                businessId = 20L,
                userId = 10L,
                sessionId = "s1",
                accessToken = "t",
                refreshToken = "r",
                email = "",
                tenantName = "Distribuidora El Sol",
                roles = listOf("ADMIN"),
            ),
            SesionGuardada(
                tenantId = 702L,
                businessId = 20L,
                userId = 30L,
                sessionId = "s2",
                accessToken = "t",
                refreshToken = "r",
                email = "",
                tenantName = "Ferretería Central",
                roles = listOf("CAJERO"),
            ),
        )
        SesionesGuardadasDialog(
            sesionesGuardadas = sesionesPreview,
            activeUserEmail = null,
            activeUserId = null,
            onSeleccionarSesion = {},
            onIniciarSesionNueva = {},
        )
    }
}
