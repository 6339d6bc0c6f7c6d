/*
 * Holds fixed composable lambdas for the cash history screen: a search icon, the row contents of
 * several action buttons, and a sample rendering of CajaHistorialContent. Because they live in an
 * object, each lambda is created once and the same instance is reused on every recomposition.
 * Entries with an icon share one layout: a 16 dp icon, a 6 dp gap, then the label.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Contenidos fijos de CajaHistorialContent: icono de búsqueda, contenidos de botones
 * y el preview de Desktop.
 */
internal object CajaHistorialContentComposables {
    val iconoBuscar: @Composable () -> Unit = {
        AppIcon(AppIcons.Search, null, Modifier.size(16.dp))
    }

    /**
     * The RowScope receiver means this can only be invoked where a caller supplies a row scope, so
     * the icon, spacer and text sit side by side.
     */
    val botonImprimir: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Print, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        AppText("Imprimir")
    }

    val botonSubirServidor: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Sync, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        AppText("Subir al servidor")
    }

    val botonEditarVenta: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Edit, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        AppText("Editar venta")
    }

    val botonInvalidarVenta: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Block, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        AppText("Invalidar venta")
    }

    /**
     * Text-only content, with no icon or spacer, unlike the entries above.
     */
    val botonReintentar: @Composable RowScope.() -> Unit = {
        AppText("Reintentar")
    }

    val botonCancelar: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    /**
     * Indexing docsPreview[1] needs at least two sample documents; with fewer it throws
     * IndexOutOfBoundsException when this composes. The modifier fixes the render size at 1280 by
     * 720 dp.
     */
    val previewContent: @Composable () -> Unit = @Composable {
        CajaHistorialContent(
            state = CajaHistorialUiState(
                todos = docsPreview,
                filtro = FiltroHistorial.TODOS,
                ventaSeleccionada = docsPreview[1],
                lineasDetalle = listOf(
                    LineaVentaLocal("Coca-Cola 600 ml", null, "u", 2.0, 1_000L, 2_000L, null)
                ),
                empresaInfo = EmpresaInfoTicket(
                    nombre = "Tienda La Esquina",
                    nit = "1234567-8",
                    direccion = "Zona 1, Guatemala",
                    telefono = "5555-1234",
                ),
                turnoCerrado = false,
            ),
            acciones = CajaHistorialAcciones(),
            modifier = Modifier.size(width = 1280.dp, height = 720.dp),
        )
    }

    /**
     * Wraps previewContent as the content of AppSurface, so the sample renders inside that
     * surface.
     */
    val surfaceContent: @Composable () -> Unit = {
        AppSurface(content = previewContent)
    }
}
