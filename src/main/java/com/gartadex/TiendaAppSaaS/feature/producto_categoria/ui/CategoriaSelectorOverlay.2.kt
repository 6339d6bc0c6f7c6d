package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectorEncabezado

// Header of the category selector: category icon, title, optional subtitle and close action.
@Composable
fun CategoriaDialogHeader(
    title: String,
    subtitulo: String? = null,
    onCerrar: (() -> Unit)? = null
) {
    // Arguments are positional, so this order must match AppSelectorEncabezado's parameters; null
    // subtitle or close action passes through unchanged.
    AppSelectorEncabezado(
        AppIcons.category,
        title,
        subtitulo,
        onCerrar
    )
}
