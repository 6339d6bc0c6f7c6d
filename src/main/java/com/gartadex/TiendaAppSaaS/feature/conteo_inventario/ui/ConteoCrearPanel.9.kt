package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Contenido de la tarjeta de `ConteoCrearPanel`: el catálogo. */
@Composable
private fun ColumnScope.ConteoCrearPanelCardContent(
    state: ConteosUiState,
    callbacks: ConteoCrearCallbacks,
) {
    CatalogoPanel(state = state, callbacks = callbacks)
}

// ── Sub-composables con alcance (scope = receiver) ─────────────────────────────

@Composable
private fun ConteoCrearPanelCardContentSeccionDatosIcono(colors: ColorScheme) {
    // A null description marks the icon as decorative, so accessibility services skip it.
    AppIcon(
        icon = AppIcons.notes,
        contentDescription = null,
        tint = colors.onSurfaceVariant,
    )
}

@Composable
private fun RowScope.ConteoCrearPanelCardContentBodegaARevisarTexto(elegida: BodegaResumenResponse?) {
    // Shows "Cambiar" once a bodega is chosen, "Elegir" otherwise.
    AppText(
        text = if (elegida != null) "Cambiar" else "Elegir",
    )
}

private fun ConteoCrearPanelCardContentBodegaARevisarSeleccionar(
    abierto: MutableState<Boolean>,
    onBodega: (Long) -> Unit,
    bodega: BodegaResumenResponse,
) {
    // The picker is closed before the chosen id is passed on, so every selection both dismisses it
    // and reports exactly one bodega id.
    abierto.value = false
    onBodega(bodega.id)
}

@Composable
private fun ConteoCrearPanelSeleccionadoQuitarIcono(
    producto: ConteoProductoUi,
    colors: ColorScheme,
) {
    // The product name goes into the description so each remove button is announced separately by
    // screen readers.
    AppIcon(
        icon = AppIcons.close,
        contentDescription = "Quitar " + producto.nombre,
        tint = colors.error,
    )
}

// Botón para quitar un producto seleccionado; deshabilitado cuando la selección está bloqueada.
@Composable
private fun ConteoCrearPanelSeleccionadoQuitarBoton(
    callbacks: ConteoCrearCallbacks,
    producto: ConteoProductoUi,
    bloqueado: Boolean,
    colors: ColorScheme,
) {
    // Keyed on callbacks and producto, so the click lambda is rebuilt only when either changes and
    // always removes the current product's id.
    val onQuitar = remember(callbacks, producto) {
        { callbacks.onQuitar(producto.productoId) }
    }
    // Removal stays disabled while the selection is locked.
    AppIconButton(
        onClick = onQuitar,
        enabled = !bloqueado,
    ) {
        ConteoCrearPanelSeleccionadoQuitarIcono(producto = producto, colors = colors)
    }
}

// Contenido del botón de crear: indicador de progreso mientras se envía, si no el texto.
@Composable
private fun RowScope.ConteoCrearPanelPieCrearContenido(
    form: ConteoCrearFormState,
    colors: ColorScheme,
) {
    // While submitting, the spinner and "Creando..." replace the label, so the selected count is
    // hidden.
    if (form.isSubmitting) {
        AppCircularProgressIndicator(
            Modifier.size(16.dp),
            colors.onPrimary,
            Dimens.progressStroke,
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText(text = "Creando...")
    } else {
        // An empty selection gives the plain label; with three products selected it reads "Crear
        // revisión y bloquear (3)".
        AppText(
            text = if (form.seleccionados.isEmpty()) {
                "Crear revisión"
            } else {
                "Crear revisión y bloquear (" + form.seleccionados.size + ")"
            },
        )
    }
}

@Composable
private fun ConteoCrearPanelCardContentCatalogoBuscarIcono(colors: ColorScheme) {
    AppIcon(
        icon = AppIcons.search,
        contentDescription = null,
        tint = colors.onSurfaceVariant,
    )
}

// ── Lambdas lazy del catálogo ─────────────────────────────────────────────────────

private fun CatalogoKey(index: Int, producto: ConteoProductoUi): Any = producto.productoId

@Composable
private fun LazyItemScope.LazyItemScopeConteoCrearPanelCardContentCatalogoNota(colors: ColorScheme) {
    val modifier = Modifier.padding(
        horizontal = Dimens.spaceLarge,
        vertical = Dimens.spaceLarge,
    )
    // The 50 in this message is literal text, not derived from the list size.
    AppText(
        text = "Se muestran los primeros 50. Afina la búsqueda para ver más.",
        modifier = modifier,
        color = colors.onSurfaceVariant,
        style = AppTheme.typography.labelSmall,
    )
}
