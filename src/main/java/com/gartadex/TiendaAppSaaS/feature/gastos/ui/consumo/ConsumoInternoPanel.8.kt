package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Product step: lists the chosen lines (or an empty hint), shows the line
// error if any, and offers the add button.
@Composable
private fun PasoProductos(
    state: ConsumoInternoUiState,
    callbacks: ConsumoInternoCallbacks
) {
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography

    SeccionCliente(titulo = "Productos") {
        if (state.lineas.isEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = Dimens.spaceLarge),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                AppIcon(
                    AppIcons.Inventory2,
                    null,
                    modifier = Modifier.size(28.dp),
                    tint = cs.onSurfaceVariant
                )
                AppText(
                    text = "Todavía no agregaste productos",
                    color = cs.onSurfaceVariant,
                    style = ty.bodyMedium
                )
            }
        } else {
            state.lineas.forEachIndexed { index, linea ->
                if (index > 0) {
                    AppDivider()
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Weight 1 gives the text column the leftover width, so the two icon buttons
                    // keep their size and long names wrap to two lines and then ellipsize.
                    Column(modifier = Modifier.weight(1f)) {
                        AppText(
                            text = linea.nombreProducto,
                            color = cs.onSurface,
                            fontWeight = FontWeight.Medium,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = ty.bodyMedium
                        )
                        AppText(
                            text = textoCantidad(linea),
                            color = cs.onSurfaceVariant,
                            style = ty.bodySmall
                        )
                    }
                    AppTooltip("Editar línea") {
                        // Edit and remove are disabled during submission so the lines being sent
                        // can't change underneath it.
                        IconButton(
                            onClick = { callbacks.onEditar(linea) },
                            enabled = !state.isSubmitting
                        ) {
                            AppIcon(AppIcons.Edit, null, tint = cs.primary)
                        }
                    }
                    AppTooltip("Quitar línea") {
                        IconButton(
                            onClick = { callbacks.onQuitar(linea) },
                            enabled = !state.isSubmitting
                        ) {
                            AppIcon(AppIcons.Delete, null, tint = cs.error)
                        }
                    }
                }
            }
        }

        // The line error shows under either the list or the empty hint, so it stays visible even
        // after every line is removed.
        state.lineasError?.let {
            AppText(
                text = it,
                color = cs.error,
                style = ty.bodySmall
            )
        }

        // Adding is also blocked while stock is being validated, unlike edit and remove, which
        // only wait on submission.
        AppOutlinedButton(
            onClick = callbacks.onAgregar,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isSubmitting && !state.validandoStock
        ) {
            AppText(text = "Agregar producto")
        }
    }
}

private fun textoCantidad(linea: LineaConsumoForm): String {
    // cantidad is text, so only the exact string "1" reads as singular; "1.0" or " 1" gives "1.0
    // unidades".
    val unidad = if (linea.cantidad == "1") "unidad" else "unidades"

    return "${linea.cantidad} $unidad"
}
