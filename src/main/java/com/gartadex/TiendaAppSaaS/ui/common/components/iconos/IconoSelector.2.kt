package com.gartadex.TiendaAppSaaS.ui.common.components.iconos

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import java.util.Locale

/**
 * Celda de un icono dentro de la cuadricula: caja con fondo (resaltado y con borde si
 * esta seleccionado), el [AppIcon] centrado y la [AppText] de su etiqueta debajo.
 *
 * @param item El icono que representa.
 * @param seleccionado true si es el que esta seleccionado actualmente.
 * @param tamanoCaja Tamano de la caja; el icono pinta a la mitad.
 * @param onClick Al elegirlo.
 */
@Composable
private fun IconoCelda(
    item: IconoCatalogoItem,
    seleccionado: Boolean,
    tamanoCaja: Dp,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Clip comes first so the hover highlight and the click ripple follow the rounded shape.
    // Padding comes after clickable, so the padded area is still part of the click target.
    Column(
        modifier = Modifier
            .clip(AppTheme.shapes.large)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(tamanoCaja)
                .clip(AppTheme.shapes.large)
                .background(if (seleccionado) cs.primaryContainer else cs.secondaryContainer.copy(alpha = 0.55f))
                .then(
                    if (seleccionado) {
                        // The border uses the same shape as the clip, so its edge follows the
                        // rounded corners of the fill.
                        Modifier.border(2.dp, cs.primary, AppTheme.shapes.large)
                    } else {
                        // An empty Modifier leaves the chain unchanged for cells that are not
                        // selected.
                        Modifier
                    }
                ),
            contentAlignment = Alignment.Center
        ) {
            // The icon is half the box, so a 64.dp box gives a 32.dp icon. The label doubles as
            // its content description.
            AppIcon(
                imageVector = item.icon,
                contentDescription = item.etiqueta,
                modifier = Modifier.size(tamanoCaja / 2),
                tint = if (seleccionado) cs.onPrimaryContainer else cs.onSecondaryContainer,
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        // The label is 20.dp wider than the box, so a 64.dp box gives 84.dp. One line with an
        // ellipsis keeps every cell the same height.
        AppText(
            text = item.etiqueta,
            modifier = Modifier.width(tamanoCaja + 20.dp),
            color = cs.onSurfaceVariant,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTheme.typography.labelSmall,
        )
    }
}

/**
 * Normaliza un texto para el filtro de busqueda: minusculas y sin tildes.
 */
private fun normalizarBusqueda(texto: String): String = texto
    .lowercase(Locale.ROOT)
    .replace('á', 'a')
    .replace('é', 'e')
    .replace('í', 'i')
    .replace('ó', 'o')
    .replace('ú', 'u')

/** Vista previa con un icono ya guardado para ver la marca en la grilla. */
@Preview(name = "Selector de íconos", widthDp = 700, heightDp = 720)
@Composable
private fun IconoSelectorPreview() {
    TiendaAppSaaSTheme {
        // "fastfood" is passed as the saved icon so the grid shows a selected cell.
        IconoSelector(
            iconoActual = "fastfood",
            onIconoChange = {},
        )
    }
}
