package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.MiTiendaLogo

/** Formas de la marca de MiTienda; por ahora solo el símbolo. */
enum class AppBrandMarkVariant { Symbol }

/** Marca de MiTienda: el logo vectorial del programa, teñido con el color de contenido. */
@Composable
fun AppBrandMark(
    variant: AppBrandMarkVariant = AppBrandMarkVariant.Symbol,
    size: Dp,
    modifier: Modifier = Modifier,
) = when (variant) {
    AppBrandMarkVariant.Symbol -> AppIcon(imageVector = MiTiendaLogo, contentDescription = "MiTienda", modifier = modifier, size = size)
}
