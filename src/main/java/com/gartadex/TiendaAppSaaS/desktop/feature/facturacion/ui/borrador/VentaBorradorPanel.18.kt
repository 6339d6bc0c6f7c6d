package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Content of the client suggestions popup: an empty hint or a bounded list.
@Composable
private fun ColumnScope.contenidoPopupSugerencias(
    sugerencias: List<ClienteDto>,
    cs: ColorScheme,
    listState: LazyListState,
    marcada: MutableState<Boolean>,
    acciones: VentaBorradorAcciones,
) {
    // An empty list shows a hint instead of a LazyColumn with no items.
    if (sugerencias.isEmpty()) {
        AppText(
            text = "Sin coincidencias",
            style = AppTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = Dimens.spaceLarge, vertical = 14.dp),
        )
    } else {
        // Height is capped at 220dp so a long suggestion list scrolls inside the popup instead of
        // growing it. The list state is passed in, so the caller owns the scroll position.
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxWidth().heightIn(max = 220.dp),
        ) {
            // `this` is the LazyColumn's list scope, so the suggestion items are emitted straight
            // into this list.
            contenidoSugerencias(sugerencias, acciones, marcada, this)
        }
    }
}

// Expanded notes section: customer-facing observation and internal comment.
@Composable
private fun AnimatedVisibilityScope.contenidoNotas(
    observacion: String,
    onObservacion: (String) -> Unit,
    habilitado: Boolean,
    comentario: String,
    onComentario: (String) -> Unit,
) {
    Column(
        modifier = Modifier.padding(top = 4.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // Both notes fields use the same `habilitado` flag, so they are enabled or locked
        // together.
        AppTextField(
            value = observacion,
            onValueChange = onObservacion,
            label = "Instrucciones de entrega / notas del pedido",
            leadingIcon = { AppIcon(imageVector = AppIcons.description, contentDescription = null) },
            enabled = habilitado,
            singleLine = false,
            minLines = 2,
            maxLines = 4,
            modifier = Modifier.fillMaxWidth(),
        )
        AppTextField(
            value = comentario,
            onValueChange = onComentario,
            label = "Nota interna del equipo",
            leadingIcon = { AppIcon(imageVector = AppIcons.lock, contentDescription = null) },
            enabled = habilitado,
            singleLine = false,
            minLines = 2,
            maxLines = 4,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

// Add-product button content; shows a spinner while a line is being added.
@Composable
private fun RowScope.contenidoBotonAgregar(st: VentaBorradorUiState) {
    // While a line is being added, the spinner replaces the icon.
    if (st.isAgregandoLinea) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
        )
    } else {
        AppIcon(imageVector = AppIcons.add, contentDescription = null, modifier = Modifier.size(18.dp))
    }
    // The spacer and label are drawn in both states, so the button text stays visible throughout.
    Spacer(Modifier.width(6.dp))
    AppText(text = "Agregar producto")
}
