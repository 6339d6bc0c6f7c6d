/*
 * Renders ProductoRendimientoContent on a themed background surface with sample performance data,
 * for previewing the screen without a view model.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

private val productoRendimientoPreview: @Composable () -> Unit = {
    AppSurface(color = AppTheme.colorScheme.background) {
        // The default callbacks are empty lambdas, so interactions do nothing, and lectura stays
        // null, so the example's suggested reading is used.
        ProductoRendimientoContent(
            state = ProductoRendimientoUiState(rendimiento = rendimientoEjemplo()),
            callbacks = ProductoRendimientoCallbacks(),
            modifier = Modifier.padding(Dimens.spaceLarge)
        )
    }
}
