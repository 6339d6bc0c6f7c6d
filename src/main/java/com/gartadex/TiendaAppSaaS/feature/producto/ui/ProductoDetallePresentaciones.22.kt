package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

/**
 * Every panel icon uses the `onSurfaceVariant` tint, so they all look alike.
 */
@Composable
private fun PanelPresentacionEditarIcono(cs: ColorScheme) {
    AppIcon(
        imageVector = AppIcons.Edit,
        contentDescription = "Editar presentación",
        tint = cs.onSurfaceVariant,
    )
}

/**
 * `onEditar` goes straight to `onClick`, so it takes no arguments and cannot tell which
 * presentation was tapped. The same holds for `onHistorial`, `onReventa` and `onVolver`.
 */
@Composable
private fun PanelPresentacionBotonEditar(
    callbacks: PresentacionesCallbacks,
    cs: ColorScheme,
) {
    AppIconButton(onClick = callbacks.onEditar) { PanelPresentacionEditarIcono(cs) }
}

@Composable
private fun PanelPresentacionImprimirIcono(cs: ColorScheme) {
    AppIcon(
        imageVector = AppIcons.Print,
        contentDescription = "Imprimir etiqueta",
        tint = cs.onSurfaceVariant,
    )
}

/**
 * Printing is the only action that needs the row's presentation, so `p` is bound into a
 * no-argument lambda here. The other buttons pass their callback as it is.
 */
@Composable
private fun PanelPresentacionBotonImprimir(
    imprimir: (PresentacionProductoResponse) -> Unit,
    p: PresentacionProductoResponse,
    cs: ColorScheme,
) {
    // Hands this presentation to the print callback; rebuilt only when either changes.
    val onImprimir = remember(imprimir, p) { { imprimir(p) } }
    AppIconButton(onClick = onImprimir) { PanelPresentacionImprimirIcono(cs) }
}

@Composable
private fun PanelPresentacionHistorialIcono(cs: ColorScheme) {
    AppIcon(
        imageVector = AppIcons.ShowChart,
        contentDescription = "Historial de precios",
        tint = cs.onSurfaceVariant,
    )
}

@Composable
private fun PanelPresentacionBotonHistorial(
    callbacks: PresentacionesCallbacks,
    cs: ColorScheme,
) {
    AppIconButton(onClick = callbacks.onHistorial) { PanelPresentacionHistorialIcono(cs) }
}

@Composable
private fun PanelPresentacionPrecioIcono(cs: ColorScheme) {
    AppIcon(
        imageVector = AppIcons.TrendingUp,
        contentDescription = "Precio y reventa",
        tint = cs.onSurfaceVariant,
    )
}

@Composable
private fun PanelPresentacionBotonReventa(
    callbacks: PresentacionesCallbacks,
    cs: ColorScheme,
) {
    AppIconButton(onClick = callbacks.onReventa) { PanelPresentacionPrecioIcono(cs) }
}

@Composable
private fun PanelPresentacionCerrarIcono(cs: ColorScheme) {
    // The positional arguments are the image vector, then the content description.
    AppIcon(AppIcons.Close, "Cerrar", tint = cs.onSurfaceVariant)
}

/**
 * The back action uses the close icon labelled "Cerrar".
 */
@Composable
private fun PanelPresentacionBotonVolver(
    callbacks: PresentacionesCallbacks,
    cs: ColorScheme,
) {
    AppIconButton(onClick = callbacks.onVolver) { PanelPresentacionCerrarIcono(cs) }
}
