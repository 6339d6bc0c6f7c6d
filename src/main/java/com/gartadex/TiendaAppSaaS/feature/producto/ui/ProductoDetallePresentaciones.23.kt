package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/** Acciones del encabezado del panel de presentación; solo se muestran en la vista de presentación. */
@Composable
private fun RowScope.panelPresentacionAcciones(
    vista: ProductoDetallePanel,
    permisos: PermisosDetalleProducto,
    p: PresentacionProductoResponse,
    callbacks: PresentacionesCallbacks,
    reventa: Boolean,
    cs: ColorScheme,
) {
    // Every action below, Close included, depends on this check, so any other panel view gets an
    // empty action area from this function.
    if (vista != ProductoDetallePanel.PRESENTACION) return
    // Editar solo aparece con permiso y si la presentación está activa; las acciones no
    // disponibles se ocultan en lugar de deshabilitarse.
    if (permisos.editarPresentaciones && p.activo) {
        AppTooltip("Editar presentación") { panelPresentacionEditar(callbacks, cs) }
    }
    // Printing has no permission flag of its own; the button appears only when a print handler was
    // supplied.
    callbacks.onImprimirEtiqueta?.let { imprimir ->
        AppTooltip("Imprimir etiqueta") { panelPresentacionImprimir(imprimir, p, cs) }
    }
    if (permisos.verHistorialPrecios) {
        AppTooltip("Historial de precios") { panelPresentacionHistorial(callbacks, cs) }
    }
    if (reventa) {
        AppTooltip("Precio y reventa") { panelPresentacionPrecioReventa(callbacks, cs) }
    }
    // Close has no condition, so the presentation view always shows at least this one action.
    AppTooltip("Cerrar (Esc)") { panelPresentacionCerrar(callbacks, cs) }
}

/** Botón de volver del encabezado del panel. */
@Composable
private fun encabezadoVolverBoton(
    onVolver: () -> Unit,
    cs: ColorScheme,
) {
    AppIconButton(onClick = onVolver) {
        AppIcon(AppIcons.arrowBack, contentDescription = "Volver", tint = cs.onSurface)
    }
}

// ── Cuerpo — información de la presentación ────────────────────────────

@Composable
private fun ColumnScope.presentacionInfoFilasPrincipales(
    p: PresentacionProductoResponse,
    cs: ColorScheme,
    tipo: String,
    acentoFondo: Color,
    acento: Color,
) {
    InfoFila("Tipo") { SubtleTag(tipoPresentacionLabel(tipo), acentoFondo, acento) }
    // An inactive presentation reuses the theme's error colour rather than a warning colour.
    InfoFilaTexto("Estado", if (p.activo) "Activo" else "Inactivo", if (p.activo) getSuccessGreen(cs) else cs.error)
    // La fila solo aparece si la presentación es la principal (nunca se muestra "No").
    if (p.esPrincipal) {
        InfoFila("Principal") { SubtleTag("Presentación principal", getWarningContainer(cs), getWarningAccent(cs)) }
    }
}

/**
 * Detail rows. The factor comes in as a parameter rather than from p, and the minimum sale
 * quantity uses the same unit label as the measure row.
 */
@Composable
private fun ColumnScope.presentacionInfoFilasDetalle(
    p: PresentacionProductoResponse,
    unidad: String,
    factor: Decimal,
) {
    InfoFilaTexto("Medida", "${p.unidadNombre} ($unidad)")
    InfoFilaTexto("Factor de conversión", "× ${factor.sinCeros()}")
    InfoFilaTexto("Mínimo de venta", "${p.cantidadMinimaVenta.sinCeros()} $unidad")
}
