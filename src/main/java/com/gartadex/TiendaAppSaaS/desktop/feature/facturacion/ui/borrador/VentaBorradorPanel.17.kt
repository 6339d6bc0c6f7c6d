package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.AvisoBox
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClienteSugerenciaUiModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Menu, close, refresh, client-warning and client-suggestion pieces of the sale draft panel.

@Composable
private fun BorradorMenuButton(
    st: VentaBorradorUiState,
    menuAbierto: MutableState<Boolean>,
    cs: androidx.compose.material3.ColorScheme,
) {
    // With no keys, this lambda keeps the first menuAbierto it saw, so callers must pass the same
    // state object on every recomposition.
    val onClick = remember { { menuAbierto.setMenuAbierto(true) } }
    AppIconButton(
        onClick = onClick,
        enabled = !st.cargando,
    ) {
        AppIcon(AppIcons.moreVert, "Más opciones", tint = cs.onSurfaceVariant)
    }
}

private fun MutableState<Boolean>.setMenuAbierto(abierto: Boolean) {
    value = abierto
}

private fun editarDesdeMenu(
    acciones: VentaBorradorAcciones,
    menuAbierto: MutableState<Boolean>,
) {
    // The menu closes before the action runs, so it stays closed even if onEditar throws.
    menuAbierto.setMenuAbierto(false)
    acciones.onEditar()
}

private fun descartarDesdeMenu(
    acciones: VentaBorradorAcciones,
    menuAbierto: MutableState<Boolean>,
) {
    // Same order as editing: close first, then discard.
    menuAbierto.setMenuAbierto(false)
    acciones.onDescartar()
}

@Composable
private fun BorradorCloseButton(
    acciones: VentaBorradorAcciones,
    st: VentaBorradorUiState,
    cs: androidx.compose.material3.ColorScheme,
) {
    // Unlike the menu button, this is disabled only while the header is being submitted, not while
    // st.cargando.
    AppIconButton(
        onClick = acciones.onCerrar,
        enabled = !st.isSubmittingEncabezado,
    ) {
        AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
    }
}

@Composable
private fun RowScope.RefrescarContent(
    st: VentaBorradorUiState,
    ty: androidx.compose.material3.Typography,
) {
    when {
        // The spinner and icon share the 14 dp size, so the label does not shift while the list
        // loads.
        st.posListaCargando -> AppCircularProgressIndicator(
            modifier = Modifier.size(14.dp),
        )

        else -> AppIcon(AppIcons.refresh, null, modifier = Modifier.size(14.dp))
    }
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText("REFRESCAR", style = ty.labelSmall, fontWeight = FontWeight.Bold)
}

@Composable
private fun AnimatedVisibilityScope.AvisoClienteRequerido(
    cs: androidx.compose.material3.ColorScheme,
) {
    AvisoBox(
        mensaje = "Esta modalidad requiere seleccionar un cliente.",
        containerColor = cs.errorContainer,
        contentColor = cs.error,
    )
}

/**
 * This runs on every layout pass and converts pixels to Dp with the given density. For example,
 * 300 px at density 1.5 gives 200 dp.
 */
private fun Modifier.actualizarAncho(
    density: Density,
    ancho: MutableState<Dp>,
): Modifier =
    onGloballyPositioned { coordenadas ->
        with(density) { ancho.setAncho(coordenadas.size.width.toDp()) }
    }

private fun MutableState<Dp>.setAncho(valor: Dp) {
    value = valor
}

private fun LazyListScope.ClientesSugeridos(
    sugerencias: List<ClienteSugerenciaUiModel>,
    acciones: VentaBorradorAcciones,
    marcada: MutableState<Boolean>,
) {
    // Keys come from s.id, so ids must be unique; LazyList throws on duplicate keys.
    itemsIndexed(
        items = sugerencias,
        key = { _, s -> s.id },
    ) { _, sugerenciaActual ->
        ClienteSugerenciaRow(
            modifier = Modifier.fillMaxWidth().padding(bottom = Dimens.spaceSmall),
            item = sugerenciaActual,
            seleccionado = marcada.value,
            onClick = {
                marcada.onSugerenciaSeleccionadaDesdeLista(
                    acciones = acciones,
                    sugerencia = sugerenciaActual,
                )
            },
        )
    }
}

private fun MutableState<Boolean>.onSugerenciaSeleccionadaDesdeLista(
    acciones: VentaBorradorAcciones,
    sugerencia: ClienteSugerenciaUiModel,
) {
    // The flag is set before delegating and is never cleared here.
    value = true
    onSugerenciaSeleccionada(acciones, sugerencia)
}
