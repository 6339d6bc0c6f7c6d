package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.PermisosPorModuloResponse
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun Encabezado(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
) {
    val cs = AppTheme.colorScheme
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppIcon(icono, null, modifier = Modifier.size(Dimens.iconSize), tint = cs.primary)
        Column {
            AppText(text = titulo, style = AppTheme.typography.labelLarge, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
            AppText(text = subtitulo, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
        }
    }
}

/** Diálogo para descartar cambios sin guardar. */
@Composable
private fun DescartarCambiosDialog(
    onDescartar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    AppDialog(
        onDismiss = onDismiss,
        content = { descartarCambiosContenido(cs, onDismiss, onDescartar) },
    )
}

/** Datos de muestra para el Preview. */
private fun gestionEjemplo(): GestionPermisosUiState {
    val permVentas = listOf(gestionEjemploPermiso("VENTAS_VER", "Ver ventas", "ventas"), gestionEjemploPermiso("VENTAS_ANULAR", "Anular ventas", "ventas"))
    val permNav = listOf(gestionEjemploPermiso("PANTALLA_FACTURACION", "Ver facturación", "navegacion"), gestionEjemploPermiso("PANTALLA_ADMINISTRACION", "Ver administración", "navegacion"))
    val rolCajero = RolResponse(
        id = 3L,
        nombre = "CAJERO",
        descripcion = "Cobra en caja",
        permisos = permVentas.take(1) + permNav.take(1),
    )
    // Each module name here matches the third argument given to the sample permissions of that
    // group.
    val catalogo = listOf(
        PermisosPorModuloResponse(modulo = "ventas", permisos = permVentas),
        PermisosPorModuloResponse(modulo = "navegacion", permisos = permNav),
    )
    // Both selections differ from their originals, so the sample starts with changes: role 4
    // added, code "VENTAS_ANULAR" added and "PANTALLA_ADMINISTRACION" dropped.
    return GestionPermisosUiState(
        2L,
        "María José López",
        listOf(
            rolCajero,
            RolResponse(id = 4L, nombre = "VENDEDOR", descripcion = "Atiende y vende", permisos = permVentas),
        ),
        catalogo,
        true,
        rolIdsOriginales = setOf(3L),
        rolIdsSeleccionados = setOf(3L, 4L),
        codigosOriginales = setOf("PANTALLA_ADMINISTRACION"),
        codigosSeleccionados = setOf("VENTAS_ANULAR"),
    )
}

/**
 * The 1280×800 canvas renders the screen at a wide landscape size.
 */
@Preview(name = "Gestión de acceso", widthDp = 1280, heightDp = 800)
@Composable
private fun GestionPermisosPreview() {
    TiendaAppSaaSTheme {
        GestionPermisosScreen(volverAlMenu = {})
    }
}
