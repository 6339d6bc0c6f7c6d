/*
 * Renders ProfileSesionesPanel inside an AppSurface on the theme background, fed with hand-built
 * active and history sessions so the panel can be viewed without a repository call.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

@Composable
private fun ProfileSesionesPanelPreview() {
    AppSurface(color = AppTheme.colorScheme.background) {
        // The first active session fills positions six through nine and ends with true, while the
        // second leaves those null and ends with false, so both shapes reach the panel.
        val sesiones = listOf(
            SesionActivaResponse(
                "a", "Caja 1", "DESKTOP", "Windows 11", null, "203.0.113.4",
                "Guatemala", "GT", "2026-10-26T10:15:00", "2026-10-26T08:00:00", true,
            ),
            SesionActivaResponse(
                "b", "Galaxy A54", "PHONE", "Android 14", null, null, null, null,
                "2026-10-25T19:40:00", "2026-10-20T07:30:00", false,
            ),
        )
        val historial = listOf(
            SesionHistorialResponse(
                "c", "iPad", "TABLET", "iPadOS 18", null, null, null, null,
                "2026-10-10T09:00:00", "2026-10-11T09:00:00", null, null, null,
                "Cierre manual",
            ),
        )
        // Arguments are positional, and the two empty lambdas make any callbacks the panel fires
        // do nothing here.
        ProfileSesionesPanel(sesiones, historial, false, { }, { }, Modifier.padding(Dimens.spaceLarge))
    }
}
