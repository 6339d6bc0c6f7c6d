/*
 * Shows the no-permission state by filling StateViewContent with a lock icon in the theme's error
 * color, fixed texts and one primary button that passes its click straight to onCerrar.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

/**
 * [StateViewContent] para el caso de acceso sin permiso.
 *
 * Muestra un botón "Cerrar" que emite [onCerrar].
 */
@Composable
fun PermisoDenegadoView(
    onCerrar: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the primary button is set, so closing is the one action offered, and the caller's
    // modifier reaches the shared layout unchanged.
    StateViewContent(
        icon = AppIcons.lock,
        iconTint = MaterialTheme.colorScheme.error,
        title = "Acceso restringido",
        description = "No tienes el permiso necesario para ver este detalle.",
        modifier = modifier,
        primaryButtonText = "Cerrar",
        onPrimaryClick = onCerrar
    )
}

@Preview
@Composable
private fun PermisoDenegadoViewPreview() {
    TiendaAppSaaSTheme {
        // An empty lambda is enough because the preview only draws the layout.
        PermisoDenegadoView(onCerrar = {})
    }
}
