/*
 * Holds fixed composable content blocks for the profile sections, each stored once in an object so
 * every caller reads the same lambda instance. Most blocks are icons: person, phone, cake, email
 * and lock at 18.dp with a null description, plus a 16.dp close icon and an 18.dp calendar icon
 * that each carry a text description. The blocks with a RowScope receiver supply row content: the
 * "Descartar" and "Cancelar" labels, and a "Ver sesiones" label followed by a chevron. The last
 * block wraps the sample-session block in an AppSurface, and the sample block renders
 * SesionesColumnas with fixed data.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Every member is an immutable val, so each lambda is built once and then shared by every
 * composition that reads it.
 */
internal object `ComposableSingletons$PerfilSeccionesKt` {
    /**
     * Uses the 18.dp size shared by all the leading icons in this object. Only the close and
     * calendar icons pass a text description instead of null.
     */
    internal val `lambda$536796672`: @Composable () -> Unit =
        {
            AppIcon(
                icon = AppIcons.Person,
                description = null,
                modifier = Modifier.Companion.size(18.dp)
            )
            Unit
        }

    /**
     * Has the same content as the block above but is a separate instance, so callers that hold
     * different fields receive different objects.
     */
    internal val `lambda$-292852321`: @Composable () -> Unit =
        {
            AppIcon(
                icon = AppIcons.Person,
                description = null,
                modifier = Modifier.Companion.size(18.dp)
            )
            Unit
        }

    internal val `lambda$-1122501314`: @Composable () -> Unit =
        {
            AppIcon(
                icon = AppIcons.Phone,
                description = null,
                modifier = Modifier.Companion.size(18.dp)
            )
            Unit
        }

    internal val `lambda$-1952150307`: @Composable () -> Unit =
        {
            AppIcon(
                icon = AppIcons.Cake,
                description = null,
                modifier = Modifier.Companion.size(18.dp)
            )
            Unit
        }

    /**
     * At 16.dp it is smaller than the 18.dp icons around it. Its description, "Quitar fecha", is
     * the text label passed for this icon.
     */
    internal val `lambda$-234678609`: @Composable () -> Unit =
        {
            AppIcon(
                icon = AppIcons.Close,
                description = "Quitar fecha",
                modifier = Modifier.Companion.size(16.dp)
            )
            Unit
        }

    /**
     * Together with the close icon above, these are the only two blocks in the object that pass a
     * non-null description.
     */
    internal val `lambda$-1540706454`: @Composable () -> Unit =
        {
            AppIcon(
                icon = AppIcons.CalendarMonth,
                description = "Elegir fecha",
                modifier = Modifier.Companion.size(18.dp)
            )
            Unit
        }

    internal val `lambda$-771964980`: @Composable () -> Unit =
        {
            AppIcon(
                icon = AppIcons.Email,
                description = null,
                modifier = Modifier.Companion.size(18.dp)
            )
            Unit
        }

    /**
     * The RowScope receiver means this block can only be invoked inside a row scope, so the caller
     * decides the row that holds the label.
     */
    internal val `lambda$114734256`: @Composable RowScope.() -> Unit =
        {
            AppText("Descartar")
            Unit
        }

    /**
     * Children run in order: label, then a Dimens.SpaceSmall gap, then a 16.dp chevron. Without
     * the Spacer the chevron would sit directly against the text.
     */
    internal val `lambda$791644895`: @Composable RowScope.() -> Unit =
        {
            AppText("Ver sesiones")
            Spacer(modifier = Modifier.Companion.width(Dimens.SpaceSmall))
            AppIcon(
                icon = AppIcons.ChevronRight,
                description = null,
                modifier = Modifier.Companion.size(16.dp)
            )
            Unit
        }

    /**
     * Has the same content as the earlier "Descartar" block but is held in its own field.
     */
    internal val `lambda$561285920`: @Composable RowScope.() -> Unit =
        {
            AppText("Descartar")
            Unit
        }

    internal val `lambda$-763806588`: @Composable () -> Unit =
        {
            AppIcon(
                icon = AppIcons.Lock,
                description = null,
                modifier = Modifier.Companion.size(18.dp)
            )
            Unit
        }

    /**
     * This "Cancelar" label appears twice in the object, here and in the next field, each as a
     * separate instance.
     */
    internal val `lambda$-1241633807`: @Composable RowScope.() -> Unit =
        {
            AppText("Cancelar")
            Unit
        }

    internal val `lambda$-898760349`: @Composable RowScope.() -> Unit =
        {
            AppText("Cancelar")
            Unit
        }

    // Sample sessions shown in the preview.
    internal val `lambda$252131808`: @Composable () -> Unit =
        {
            val activas = listOf(
                SesionActivaResponse(
                    id = "a",
                    deviceName = "CAJA-01",
                    deviceType = "Escritorio",
                    os = "Windows",
                    ipAddress = "203.0.113.4",
                    city = "Guatemala",
                    lastActivityAt = "2026-10-26T10:15:00",
                    loginAt = "2026-10-26T08:00:00",
                    isCurrent = true
                ),
                SesionActivaResponse(
                    id = "b",
                    deviceName = "Galaxy A54",
                    deviceType = "PHONE",
                    os = "Android 14",
                    lastActivityAt = "2026-10-25T19:40:00",
                    loginAt = "2026-10-20T07:30:00"
                )
            )

            val historial = listOf(
                SesionHistorialResponse(
                    id = "c",
                    deviceName = "iPad",
                    deviceType = "TABLET",
                    os = "iPadOS 18",
                    loginAt = "2026-10-10T09:00:00",
                    logoutAt = "2026-10-11T09:00:00",
                    revokeReason = "Cierre manual"
                )
            )
            SesionesColumnas(
                sesionesActivas = activas,
                historial = historial,
                isLoading = false,
                mostrarHistorial = false,
                onSesionClick = remember { { _: String -> } },
                onDismiss = remember { { } }
            )
            Unit
        }

    /**
     * Reads the sample-session block when it is invoked, after the object is initialized, so the
     * declaration order of the two fields does not matter. That sample passes isLoading and
     * mostrarHistorial as false. Its no-op callbacks are wrapped in remember, so the same
     * instances are kept across recompositions.
     */
    internal val `lambda$337891969`: @Composable () -> Unit =
        {
            AppSurface(
                color = AppTheme.colorScheme.background,
                content = `lambda$252131808`
            )
            Unit
        }
}
