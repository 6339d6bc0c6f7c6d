package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

/** Encabezado con una fila — volver, título, recargar y cerrar. */
@Composable
private fun EncabezadoDestino(
    titulo: String,
    subtitulo: String,
    cargando: Boolean,
    onVolver: () -> Unit,
    onRecargar: () -> Unit,
    puedeVolver: Boolean = true,
) {
    val cs = MaterialTheme.colorScheme
    Surface(color = cs.surface, modifier = Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (puedeVolver) {
                AppIconButton(onClick = onVolver) {
                    AppIcon(AppIcons.ArrowBack, "Volver", tint = cs.onSurfaceVariant)
                }
            }
            // weight(1f) gives the text column all width left over by the buttons. Long titles and
            // subtitles are cut to one line with an ellipsis, so the buttons keep their place.
            Column(Modifier.weight(1f)) {
                Text(
                    titulo,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    subtitulo,
                    style = MaterialTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Disabled while cargando, so another reload cannot be requested while one is in
            // progress.
            AppIconButton(onClick = onRecargar, enabled = !cargando) {
                AppIcon(AppIcons.Refresh, "Recargar", tint = cs.onSurfaceVariant)
            }
            if (!puedeVolver) {
                AppIconButton(onClick = onVolver) {
                    AppIcon(AppIcons.Close, "Cerrar", tint = cs.onSurfaceVariant)
                }
            }
        }
    }
}

/** Icono de lupa del campo de búsqueda. */
@Composable
private fun IconoBusqueda(cs: ColorScheme) {
    AppIcon(AppIcons.Search, null, tint = cs.onSurfaceVariant)
}

/** Botón Filtros unificado: abre orden + filtros, con el número de filtros activos como badge. */
@Composable
private fun BotonOrdenYFiltros(
    st: ProductosRegistradosState,
    callbacks: ConteoProductosCallbacks,
) {
    AppToolbarButton(
        onClick = callbacks.onAbrirFiltros,
        contentDescription = "Orden y filtros",
        icon = AppIcons.FilterList,
        badge = st.filtrosActivos.takeIf { it > 0 }?.toString(),
        active = st.filtrosActivos > 0,
    )
}

private fun LazyListScope.registrosLazyContent(
    st: ProductosRegistradosState,
    state: ConteosUiState,
    callbacks: ConteoProductosCallbacks,
    focoDelegate: MutableState<FocusRequester?>,
) {
    // Keyed by id so each row keeps its state when the list is reordered or filtered. Ids must be
    // unique within registros, because Compose rejects duplicate keys.
    itemsIndexed(
        items = st.registros,
        key = { _, it -> it.id },
    ) { idx, item ->
        RegistroItemContent(
            index = idx,
            item = item,
            state = state,
            callbacks = callbacks,
            focoDelegate = focoDelegate,
        )
    }
}

private fun LazyListScope.itemsLazyContent(
    st: ProductosRegistradosState,
    state: ConteosUiState,
    callbacks: ConteoProductosCallbacks,
    focoDelegate: MutableState<FocusRequester?>,
) {
    // The same rule applies here: ids must be unique within items.
    itemsIndexed(
        items = st.items,
        key = { _, it -> it.id },
    ) { idx, item ->
        ItemResumenContent(
            index = idx,
            item = item,
            state = state,
            callbacks = callbacks,
            focoDelegate = focoDelegate,
        )
    }
}
