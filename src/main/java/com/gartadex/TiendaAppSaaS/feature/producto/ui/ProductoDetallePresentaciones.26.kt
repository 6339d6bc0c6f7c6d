package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Diálogo de configuración de presentaciones: vista y orden.
 */
@Composable
fun ConfigPresentacionesDialog(
    vista: String,
    orden: String,
    onDismiss: () -> Unit,
    onCambiar: (vista: String, orden: String) -> Unit
) {
    val cs = AppTheme.colorScheme
    // The first value of each triple is the key that is compared with vista and passed to
    // onCambiar. The label is only displayed. If vista matches no key, no option is shown as
    // selected.
    val vistas = listOf(
        Triple("presentaciones", "Solo presentaciones", Bs.GridView),
        Triple("combinado", "Productos con presentaciones debajo", Bs.Layers),
        Triple("paquetes", "Solo paquetes", Bs.LocalShipping),
    )
    val ordenes = listOf(
        Triple("creacion", "Más recientes primero", Bs.History),
        Triple("precio_asc", "Precio: menor a mayor", Bs.ArrowUpward),
        Triple("precio_desc", "Precio: mayor a menor", Bs.ArrowDownward),
        Triple("mas_vendido", "Más vendidos primero", Bs.Star),
        Triple("nombre", "Nombre A–Z", Bs.SortByAlpha),
    )
    AppDialog(
        onDismiss = onDismiss,
        containerColor = cs.surfaceContainerHigh,
        scrollable = true,
        content = {
            Column(modifier = Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("Vista de presentaciones", style = AppTheme.typography.titleSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                AppText("Mostrar", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
                vistas.forEach { (valor, label, icono) ->
                    val selected = vista == valor
                    // The dialog keeps no state of its own. Each pick sends the chosen view
                    // together with the current order unchanged, so the caller always gets both
                    // values. The highlight moves only after the caller passes the new value back
                    // in.
                    OpcionVista(label, icono, selected) { onCambiar(valor, orden) }
                }
                AppText("Ordenar por", style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant, modifier = Modifier.padding(top = Dimens.spaceSmall))
                ordenes.forEach { (valor, label, icono) ->
                    val selected = orden == valor
                    OpcionVista(label, icono, selected) { onCambiar(vista, valor) }
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // Choosing an option does not close the dialog. Only this button or onDismiss
                    // does.
                    AppTextButton(onDismiss) { AppText("Cerrar") }
                }
            }
        }
    )
}
