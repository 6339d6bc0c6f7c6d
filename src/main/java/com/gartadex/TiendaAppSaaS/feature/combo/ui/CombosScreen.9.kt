package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.layout.WindowClasses
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Tabla de combos: cabeceras de columna + filas.
 */
@Composable
internal fun CombosTabla(
    items: List<ComboListadoResponse>,
    selectedId: Long?,
    compacta: Boolean,
    onItemClick: (ComboListadoResponse) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only Compact or Expanded column widths are ever chosen here. compacta never selects an
    // intermediate layout.
    val col = ColumnasCombo.from(if (compacta) WindowClasses.Compact else WindowClasses.Expanded)
    val focoTabla = remember { FocusRequester() }
    var foco by remember { mutableStateOf(false) }
    val cs = MaterialTheme.colorScheme

    // onFocusChanged may not fire again when the list empties, so the border flag is cleared here
    // to avoid a focus border around an empty table.
    if (foco && items.isEmpty()) foco = false

    // The focus border is applied to the outer modifier, so it surrounds both the header and the
    // rows.
    val listModifier = modifier
        .fillMaxWidth()
        .focusRequester(focoTabla)
        .focusTarget()
        .onFocusChanged { state ->
            val info = state.toString()
            // Counts the table as focused when it or any descendant holds focus, read from the
            // focus state's text form. The border stays off while there are no rows, even if focus
            // arrives.
            foco = (info.contains("isFocused=true") ||
                info.contains("hasFocus=true") ||
                info.contains("hasFocusedChild=true")) &&
                items.isNotEmpty()
        }
        .then(
            if (foco) Modifier.border(1.5.dp, cs.primary, RoundedCornerShape(Radius.md))
            else Modifier
        )

    Column(modifier = listModifier) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(cs.surfaceContainerLow)
                .padding(horizontal = Spacing.md, vertical = Spacing.sm),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Header cells use the same width fractions as the body cells below, so the column
                // edges line up.
                CeldaTabla("COMBO", col.pctCombo) {
                    AppText(
                        "COMBO",
                        style = AppTheme.typography.labelLarge,
                        color = cs.onSurfaceVariant,
                    )
                }
                CeldaTabla("NOMBRE", col.pctNombre) {
                    AppText(
                        "NOMBRE",
                        style = AppTheme.typography.labelLarge,
                        color = cs.onSurfaceVariant,
                    )
                }
                CeldaTabla("DESCRIPCIÓN", col.pctDescripcion) {
                    AppText(
                        "DESCRIPCIÓN",
                        style = AppTheme.typography.labelLarge,
                        color = cs.onSurfaceVariant,
                    )
                }
                CeldaTabla("CATEGORÍA", col.pctCategoria) {
                    AppText(
                        "CATEGORÍA",
                        style = AppTheme.typography.labelLarge,
                        color = cs.onSurfaceVariant,
                    )
                }
                CeldaTabla("ESTADO", col.pctEstado) {
                    AppText(
                        "ESTADO",
                        style = AppTheme.typography.labelLarge,
                        color = cs.onSurfaceVariant,
                    )
                }
            }
        }
        // The list height is capped. Once the rows exceed the cap, they scroll inside the table
        // instead of growing the page.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = TamanosListTabla.HeightLimitSection.unbox())
                .animateListEnter(),
        ) {
            // Rows are keyed by id, so ids must be unique within items. Duplicate keys make
            // LazyColumn throw.
            itemsIndexed(items = items, key = { _, c -> c.id }) { _, c ->
                val seleccionada = c.id == selectedId
                // A selected row gets a highlight background, a translucent primary border and
                // 1.dp of extra vertical padding. Unselected rows use the plain surface.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .desktopRowClickable {
                            // Al pulsar una fila la tabla toma el foco.
                            foco = true
                            // requestFocus can throw when the requester is not attached yet. The
                            // failure is ignored so the click still reaches onItemClick, which
                            // runs last, after foco is set.
                            runCatching { focoTabla.requestFocus() }
                            onItemClick(c)
                        }
                        .background(
                            if (seleccionada) TamanosGrid.TableHeaderBg.unbox()
                            else cs.surfaceContainerLowest,
                        )
                        .padding(
                            horizontal = Spacing.md,
                            vertical = if (seleccionada) Spacing.sm + 1.dp else Spacing.sm,
                        )
                        .then(
                            if (seleccionada) {
                                Modifier.border(1.dp, cs.primary.copy(alpha = 0.4f), RoundedCornerShape(Radius.md))
                            } else Modifier,
                        ),
                    horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CeldaTabla("", col.pctCombo, alignEnd = false) {
                        ComboMiniatura(
                            url = c.imagenUrl,
                            nombre = c.nombre,
                            tamano = TamanosListTabla.AvatarXs,
                        )
                    }
                    CeldaTabla("", col.pctNombre) {
                        AppText(
                            text = c.nombre,
                            style = AppTheme.typography.bodyLarge,
                            color = cs.onSurface,
                        )
                    }
                    CeldaTabla("", col.pctDescripcion) {
                        // Null and blank descriptions both show the placeholder, drawn in the
                        // muted color. For example, "Combo Verano" in the preview shows "Sin
                        // descripción".
                        val desc = c.descripcion?.takeIf { it.isNotBlank() } ?: "Sin descripción"
                        AppText(
                            text = desc,
                            style = AppTheme.typography.bodyLarge,
                            color = if (c.descripcion.isNullOrBlank()) cs.onSurfaceVariant
                            else cs.onSurface,
                        )
                    }
                    CeldaTabla("", col.pctCategoria) {
                        // A missing category name falls back to "General". The second preview,
                        // with a null category, shows this.
                        EtiquetaComboChip(etiqueta = c.categoriaNombreDefault ?: "General")
                    }
                    CeldaTabla("", col.pctEstado) {
                        // The pill reflects only the activo flag.
                        ComboEstadoPill(activo = c.activo)
                    }
                }
                // Each row is followed by a divider, including the last row.
                HorizontalDivider(color = cs.surfaceContainerHigh)
            }
        }
    }
}

@Composable
fun ComboMiniatura(url: String?, nombre: String?, tamano: Dp) {
    val cs = MaterialTheme.colorScheme
    val bg = cs.surfaceContainerHighest
    Box(
        modifier = Modifier
            .size(tamano, tamano)
            .clip(CircleShape)
            .background(bg),
        contentAlignment = Alignment.Center,
    ) {
        // A blank url counts as no image, so the initial is shown instead of an empty AsyncImage.
        if (!url.isNullOrBlank()) {
            AsyncImage(
                model = url,
                contentDescription = nombre,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        } else {
            // Sin imagen: inicial del nombre en mayúscula, o "?" si no hay nombre.
            AppText(
                text = nombre?.trim()?.firstOrNull()?.uppercase() ?: "?",
                style = AppTheme.typography.labelLarge,
                color = cs.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * The first preview covers a selected row and an inactive row with no description.
 */
@Preview(name = "Combos Tabla", showBackground = true, widthDp = 1200, heightDp = 700)
@Composable
private fun CombosTablaPreview() {
    ModaTheme {
        Box(Modifier.padding(16.dp)) {
            CombosTabla(
                items = listOf(
                    ComboListadoResponse(1L, "Combo Invierno", "Promo de temporada", 1L, "Ropa", null, true),
                    ComboListadoResponse(2L, "Combo Verano", null, 2L, "Telefonía", null, false),
                ),
                selectedId = 1L,
                compacta = false,
                onItemClick = {},
            )
        }
    }
}

/**
 * This dark preview uses a null category and no selection, so it shows the "General" fallback with
 * no row highlighted.
 */
@Preview(name = "Combos Tabla Oscuro", showBackground = true, widthDp = 1200, heightDp = 700)
@Composable
private fun CombosTablaOscuraPreview() {
    ModaTheme(darkTheme = true) {
        Box(Modifier.padding(16.dp)) {
            CombosTabla(
                items = listOf(
                    ComboListadoResponse(1L, "Combo Dark", "Versión modo oscuro", null, null, null, true),
                ),
                selectedId = null,
                compacta = false,
                onItemClick = {},
            )
        }
    }
}
