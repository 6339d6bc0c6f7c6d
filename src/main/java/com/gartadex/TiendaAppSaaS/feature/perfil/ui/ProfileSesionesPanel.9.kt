package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Icono según el tipo de dispositivo; teléfono cuando no se conoce.
private fun iconoDispositivo(tipo: String?): ImageVector = when {
    // An unknown type falls back to the phone icon, the same as the else branch.
    tipo == null -> AppIcons.phoneAndroid
    // Tablet is checked before desktop, so a type such as "TABLET_PC" gets the tablet icon;
    // reordering these branches would change that.
    tipo.contains("TABLET", ignoreCase = true) -> AppIcons.tablet
    // Both are case-insensitive substring matches, so any type containing "pc" anywhere shows the
    // computer icon.
    tipo.contains("DESKTOP", ignoreCase = true) || tipo.contains("PC", ignoreCase = true) -> AppIcons.computer
    else -> AppIcons.phoneAndroid
}

@Preview(name = "Sesiones", widthDp = 520, heightDp = 700)
@Composable
private fun ProfileSesionesPreview() {
    TiendaAppSaaSTheme {
        // Empty lists and no-op callbacks let the preview render without data.
        ProfileSesionesPanel(
            sesiones = emptyList(),
            historial = emptyList(),
            isCerrando = false,
            onCerrarSesion = {},
            onCerrarTodas = {}
        )
    }
}

@Composable
private fun RowScope.CerrarTodasContent(cs: ColorScheme) {
    AppIcon(AppIcons.logout, null, Modifier.size(Dimens.smallIconSize), tint = cs.error)
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText("Cerrar todas las sesiones", color = cs.error)
}

@Composable
private fun RowScope.CerrarSesionContent(cs: ColorScheme, ty: androidx.compose.material3.Typography) {
    AppIcon(AppIcons.logout, null, Modifier.size(14.dp), tint = cs.error)
    Spacer(Modifier.width(6.dp))
    AppText("Cerrar sesión", color = cs.error, style = ty.labelMedium)
}
