/*
 * Helpers for a Compose icon picker: small mutators for search text, group menu, grid scale and
 * selection, plus builders that fill a lazy grid with grouped icons and a lazy row of similar
 * icons. Selection is a shared MutableState<String?> holding an icon clave. Each cell compares its
 * clave against it to show the mark, and clicks go to a caller-supplied elegir callback. A choice
 * is confirmed either by clicking the marked icon again or through confirmSeleccion.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Un segundo clic sobre el icono ya seleccionado lo confirma; el primero sólo lo marca.
internal fun selectIcono(onSelect: (String) -> Unit, seleccion: MutableState<String?>, clave: String) {
    // Example: with "a" marked, clicking "b" only marks "b". Clicking "b" again calls
    // onSelect("b") and leaves the state as it is.
    if (seleccion.value == clave) onSelect(clave) else seleccion.value = clave
}

// Icono de cierre del diálogo.
@Composable
private fun cerrarIcono(cs: ColorScheme) {
    AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)
}

/**
 * Close button that calls onDismiss and shows the tinted close icon.
 */
@Composable
private fun dismissButton(onDismiss: () -> Unit, cs: ColorScheme) {
    AppIconButton(onClick = onDismiss) { cerrarIcono(cs) }
}

// Actualiza el texto de búsqueda.
private fun cambiarQuery(query: MutableState<String>, it: String) {
    query.value = it
}

// Elige un grupo del menú y cierra el menú.
private fun elegirGrupo(
    g: GrupoIconos,
    grupoSeleccionado: MutableState<String>,
    menuGrupos: MutableState<Boolean>
) {
    grupoSeleccionado.value = g.titulo
    menuGrupos.value = false
}

// Actualiza la escala de la grilla.
private fun cambiarEscala(escala: MutableState<Float>, it: Float) {
    escala.value = it
}

@Composable
private fun GrupoHeader(g: GrupoIconos, cs: ColorScheme, scope: LazyGridItemScope) =
    with(scope) {
        AppText(
            g.titulo,
            modifier = Modifier.padding(start = 4.dp, top = Dimens.spaceMedium, bottom = 4.dp),
            color = cs.primary,
            style = AppTheme.typography.labelLarge
        )
    }

/**
 * index is the position inside g.iconos, not in the whole grid. remember is keyed on elegir and
 * icono, so the click lambda is rebuilt only when one of them changes.
 */
@Composable
private fun GrupoItem(
    g: GrupoIconos,
    tamanoCaja: Dp,
    elegir: (String) -> Unit,
    seleccion: MutableState<String?>,
    scope: LazyGridItemScope,
    index: Int
) = with(scope) {
    val icono = g.iconos[index]
    IconoCelda(
        item = icono,
        seleccionado = icono.clave == seleccion.value,
        tamanoCaja = tamanoCaja,
        onClick = remember(elegir, icono) { { elegir(icono.clave) } }
    )
}

private fun gridContent(
    gruposFiltrados: List<GrupoIconos>,
    cs: ColorScheme,
    tamanoCaja: Dp,
    elegir: (String) -> Unit,
    seleccion: MutableState<String?>,
    grid: LazyGridScope
) = with(grid) {
    gruposFiltrados.forEach { g ->
        item(key = "header_${g.titulo}", span = { GridItemSpan(maxLineSpan) }) {
            GrupoHeader(g, cs, this)
        }
        items(
            count = g.iconos.size,
            key = { "${g.titulo}_${g.iconos[it].clave}" }
        ) { GrupoItem(g, tamanoCaja, elegir, seleccion, this, it) }
    }
    // A full-width trailing spacer keeps the last row off the bottom edge.
    item(span = { GridItemSpan(maxLineSpan) }) {
        Spacer(Modifier.height(12.dp))
    }
}

// Fila de iconos sugeridos como similares.
private fun similaresContent(
    similares: List<IconoCatalogoItem>,
    elegir: (String) -> Unit,
    seleccion: MutableState<String?>,
    row: LazyListScope
) = with(row) {
    // Keyed by clave alone, so similares must not repeat a clave. These cells use a fixed 48.dp
    // box rather than the grid's tamanoCaja.
    items(similares, key = { it.clave }) { icono ->
        IconoCelda(
            item = icono,
            seleccionado = icono.clave == seleccion.value,
            tamanoCaja = 48.dp,
            onClick = remember(elegir, icono) { { elegir(icono.clave) } }
        )
    }
}

private fun confirmSeleccion(onSelect: (String) -> Unit, seleccion: MutableState<String?>) {
    val clave = seleccion.value
    // With nothing marked, this does nothing instead of calling onSelect.
    if (clave != null) onSelect(clave)
}
