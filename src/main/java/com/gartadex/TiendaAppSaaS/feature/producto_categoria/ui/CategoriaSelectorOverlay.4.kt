package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconosCatalogo

@Composable
fun CategoriaLeadingIcon(
  icono: String?,
  nombre: String,
  modifier: Modifier = Modifier,
) {
  val cs = AppTheme.colorScheme
  // The 36dp tile around a 20dp icon leaves 8dp of margin on each side.
  Box(
    modifier = modifier
      .size(36.dp)
      .clip(AppTheme.shapes.large)
      .background(cs.secondaryContainer),
    contentAlignment = Alignment.Center,
  ) {
    // Shadows the String parameter with the looked-up vector. A null result takes the
    // initial-letter branch, where an empty nombre gives an empty string and so an empty tile.
    val icono = IconosCatalogo.obtener(icono)
    if (icono != null) {
      AppIcon(
        imageVector = icono,
        contentDescription = null,
        tint = cs.onSecondaryContainer,
        modifier = Modifier.size(20.dp),
      )
    } else {
      // No catalogue icon: show the name's initial instead
      AppText(
        text = nombre.take(1).uppercase(),
        color = cs.onSecondaryContainer,
        style = AppTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
      )
    }
  }
}

@Preview(name = "Fila de categoría", widthDp = 460)
@Composable
private fun CategoriaListItemPreview() {
  TiendaAppSaaSTheme {
    Column {
      // Two rows show the unselected state and the selected, focused state side by side, each with
      // its own key.
      CategoriaListItem(
        categoria = vmPreview().categorias[0],
        key = 0,
        isSelected = false,
        isFocused = false,
        tint = Color(0xFF7C4DFF),
        onClick = {},
      )
      CategoriaListItem(
        categoria = vmPreview().categorias[0],
        key = 1,
        isSelected = true,
        isFocused = true,
        tint = Color(0xFF7C4DFF),
        onClick = {},
      )
    }
  }
}
