package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.feature.compra.ui.soloDecimal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import java.util.UUID

/** Contenido de la tarjeta: alterna entre el buscador de productos y los items agregados. */
@Composable
private fun ColumnScope.TransferenciaFormPanelContent(
    buscando: Boolean,
    state: TransferenciasUiState,
    callbacks: TransferenciaFormCallbacks,
    form: TransferenciaFormState,
    aritmetica: AritmeticaDecimal,
    bloqueado: Boolean,
) {
    if (buscando) {
        BuscadorProductosPanel(state = state, callbacks = callbacks)
    } else {
        ItemsAgregadosPanel(
            form = form,
            thumbs = state.thumbs,
            aritmetica = aritmetica,
            bloqueado = bloqueado,
            onQuitar = callbacks.onQuitarLinea,
        )
    }
}

@Composable
private fun SeccionEncabezadoTagIcon(cs: ColorScheme) {
    // Null content description: the icon is decorative.
    AppIcon(AppIcons.tag, null, color = cs.onSurfaceVariant)
}

@Composable
private fun SeccionEncabezadoNotesIcon(cs: ColorScheme) {
    AppIcon(AppIcons.notes, null, color = cs.onSurfaceVariant)
}

/**
 * The raw text goes through soloDecimal with 4 first; onCantidad only ever receives that result.
 */
private fun SeccionItemsCantidad(callbacks: TransferenciaFormCallbacks, valor: String) {
    callbacks.onCantidad(soloDecimal(valor, 4))
}

@Composable
private fun SeccionItemsTagIcon(cs: ColorScheme) {
    AppIcon(AppIcons.tag, null, color = cs.onSurfaceVariant)
}

@Composable
private fun CampoAgregarProductoCloseIcon(cs: ColorScheme) {
    AppIcon(AppIcons.close, "Quitar producto", Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant)
}

@Composable
private fun RowScope.PieTransferenciaContent(guardando: Boolean, cs: ColorScheme) {
    // While saving, the label is replaced by a spinner drawn in onPrimary.
    if (guardando) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = cs.onPrimary, strokeWidth = Dimens.progressStroke,
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Guardando…")
    } else AppText("Registrar transferencia")
}

@Composable
private fun LineaFormDeleteIcon(cs: ColorScheme) {
    AppIcon(AppIcons.deleteOutline, "Quitar", color = cs.error)
}

@Composable
private fun LineaFormQuitarButton(onQuitar: () -> Unit, bloqueado: Boolean, cs: ColorScheme) {
    // Removal is disabled while the form is blocked.
    AppIconButton(onClick = onQuitar, enabled = !bloqueado) { LineaFormDeleteIcon(cs) }
}

/** Clave estable de cada línea: producto y presentación. */
private fun ItemsAgregadosPanelKey(i: Int, l: TransferenciaLineaForm): Any = "${l.productoId}:${l.presentacionId}"

/**
 * Each line is keyed by product and presentation, not by index, so a row keeps its state when
 * earlier lines are removed. Compose requires keys to be unique, so form.lineas must never hold
 * two lines with the same product and presentation.
 */
private fun LazyListScope.ItemsAgregadosPanelItems(
    form: TransferenciaFormState,
    thumbs: Map<UUID, String>,
    aritmetica: AritmeticaDecimal,
    bloqueado: Boolean,
    onQuitar: (TransferenciaLineaForm) -> Unit,
) {
    val items = form.lineas
    itemsIndexed(
        items,
        key = { i: Int, l: TransferenciaLineaForm -> ItemsAgregadosPanelKey(i, l) },
    ) { _, linea ->
        LineaForm(
            linea,
            thumbs[linea.productoId],
            aritmetica,
            bloqueado,
            { onQuitar(linea) },
        )
    }
}
