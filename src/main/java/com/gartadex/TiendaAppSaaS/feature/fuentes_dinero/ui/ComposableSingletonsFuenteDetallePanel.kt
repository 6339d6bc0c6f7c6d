/*
 * Supplies fixed sample composables for the fuente detail view. Each content lambda builds a
 * FuentesUiState in DETALLE mode, pairs it with default FuenteDetalleCallbacks and
 * permisosEjemplo, and renders FuenteDetalleContent. Each surface lambda wraps one content lambda
 * in AppSurface on the theme background.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

/**
 * Uses fuenteDetalleEjemplo() unchanged as the selected fuente.
 */
internal val fuenteDetalleContent: @Composable () -> Unit = {
    val state = FuentesUiState(loadedTenantId = 1L, panelMode = FuentePanelMode.DETALLE, selectedFuente = fuenteDetalleEjemplo())
    val callbacks = FuenteDetalleCallbacks()
    val fuentesPermisos = permisosEjemplo
    FuenteDetalleContent(
        state = state,
        callbacks = callbacks,
        fuentesPermisos = fuentesPermisos,
    )
}

/**
 * Hands the content lambda to AppSurface rather than calling it, so it is composed inside the
 * surface.
 */
internal val fuenteDetalleSurface: @Composable () -> Unit = {
    AppSurface(color = AppTheme.colorScheme.background, content = fuenteDetalleContent)
}

// Preview sample: the main operating cash box.
internal val fuenteDetalleCajaPrincipalContent: @Composable () -> Unit = {
    val state = FuentesUiState(loadedTenantId = 1L, panelMode = FuentePanelMode.DETALLE, selectedFuente = fuenteDetalleEjemplo().copy(codigo = "CAJA_PRINCIPAL", nombre = "Caja principal", tipo = "CAJA_OPERATIVA", descripcion = null))
    val callbacks = FuenteDetalleCallbacks()
    val fuentesPermisos = permisosEjemplo
    FuenteDetalleContent(
        state = state,
        callbacks = callbacks,
        fuentesPermisos = fuentesPermisos,
    )
}

/**
 * Same wrapping for the copy whose codigo, nombre and tipo are overridden and whose descripcion is
 * set to null.
 */
internal val fuenteDetalleCajaPrincipalSurface: @Composable () -> Unit = {
    AppSurface(color = AppTheme.colorScheme.background, content = fuenteDetalleCajaPrincipalContent)
}
