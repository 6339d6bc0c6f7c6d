/*
 * Holds composable lambdas as fields of one object, so each lambda is created once and reused
 * instead of being rebuilt at every call site. Some are button bodies that run inside a RowScope
 * and lay out an icon, a small spacer and a label. The others are previews: one builds a sample
 * user detail screen, one wraps that screen in a themed surface, and one shows the
 * temporary-password dialog.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Lambdas @Composable sin captura del panel de detalle de usuario y sus previews.
 */
internal object UsuarioDetallePanelSingletons {

    /**
     * Renders nothing for any user it receives. It can fill a slot that requires an item
     * composable when no item should be drawn.
     */
    internal val emptyUsuarioItem: @Composable (UsuarioResumenResponse) -> Unit = { }

    /**
     * Selects the sample user with id 2L and grants all four permissions, so every
     * permission-gated part of the detail panel appears. The bare positional true binds to
     * whatever UsuariosUiState parameter comes after usuarios, so reordering that constructor
     * changes its meaning.
     */
    internal val previewDetalleContent: @Composable () -> Unit = {
        val usuarios = usuariosEjemplo()
        UsuarioDetalleContent(
            state = UsuariosUiState(
                usuarios = usuarios,
                true,
                selectedId = 2L,
            ),
            cb = UsuarioDetalleCallbacks(),
            permisos = PermisosUsuarios(
                puedeVerReportes = true,
                puedeVerBancaPersonal = true,
                puedeCrear = true,
                puedeEditar = true,
            ),
            modifier = Modifier.fillMaxSize(),
        )
    }

    internal val previewDetalleSurface: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
        ) {
            // Called as the surface's content, so this preview is the detail preview on the
            // theme's background color.
            previewDetalleContent()
        }
    }

    /**
     * remember keeps the same no-op dismiss lambda across recompositions of the preview.
     */
    internal val previewPasswordTemporalDialog: @Composable () -> Unit = {
        PasswordTemporalUsuarioDialog(
            password = "Kx7#pQ2m",
            onDismiss = remember { {} },
        )
    }

    /**
     * The icon has a null contentDescription because the text label beside it already names the
     * action. The next three button bodies follow the same icon, spacer and label pattern.
     */
    internal val resetearPasswordButtonContent: @Composable RowScope.() -> Unit = {
        AppIcon(
            icon = AppIcons.key,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
        Spacer(modifier = Modifier.width(Dimens.spaceSmall))
        AppText(text = "Resetear contraseña")
    }

    internal val gestionarRolesButtonContent: @Composable RowScope.() -> Unit = {
        AppIcon(
            icon = AppIcons.manageAccounts,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
        Spacer(modifier = Modifier.width(Dimens.spaceSmall))
        AppText(text = "Gestionar roles y permisos")
    }

    internal val configurarNotificacionesButtonContent: @Composable RowScope.() -> Unit = {
        AppIcon(
            icon = AppIcons.notifications,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
        Spacer(modifier = Modifier.width(Dimens.spaceSmall))
        AppText(text = "Configurar notificaciones")
    }

    internal val verSesionesButtonContent: @Composable RowScope.() -> Unit = {
        AppIcon(
            icon = AppIcons.computer,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
        )
        Spacer(modifier = Modifier.width(Dimens.spaceSmall))
        AppText(text = "Ver sesiones activas")
    }

    /**
     * Text only, with no icon or spacer, unlike the action buttons above.
     */
    internal val cancelarButtonContent: @Composable RowScope.() -> Unit = {
        AppText(text = "Cancelar")
    }
}
