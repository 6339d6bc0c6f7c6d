package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Collapsible section listing the optional content subdivisions of a presentation (up to 5 levels).
@Composable
fun SeccionSubdivisiones(
    unidadBase: String,
    subdivisiones: List<SubdivisionItem>,
    enabled: Boolean,
    onCambio: (List<SubdivisionItem>) -> Unit,
    onElegirUnidad: (Int) -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Opens expanded only if subdivisions exist on first composition. remember has no key, so
    // later changes to the list never reopen or close it; only the header click does.
    var abierta by remember { mutableStateOf(subdivisiones.isNotEmpty()) }

    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.45f)),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .appHover()
                .desktopPointer()
                .clickable { abierta = !abierta }
                .padding(
                    start = Dimens.spaceMedium,
                    top = Dimens.spaceSmall,
                    end = Dimens.spaceSmall,
                    bottom = Dimens.spaceSmall,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                AppText(
                    "Subdivisiones de contenido",
                    color = cs.onSurface,
                    fontWeight = FontWeight.Medium,
                    style = AppTheme.typography.bodyMedium,
                )
                // The one-line summary appears only while collapsed. When expanded, the same text
                // is shown in full in the highlighted box below, so it never appears twice.
                if (subdivisiones.isNotEmpty() && !abierta) {
                    AppText(
                        jerarquiaTexto(unidadBase, subdivisiones),
                        color = cs.primary,
                        style = AppTheme.typography.labelSmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
            AppIcon(
                if (abierta) AppIcons.expandLess else AppIcons.expandMore,
                contentDescription = if (abierta) "Plegar" else "Desplegar",
                tint = cs.primary,
            )
        }

        if (abierta) {
            Column(
                Modifier.padding(
                    start = Dimens.spaceMedium,
                    top = 0.dp,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceMedium,
                ),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                AppText(
                    "Opcional. Úsalo solo si esta presentación contiene subdivisiones " +
                        "internas (por ejemplo, una CAJA que trae 20 BOLSAS, y cada BOLSA " +
                        "trae 20 UNIDADES). Es solo visual: muestra la composición y sirve " +
                        "para sugerir precios por nivel.",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall,
                )
                if (subdivisiones.isNotEmpty()) {
                    val texto = jerarquiaTexto(unidadBase, subdivisiones)
                    AppText(
                        texto,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(AppTheme.shapes.medium)
                            .background(cs.primaryContainer)
                            .padding(horizontal = Dimens.spaceLarge, vertical = 10.dp),
                        color = cs.onPrimaryContainer,
                        fontWeight = FontWeight.Medium,
                        style = AppTheme.typography.bodyMedium,
                    )
                }
                // The list is owned by the caller and never changed here. Each edit builds a new
                // list and passes it to onCambio: a quantity change copies the list and replaces
                // the item at index, and removal keeps every other index. onElegirUnidad gets this
                // level's index.
                subdivisiones.forEachIndexed { index, item ->
                    NivelSubdivision(
                        index = index,
                        item = item,
                        enabled = enabled,
                        onUnidad = { onElegirUnidad(index) },
                        onCantidad = { c ->
                            onCambio(subdivisiones.toMutableList().also { it[index] = item.copy(cantidad = c) })
                        },
                        onQuitar = { onCambio(subdivisiones.filterIndexed { idx, _ -> idx != index }) },
                    )
                }
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Caps the hierarchy at 5 levels. At 5 the add button is hidden, while the
                    // counter below still shows 5/5.
                    if (subdivisiones.size < 5) {
                        AppTextButton(
                            onClick = { onElegirUnidad(-1) },
                            enabled = enabled,
                        ) {
                            // An empty list is worded as adding the first subdivision, and any
                            // later one as adding a further level.
                            AppText(if (subdivisiones.isEmpty()) "Agregar subdivisión" else "Agregar nivel")
                        }
                    }
                    // Keeps the level counter on the right edge even when the add button is
                    // hidden.
                    Spacer(Modifier.weight(1f))
                    AppText(
                        "${subdivisiones.size}/5 niveles",
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
